/*
 * Downloads a document from the "wurl" extra into a fixed file on external storage and shows its
 * progress, then opens it in MyMuPDFActivity. load shows a horizontal progress dialog and starts
 * loadDataThreah, which runs showPDF and then posts to a Handler that closes the dialog. The
 * progress percentage compares the bytes read with the "media_size" extra. The stopread flag, set
 * by back, stops the viewer from opening once the download completes.
 */
package com.mivitec.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.artifex.mupdf.MyMuPDFActivity;
import com.mivitec.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件预览页面
 */
public class FileInfoActivity extends Activity {
	private Button backbtn;
	private TextView title_tv;
	// 加载附件所需
	private ProgressDialog dialog = null;
	private Handler handler;
	private loadDataThreah ldt;
	private String loadUrl = "";
	private String text = "";
	private int filesize = 0;
	/**
	 * Set when the user leaves the screen. It is only checked after the whole file has been read;
	 * the read loop itself does not check it.
	 */
	private Boolean stopread = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_fileinfo);
		text = getIntent().getStringExtra("Text");
		loadUrl = getIntent().getStringExtra("wurl");
		// 根据文档大小控制进度条的显示进度
		filesize = Integer.valueOf(getIntent().getStringExtra("media_size"));
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(text + "");
		backbtn = (Button) findViewById(R.id.back_btn);
		// 开始加载
		load();
		stopread = false;
		backbtn.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				stopread = true;
				// 点击返回，关闭加载
				FileInfoActivity.this.finish();
			}
		});
	}

	public void load() {
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage("文档加载中....");
		dialog.setProgress(0);
		dialog.setIndeterminate(false);// 进度是否是不明确的
		dialog.setCancelable(true);
		dialog.show();
		// The Handler is created in load on the UI thread, so handleMessage runs there and can
		// cancel the dialog.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				dialog.cancel();
				dialog.setProgress(0);
			}
		};
		ldt = new loadDataThreah();
		ldt.start();
	}

	class loadDataThreah extends Thread {
		public void run() {
			try {
				showPDF(loadUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent whether showPDF succeeded or threw, so the dialog is always closed when the
			// thread ends.
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 文件的读取分段读取文件，用来显示加载进度
	 * 
	 * @param loadUrl2
	 * @throws Exception
	 */
	public void showPDF(String loadUrl2) throws Exception {
		URL url = new URL(loadUrl2);
		// Every download is written to the same test.pdf path, replacing the previous file.
		String PATH = createDir("test.pdf");
		byte[] buffer = new byte[8192];
		int bufferLength = 0; // 每次读取的字节
		int offset = 0;// 已读取的字节数
		System.currentTimeMillis();
		HttpURLConnection uc = null;
		try {
			uc = (HttpURLConnection) url.openConnection();
			Log.d("WW", "filesize" + filesize);
			BufferedInputStream bin = new BufferedInputStream(url.openStream());
			BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(PATH));
			while ((bufferLength = bin.read(buffer)) > -1) {
				bout.write(buffer, 0, bufferLength);
				offset += bufferLength;
				// Percent read so far. For example, 4096 of 8192 bytes gives rate 0.5, and
				// Math.round(5000) / 100 gives 50.
				float rate = (float) offset / (float) filesize;
				int percent = Math.round(rate * 100 * 100) / 100;
				dialog.setProgress(percent);
				Log.d("WW", "%" + percent);
			}
			bout.flush();
			bout.close();

			if (!stopread) {
				// 传输完毕，则加载阅读
				Uri uri = Uri.parse(PATH);
				Intent intent = new Intent(this, MyMuPDFActivity.class);
				intent.putExtra("Text", text);
				intent.putExtra("wurl", loadUrl);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(uri);
				startActivity(intent);
				this.finish();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String createDir(String fileName) {
		// Downloads go into a MyMobileDownlod folder on external storage, which is created if it
		// does not exist.
		String PATH = Environment.getExternalStorageDirectory().getPath() + "/MyMobileDownlod";
		File f = new File(PATH);
		if (!f.exists()) {
			f.mkdirs();
		}
		PATH = PATH + "/" + fileName;
		return PATH;
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
		// Closes the progress dialog and marks the download as abandoned, so the finished download
		// does not open the viewer.
		if (dialog != null) {
			dialog.cancel();
		}
		stopread = true;
		this.finish();
	}

}

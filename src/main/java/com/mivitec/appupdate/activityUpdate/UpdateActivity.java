/*
 * Downloads an update APK whose url arrives in the launching intent, saves it in the app's
 * external files folder, and then opens it with the system installer. onCreate reads the intent
 * extras, clears the "UserInfo" preferences and calls startDownload. startDownload checks storage
 * and hands off to download, which runs FileDownloader on a new thread. Progress reaches the
 * screen only as messages: mProgressListener posts CODE_OK messages to mHandler, and any failure
 * posts CODE_ERROR. MyHandleMessage handles both, and once progress reaches the bar's max it calls
 * setup to start the install.
 */
package com.mivitec.appupdate.activityUpdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivitec.R;
import com.mivitec.appupdate.activityUpdateDownload.DownloadProgressListener;
import com.mivitec.appupdate.activityUpdateDownload.FileDownloader;
import com.mivitec.common.Constant;
import com.mivitec.utils.Utils;

import java.io.File;

public class UpdateActivity extends Activity {

	private Context context;
	private ProgressBar downloadbar;
	private String mDownloadUrl = null;
	private String mDownladSavePath = null;
	/**
	 * Absolute path of the APK being written, set in startDownload and read by setup; it stays
	 * null when storage was not mounted.
	 */
	private String mDownloadTempFilePath = null;
	private TextView resultView;
	private TextView versiontv;
	private TextView desc_tv;
	private String descstr;
	/**
	 * These are the message codes used with mHandler: CODE_OK carries the downloaded byte count
	 * under "size", and CODE_ERROR marks a failed download.
	 */
	private static final int CODE_OK = 1;
	private static final int CODE_ERROR = -1;

	/**
	 * Set to true on the worker thread when the transfer starts, and cleared by MyHandleMessage on
	 * completion or error.
	 */
	private boolean mIsDownloading;
	private LayoutInflater imginflater;
	private String[] descinfos = null;
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_SAVE_PATH = "savepath";
	public static final String EXTRA_SAVE_DESC = "desc";
	private Button cancel;

	/**
	 * Built on the worker thread inside download, so it is null until that thread runs.
	 */
	FileDownloader mLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_view);
		imginflater = LayoutInflater.from(this);
		Constant.isStopUpdate = false;

		context = getApplicationContext();
		mDownloadTempFilePath = null;
		mLoader = null;
		mIsDownloading = false;
		downloadbar = (ProgressBar) findViewById(R.id.downloadbar);
		resultView = (TextView) findViewById(R.id.result);
		versiontv = (TextView) findViewById(R.id.version);
		desc_tv = (TextView) findViewById(R.id.desc_tv);
		cancel = (Button) findViewById(R.id.btn_cancle);
		String versionString = "应用版本：" + Utils.getClientVersionName(this);
		versiontv.setText(versionString);
		mDownloadUrl = getIntent().getStringExtra(EXTRA_URL);
		descstr = getIntent().getStringExtra(EXTRA_SAVE_DESC);
		Log.d("AAA", "descstr:" + descstr);
		if (!TextUtils.isEmpty(descstr)) {
			// "##" separates the items of the update description
			descstr = descstr.replace("##", "\n\n");
			desc_tv.setText(descstr);
		}

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A press before the worker has built the loader only closes the screen, because
				// there is nothing yet to cancel.
				if (mLoader != null) {
					mLoader.cancle();
				}
				finish();
			}
		});

		// Without a url the method returns here, before the preferences are cleared, so a failed
		// launch leaves them untouched.
		if (mDownloadUrl == null) {
			showErrorMsg("请求下载地址为空......！");
			return;
		}
		// Removes every entry in the private "UserInfo" preferences; commit writes the change
		// synchronously before the download starts.
		SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
		startDownload();
	}

	private void startDownload() {
		String sdStatus = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as usable, so states such as removed or read-only show the
		// error dialog and no download starts.
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			showErrorMsg("SD卡不存在或状态不正确");
		} else { // if SDCARD is exist
			// Saved in the app's own folder rather than the shared root, which every app with
			// storage access can write.
			File dir = getExternalFilesDir(null);
			// Built from the same dir and file name that are passed to download, so setup later
			// opens the file the downloader was given.
			String APKpath = dir.getAbsolutePath() + "/updateTempFile.apk";
			mDownloadTempFilePath = APKpath;
			Log.i("UpdateActivity", APKpath);
			download(mDownloadUrl, dir, "updateTempFile.apk");
		}
	}

	/**
	 * Display a tip dialog that closes the activity when confirmed.
	 *
	 * @param msg
	 *            the message to be displayed.
	 */
	public void showErrorMsg(String msg) {
		new AlertDialog.Builder(this).setTitle("升级提示").setMessage(msg)
				.setNeutralButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	public void showShortToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A null path, which means storage was not mounted, or a missing file shows an error dialog
	 * instead of the installer.
	 */
	private void setup(String apkPath) {
		if (apkPath == null) {
			showErrorMsg("安装失败！");
			return;
		}
		File pFile = new File(apkPath);

		if (pFile.exists()) {
			// finish only schedules the close, so startActivity below still launches the installer
			// from this activity.
			finish();
			Uri uri = Uri.fromFile(pFile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri,
					"application/vnd.android.package-archive");
			startActivity(intent);
		} else {
			showErrorMsg("指定的文件不存在！");
		}

	}

	/**
	 * Runs on mHandler's thread. For CODE_OK the size is treated as the total downloaded so far
	 * and turned into a truncated percentage: with a max of 2,000,000 and a size of 500,000, num
	 * is 0.25 and the label shows 25%, while 1,999,999 shows 99%. ProgressBar clamps any value
	 * above max, so completion is detected only when the clamped progress equals the max. Returns
	 * false in every case.
	 */
	public boolean MyHandleMessage(Message msg) {
		switch (msg.what) {

		case CODE_OK:
			int length = msg.getData().getInt("size");// 获取当前下载量

			downloadbar.setProgress(length);
			float num = (float) downloadbar.getProgress()
					/ (float) downloadbar.getMax();
			int result = (int) (num * 100);// 计算进度
			resultView.setText("下载进度" + result + "%");

			if (downloadbar.getProgress() == downloadbar.getMax()) { // 下载完成
				mIsDownloading = false;
				showShortToast("下载成功");
				setup(mDownloadTempFilePath);
			}

			break;

		case CODE_ERROR:
			mIsDownloading = false;
			showErrorMsg("下载失败");

			break;

		default:
			break;
		}

		return false;
	}

	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			MyHandleMessage(message);
		}
	};
	
	/**
	 * Runs the whole transfer on a new thread. The thread builds FileDownloader with the url, dir,
	 * file name and 1, sizes the bar, and then blocks in download while progress is reported. An
	 * exception from any of these steps posts a single CODE_ERROR message.
	 */
	private void download(final String path,final File dir,final String saveFileName){
		Log.d("AppupDate", "url:"+path);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mIsDownloading = true;
					mLoader = null;
					mLoader = new FileDownloader(UpdateActivity.this, path, dir, saveFileName,
							1);
					int fileSize = mLoader.getFileSize();
					// The max has to be set before the transfer begins, so that the percentage and
					// the completion check in MyHandleMessage use the full file size.
					downloadbar.setMax(fileSize);
					
					mLoader.download(mProgressListener);
				} catch (Exception e) {
					
					Message msg = new Message();
					msg.what = CODE_ERROR;
					msg.getData().putString("error", "更新失败!");
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	/**
	 * FileDownloader calls this on the worker thread. It only posts messages, so every view update
	 * happens in MyHandleMessage.
	 */
	private final DownloadProgressListener mProgressListener = new DownloadProgressListener() {

		public void onDownloadSize(int size) {
			Message msg = new Message();
			msg.what = CODE_OK;
			msg.getData().putInt("size", size);
			mHandler.sendMessage(msg);
		}
	};

	public boolean isDownloading() {
		return mIsDownloading;
	}

}

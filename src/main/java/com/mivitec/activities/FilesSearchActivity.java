/*
 * Shows a paged list of file entries that match a title and tag query passed in through the Intent
 * extras "Title", "Tags" and "search_str". onCreate resets the paging state and calls
 * searchFilesList, which posts page, title, tags and attachment_id to the search endpoint.
 * infojsonMsgParse then appends the reply to files_list and advances page and attachment_id for
 * the next request. Pull-to-refresh and load-more on the LoadListview both go through loadData,
 * which runs the request on a worker thread, waits one second, then posts a message to handler so
 * the list can end its refresh or load-more state. Tapping a row opens FileInfoActivity for that
 * entry.
 */
package com.mivitec.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.adapter.FilesListAdapter;
import com.mivitec.beans.FileInfoEntity;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.customview.LoadListview;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 搜索干货
 * 
 *
 */
public class FilesSearchActivity extends Activity{

	private Context context;
	private ImageView search_btn;
	private Button cancle_btn;
	private EditText search_et;

	/**
	 * The adapter is backed directly by files_list, so each change to that list is followed by
	 * notifyDataSetChanged.
	 */
	public FilesListAdapter infoadapter;
	private LoadListview contentlistView;
	/**
	 * These are the message codes loadData sends to handler once a load-more or a refresh pass has
	 * finished.
	 */
	private static final int LOAD_DATA_FINISH=10;
	private static final int REFRESH_DATA_FINISH=11;

	/**
	 * This list is shared by the adapter, the item click handler and infojsonMsgParse; the reply
	 * for page 1 replaces its contents and later pages are appended.
	 */
	private List<FileInfoEntity> files_list = new ArrayList<FileInfoEntity>();
	private String titlestr;
	private String tagsstr;
	private String search_str;

	/**
	 * Formats the current time with the pattern year年 month月 day日 hour:minute; the result becomes
	 * the last-refresh label passed to onRefreshComplete.
	 */
	public String getRefushTime(){  
		Date date=new Date(System.currentTimeMillis());  
		SimpleDateFormat simpleDate=new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		return simpleDate.format(date);  
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		userinfo = Utils.getUserinfoFromSP(context);

		setContentView(R.layout.act_filesearch);

		titlestr = getIntent().getStringExtra("Title");
		tagsstr = getIntent().getStringExtra("Tags");
		search_str = getIntent().getStringExtra("search_str");
		// Null extras become empty strings so they can be shown and encoded; tagsstr has no such
		// default and may stay null.
		if(titlestr==null) titlestr = "";
		if(search_str==null) search_str = "";

		// The paging state is reset before the first request so the search starts at page 1 with
		// cursor "0".
		files_list.clear();
		page = 1 ;
		is_last_page = false;
		attachment_id = "0";
		initView();
		searchFilesList();
	}

	public void initView() {
		search_btn = (ImageView) findViewById(R.id.search_btn);
		cancle_btn = (Button) findViewById(R.id.cancle_btn);
		search_et = (EditText) findViewById(R.id.search_et);

		search_btn.setClickable(false);

		// The field only displays the query, e.g. title "abc" with search_str "#x# " shows "abc
		// #x# "; the request sends titlestr and tagsstr, not this text.
		search_et.setFocusable(false);
		search_et.setFocusableInTouchMode(false);
		String tstr = titlestr+"  ";
		search_et.setText(tstr+search_str);

		contentlistView = (LoadListview) findViewById(R.id.result_listview);
		infoadapter= new FilesListAdapter(context, files_list);
		contentlistView.setAdapter(infoadapter);
		contentlistView.setOnRefreshListener(new LoadListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh clears the rows at once and restarts paging; loadData(0) then resets
				// the same values again on its worker thread before requesting.
				page = 1 ;
				is_last_page = false;
				attachment_id = "0";
				files_list.clear();
				infoadapter.notifyDataSetChanged();
				loadData(0);
			}
		});

		contentlistView.setOnLoadListener(new LoadListview.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadData(1);// 加载更多
			}
		});

		contentlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
				if(files_list.size()>0){
					// pos counts one leading row that is not an entry, so pos 1 maps to index 0;
					// taps outside the list range are ignored.
					int position = pos - 1;
					if (position < 0 || position >= files_list.size()) return;
					Log.d("ZZZ", "mposition: "+position);

					FileInfoEntity info = files_list.get(position);
					if (info != null) {
						// Only entries with a url open the detail screen.
						if (info.url != null) {
							Intent intent = new Intent(FilesSearchActivity.this,FileInfoActivity.class);
							intent.putExtra("Text", info.title);
							intent.putExtra("wurl", info.url);
							intent.putExtra("media_size", info.media_size);
							FilesSearchActivity.this.startActivity(intent);
						}
					}

				}
			}
		});

		search_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The text is only checked for emptiness; the new request reuses titlestr and
				// tagsstr from the Intent.
				if(!TextUtils.isEmpty(search_et.getText().toString())){
					files_list.clear();
					page = 1 ;
					is_last_page = false;
					attachment_id = "0";
					infoadapter.notifyDataSetChanged();
					searchFilesList();
				}else{
					Toast.makeText(FilesSearchActivity.this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
				}
			}
		});

		cancle_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FilesSearchActivity.this.finish();
			}
		});

		search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH ||(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if(!TextUtils.isEmpty(search_et.getText().toString())){
						files_list.clear();
						page = 1 ;
						is_last_page = false;
						attachment_id = "0";
						infoadapter.notifyDataSetChanged();
						searchFilesList();
					}else{
						Toast.makeText(FilesSearchActivity.this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * type 0 refreshes from page 1 and type 1 requests the next page; any other value sends no
	 * request and posts no message.
	 */
	public void loadData(final int type){
		new Thread(){
			@Override
			public void run() {
				switch (type) {
				case 0://刷新
					page = 1 ;
					is_last_page = false;
					attachment_id = "0";
					searchFilesList();
					break;
				case 1://加载更多
					searchFilesList();
					break;
				default:
					break;
				}
				// searchFilesList only enqueues the call, so the one-second pause comes before the
				// finish message and the reply may still arrive after it.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if(type==0){//刷新
					Message msg2 = handler.obtainMessage(REFRESH_DATA_FINISH);
					handler.sendMessage(msg2);
				}else if(type==1){//加载更多
					Message msg3 = handler.obtainMessage(LOAD_DATA_FINISH);
					handler.sendMessage(msg3);
				}
			};
		}.start();
	}

	private UserInfo userinfo;
	/**
	 * page is the next page to request; it grows only while the server reports that more pages
	 * exist.
	 */
	private int page = 1 ;
	private Boolean is_last_page = false;
	/**
	 * The server returns this cursor in each successful reply and it is sent back with the next
	 * request; "0" starts a fresh search.
	 */
	private String attachment_id = "0";

	public void searchFilesList(){
		if(!CLNetCheckUtil.isNetworkAvailable(this)){
			// The toast is posted to the UI thread because loadData calls this method from a
			// worker thread.
			runOnUiThread(new Runnable() {
				@Override public void run() {
			Toast.makeText(FilesSearchActivity.this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			Log.d("HttpLog","tags_str: "+tagsstr);
			FormBody formBody = null;
			try {
				// Each form value goes through Des3.encode, with page sent as its decimal string.
				formBody = new FormBody
						.Builder()
						.add("page",Des3.encode(""+page))
						.add("title", Des3.encode(titlestr))
						.add("tags", Des3.encode(tagsstr))
						.add("attachment_id", Des3.encode(attachment_id))
						.build();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A reply that comes after page has moved on from the one it asked for is dropped.
			final int requested = page;
			StringParser infoParser= new StringParser();
			Request request = new Request.Builder().url(NetConstant.SERVER_HOST_FILESSEARCH).post(formBody).build();
			OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new com.mivitec.http.Callback<String>(infoParser) {
				@Override
				public void onResponse(String msg) {
					Log.d("HttpLog",msg);
					if (requested == page) {
						infojsonMsgParse(msg);
					}
				}
			});
		}
	}

	@SuppressLint("InlinedApi")
	public void infojsonMsgParse(String msg) {
		// A reply that does not parse to a JSON object is ignored.
		JSONObject json = JSONObject.parseObject(msg);
		if (json == null)
			return;

		int code = json.getIntValue("code");
		String message = json.getString("msg");
		String data = json.getString("data");
		// Rows are taken only when code is 10000; any other code shows the reply's msg text in a
		// toast, or "null" if it is missing.
		if (code==10000) {
			List<FileInfoEntity> tmp = JSON.parseArray(data, FileInfoEntity.class);

			// After the last page has been reported, later replies add no rows; a page 1 reply
			// replaces the list instead of appending to it.
			if(!is_last_page){
				if(page==1) {
					files_list.clear();
				}
				if(tmp!=null && tmp.size()>0){
					files_list.addAll(tmp);
				}
				infoadapter.notifyDataSetChanged();
			}
			attachment_id = json.getString("attachment_id");
			is_last_page = json.getBoolean("is_last_page");
			// For example, a page 1 reply with is_last_page false moves page to 2, so the next
			// load-more asks for page 2.
			if(!is_last_page){
				page+=1;
			}
		}else{
			Toast.makeText(this, message+"", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The Handler is built while the activity is created on the main thread, so handleMessage runs
	 * there and can touch the list view.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				contentlistView.onLoadMoreComplete();//加载更多
				// When no further page exists, the footer shows its end-of-list tip.
				if(is_last_page){//无加载更多
					contentlistView.setFootTips();
				}
				break;

			case REFRESH_DATA_FINISH:
				contentlistView.onRefreshComplete(getRefushTime());//刷新
				if(is_last_page){//无加载更多
					contentlistView.setFootTips();
				}
				break;

			case 111:
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		// Resume and pause are reported to MobclickAgent in step with the activity lifecycle.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

/*
 * Shows a paged list of CollegeEntity results for a query taken from the Intent extras Title,
 * Fenlei, Hangye and search_str. searchFilesList() posts page, title, fenlei, hangye and sid, each
 * encoded with Des3, and infojsonMsgParse() merges the reply into files_list, which the adapter
 * displays. page, is_last_page and sid together act as a cursor: onCreate, pull-to-refresh and
 * both search triggers reset them to 1, false and "0" before asking again. Refresh and load-more
 * go through loadData(), which sends the request from a worker thread and then signals the handler
 * to stop the list's progress indicator.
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
import com.mivitec.adapter.CollegeListAdapter;
import com.mivitec.beans.CollegeEntity;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.customview.LoadListview;
import com.mivitec.http.Callback;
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

public class CollegeSearchActivity extends Activity{
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;

	private LoadListview contentlistView;
	public CollegeListAdapter infoadapter;
	private ImageView search_btn;
	private EditText search_et;
	private Button cancle_btn;
	private Context context;
	private UserInfo userinfo;
	private String titlestr, fenleistr, hangyestr, search_str;
	private List<CollegeEntity> files_list = new ArrayList<CollegeEntity>();
	private int page = 1;
	private Boolean is_last_page = false;
	private String sid = "0";

	/**
	 * Created on the main thread, so handleMessage runs there and may touch the list view; after
	 * either kind of finish it also shows the footer tip once the last page is reached.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				contentlistView.onLoadMoreComplete();
				if(is_last_page){
					contentlistView.setFootTips();
				}
				break;
			case REFRESH_DATA_FINISH:
				contentlistView.onRefreshComplete(getRefushTime());
				if(is_last_page){
					contentlistView.setFootTips();
				}
				break;
			case 111:
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Gives the current time in the pattern year-month-day hour:minute, which is shown as the
	 * list's last refresh label.
	 */
	public String getRefushTime() {
		SimpleDateFormat ft = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		String time = ft.format(new Date(System.currentTimeMillis()));
		return time;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is used both for reading the saved user and for the adapter.
		context = getApplicationContext();
		userinfo = Utils.getUserinfoFromSP(context);
		setContentView(R.layout.act_filesearch);
		titlestr = getIntent().getStringExtra("Title");
		fenleistr = getIntent().getStringExtra("Fenlei");
		hangyestr = getIntent().getStringExtra("Hangye");
		search_str = getIntent().getStringExtra("search_str");
		// titlestr and search_str are defaulted to an empty string because both are joined into
		// the text shown in the search field.
		if (titlestr == null)
			titlestr = "";
		if (search_str == null)
			search_str = "";
		// Resets the cursor so the first request asks for page 1 with sid "0".
		files_list.clear();
		page = 1;
		is_last_page = false;
		sid = "0";
		initView();
		searchFilesList();
	}

	public void initView() {
		search_btn = (ImageView) findViewById(R.id.search_btn);
		cancle_btn = (Button)findViewById(R.id.cancle_btn);
		search_et = (EditText) findViewById(R.id.search_et);
		search_btn.setClickable(false);
		search_et.setFocusable(false);
		search_et.setFocusableInTouchMode(false);
		// The field only displays the query from the extras; a Title of "A" and a search_str of
		// "B" show as "A  B".
		String searchstr = titlestr+"  ";
		search_et.setText(searchstr+search_str);
				
		contentlistView = (LoadListview) findViewById(R.id.result_listview);
		infoadapter = new CollegeListAdapter(context,
				files_list);
		contentlistView.setAdapter(infoadapter);
		
		contentlistView.setOnRefreshListener(new LoadListview.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Clearing the list and redrawing before loadData(0) empties the screen at once
				// instead of waiting for the reply.
				page = 1;
				is_last_page = false;
				sid = "0";
				files_list.clear();
				infoadapter.notifyDataSetChanged();
				loadData(0);
			}
		});
		
		contentlistView.setOnLoadListener(new LoadListview.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Asks for whatever page the last reply left in page, since infojsonMsgParse
				// advances it only while more pages remain.
				loadData(1);
			}
		});
	
		contentlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (files_list.size() > 0) {
					// Item positions are one ahead of files_list, so position 1 maps to element 0,
					// and any position outside the list, such as a header or footer row, is
					// ignored.
					int mposition = position - 1;
					if (mposition < 0 || mposition >= files_list.size()) return;
					Log.d("ZZZ", "mposition: " + mposition);
					CollegeEntity file = files_list.get(mposition);
					// Only entries that have a url open CollegeWebActivity, with the title passed
					// as Text.
					if (file != null && file.url != null) {
						Intent intent = new Intent(CollegeSearchActivity.this,
								CollegeWebActivity.class);
						intent.putExtra("Text", file.title + "");
						intent.putExtra("wurl", file.url);
						startActivity(intent);
					}
				}
			}
		});
		
		search_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(search_et.getText().toString())) {
					files_list.clear();
					page = 1;
					is_last_page = false;
					sid = "0";
					infoadapter.notifyDataSetChanged();
					searchFilesList();
				} else {
					Toast.makeText(CollegeSearchActivity.this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
				}
			}
		});		
		
		cancle_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Reacts only to the keyboard search action or an Enter key event; for anything
				// else it returns false so the default handling still applies.
				if (actionId != EditorInfo.IME_ACTION_SEARCH && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
					return false;
				}
				if (!TextUtils.isEmpty(search_et.getText().toString())) {
					files_list.clear();
					page = 1;
					is_last_page = false;//当点击搜索是，把这个标志位置为false。因为其他地方拉到底部后这里会为true
					sid = "0";
					infoadapter.notifyDataSetChanged();
					searchFilesList();
				} else {
					Toast.makeText(CollegeSearchActivity.this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
				}
				return true;
			} 
		});
	}

	/**
	 * Type 0 resets the cursor as a refresh and type 1 fetches the next page, while other values
	 * send no request and no message. searchFilesList() only enqueues the call, so the one-second
	 * sleep and the finish message end the spinner whether or not the reply has arrived.
	 */
	public void loadData(final int type) {
		new Thread() {
			public void run() {
				switch (type) {
				case 0:
					page = 1;
					is_last_page = false;
					sid = "0";
					searchFilesList();
					break;
				case 1:
					searchFilesList();
					break;

				default:
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (type == 0) {
					Message message = handler.obtainMessage(REFRESH_DATA_FINISH);
					handler.sendMessage(message);
				} else if (type == 1) {
					Message message = handler.obtainMessage(LOAD_DATA_FINISH);
					handler.sendMessage(message);
				}
			};
		}.start();
	}
	
	public void searchFilesList() {
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			// This method can run on loadData's worker thread, so the toast is posted to the UI
			// thread.
			runOnUiThread(new Runnable() {
				@Override public void run() {
			Toast.makeText(
					CollegeSearchActivity.this,
					getResources().getString(R.string.net_not_ailable),
					Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		Log.d("HttpLog", "fenleistr: "+ fenleistr);
		Log.d("HttpLog", "hangyestr: "+ hangyestr);
		FormBody fromBody = null;
		try {
			fromBody = new FormBody.Builder()
					.add("page", Des3.encode(""+page))
					.add("title", Des3.encode(titlestr))
					.add("fenlei", Des3.encode(fenleistr))
					.add("hangye", Des3.encode(hangyestr))
					.add("sid", Des3.encode(sid))
					.build();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// A reply that comes after page has moved on from the one it asked for is dropped.
		final int requested = page;
		StringParser parser = new StringParser();
		Request request = new Request.Builder()
				.url(NetConstant.SERVER_HOST_WALKER)
				.post(fromBody).build();
		OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(
				new Callback<String>(parser) {
					@Override
					public void onResponse(String response) {
						Log.d("HttpLog", response);
						if (requested == page) {
							infojsonMsgParse(response);
						}
					}
				});
	}
	
	@SuppressLint("InlinedApi")
	public void infojsonMsgParse(String msg) {
		// A reply that parses to null is dropped, and the cursor stays as it was.
		JSONObject root = JSONObject.parseObject(msg);
		if (root == null)
			return;
		int code = root.getIntValue("code");
		String msg1 = root.getString("msg");
		String data = root.getString("data");
		if (code == 10000) {
			List<CollegeEntity> list = JSON.parseArray(data, CollegeEntity.class);
			// Once is_last_page is true, further rows are no longer added; a reply for page 1
			// clears the list first, so a refresh replaces the rows instead of appending to them.
			if (!is_last_page) {
				if (page == 1)
					files_list.clear();
				if (list != null && list.size() > 0)
					files_list.addAll(list);
				infoadapter.notifyDataSetChanged();
			}
			// The server's sid and last-page flag are stored for the next request, and page only
			// moves on while more remain, so a page-2 reply with is_last_page false sets page to 3
			// for the next load-more.
			sid = root.getString("sid");
			is_last_page = root.getBoolean("is_last_page");
			if(!is_last_page)
				page++;
		} else {
			// For any code other than 10000, only the message is shown and the cursor is
			// unchanged, so the next load asks for the same page again.
			Toast.makeText(CollegeSearchActivity.this, msg1 + "", Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	@Override
	public void onResume() {
	  super.onResume();
	  // Paired with the onPause call so the analytics library can measure the time spent on this
	  // screen.
	  MobclickAgent.onResume(this);

	}
	@Override
	public void onPause() {
	  super.onPause();
	  MobclickAgent.onPause(this);

	}
}

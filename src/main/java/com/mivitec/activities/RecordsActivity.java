/*
 * Shows a paged list of records whose title and request type come from the integer "Code" extra,
 * with 0 and 1 each setting a title. Pull gestures and onResume go through loadData, which starts
 * a thread that calls loadRecords; loadRecords posts Des3-encoded uid, type and page, and passes a
 * reply for the still-current page to msgjsonMsgParse. The parser replaces the list on page 1 and
 * appends on later pages, then sets is_last_page from the reply and advances page. The adapter
 * reads the activity's data_list field directly, so every change made there is visible after
 * notifyDataSetChanged.
 */
package com.mivitec.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.beans.Record;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.customview.PullToRefreshView;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class RecordsActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private Button backbtn;
	public Context context;
	private ListView clistview;
	private UserInfo userinfo;
	private myListAdapter adapter;
	private List<Record> data_list;
	private PullToRefreshView recentListview;
	private TextView title_tv;

	/** 要加载的页数 */
	private int page = 1;
	/** 是否为最后一页 */
	private Boolean is_last_page = false;

	/**
	 * 下拉刷新
	 */
	private static final int REFRESH_DATA_FINISH = 11;

	/**
	 * 加载更多
	 */
	private static final int LOAD_DATA_FINISH = 10;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				break;
			case REFRESH_DATA_FINISH:
				break;
			default:
				break;
			}
		}
	};

	/**
	 * This value comes from the "Code" extra, defaulting to 0, and picks the title. It is also
	 * sent as the type field. Values other than 0 and 1 leave the title unchanged but are still
	 * sent.
	 */
	private int code = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_record);
		context = getApplicationContext();
		userinfo = Utils.getUserinfoFromSP(context);
		code = getIntent().getIntExtra("Code", 0);
		initView();
	}

	private void initView() {
		backbtn = (Button) findViewById(R.id.back_btn);
		title_tv = (TextView) findViewById(R.id.title_tv);
		if (code == 0) {
			title_tv.setText("积分记录");
		}
		if (code == 1) {
			title_tv.setText("兑换记录");
		}

		recentListview = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		clistview = (ListView) findViewById(R.id.curlistview);

		if (data_list == null) {
			data_list = new ArrayList<Record>();
		}
		// The adapter gets no list of its own and reads data_list on every call, so that field
		// must stay non-null once initView has run.
		adapter = new myListAdapter(RecordsActivity.this);
		clistview.setAdapter(adapter);

		recentListview.setOnHeaderRefreshListener(this);
		recentListview.setOnFooterRefreshListener(this);

		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		recentListview.postDelayed(new Runnable() {
			@Override
			public void run() {
				// After a 1 s delay, this requests the current page. The footer spinner closes
				// once the request is enqueued, not when its reply arrives.
				loadData(1);
				recentListview.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		recentListview.postDelayed(new Runnable() {
			@Override
			public void run() {
				// loadData(0) repeats the paging reset on its worker thread.
				page = 1;
				is_last_page = false;
				data_list.clear();
				adapter.notifyDataSetChanged();

				loadData(0);
				recentListview.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * Type 0 restarts from page 1, whose reply replaces the list, and type 1 requests the current
	 * page. loadRecords only enqueues the request, so the sleep and message do not wait for it.
	 */
	public void loadData(final int type) {
		new Thread() {
			public void run() {
				switch (type) {
				case 0:
					page = 1;
					is_last_page = false;
					// The null check here only covers a loadData(0) that runs before initView,
					// since initView already creates the list.
					if (data_list == null) {
						data_list = new ArrayList<Record>();
					}

					loadRecords();
					break;
				case 1:
					loadRecords();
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
					Message msg = handler.obtainMessage(REFRESH_DATA_FINISH);
					handler.sendMessage(msg);
				} else if (type == 1) {
					Message msg2 = handler.obtainMessage(LOAD_DATA_FINISH);
					handler.sendMessage(msg2);
				}
			};
		}.start();
	}

	/**
	 * 积分种类：type：string 1为兑换记录，0为积分记录
	 */
	public void loadRecords() {
		if (!(CLNetCheckUtil.isNetworkAvailable(RecordsActivity.this))) {
			runOnUiThread(new Runnable() {
				@Override public void run() {
			Toast.makeText(RecordsActivity.this,
					getResources().getString(R.string.net_not_ailable),
					Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}

		FormBody body = null;
		try {
			// The type field is code written as text, so Code 1 sends "1", and it is then
			// Des3-encoded like the other fields.
			body = new FormBody.Builder().add("uid", Des3.encode(userinfo.uid))
					.add("token", Des3.encode("")).add("type", Des3.encode(""+code))
					.add("page", Des3.encode("" + page)).build();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// A reply that comes after page has moved on from the one it asked for is dropped.
		final int requested = page;
		StringParser jsonParser = new StringParser();
		Request request = new Request.Builder()
				.url(NetConstant.SERVER_HOST_USERCREDITS).post(body).build();

		final Call call = OkHttpClientManager.mOkHttpClient.newCall(request);
		com.mivitec.http.Callback<String> responseCallback = new com.mivitec.http.Callback<String>(
				jsonParser) {
			@Override
			public void onResponse(String response) {
				Log.d("HttpLog", response);
				if (requested == page) {
					msgjsonMsgParse(response);
				}
			}
		};
		call.enqueue(responseCallback);
	}

	@SuppressLint("InlinedApi")
	public void msgjsonMsgParse(String response) {
		JSONObject mJSONObject = JSONObject.parseObject(response);
		if (mJSONObject == null) {
			return;
		}
		int code = mJSONObject.getIntValue("code");
		String msg = mJSONObject.getString("msg");
		String data = mJSONObject.getString("data");
		if (code == 10000) {
			// Here data itself is the JSON array of Record objects, whereas the visits reply nests
			// its array inside a data object.
			List<Record> oldrecords = JSON.parseArray(data, Record.class);
			// An empty page or a response after the last page adds nothing. The adapter is still
			// notified below. A first-page reply replaces the list instead of appending to it.
			if (!is_last_page && page == 1) {
				data_list.clear();
			}
			if (!is_last_page && oldrecords != null && oldrecords.size() > 0) {
				data_list.addAll(oldrecords);
			}
			// Unlike the records, the end flag is read from the top-level object rather than from
			// data. Example: a page-1 reply with 5 records and is_last_page false clears the list,
			// adds the 5, and sets page to 2.
			is_last_page = mJSONObject.getBoolean("is_last_page");
			if (!is_last_page) {
				page += 1;
			}
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(RecordsActivity.this, "" + msg, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// page is reset and the list cleared on the UI thread before loading, while is_last_page
		// is reset only inside loadData(0). data_list already exists here because initView ran in
		// onCreate.
		page = 1;
		data_list.clear();
		adapter.notifyDataSetChanged();
		loadData(0);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	class myListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public Context context;

		public myListAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count comes from the outer data_list, so it drops to 0 as soon as a refresh
			// clears the list.
			return data_list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			TextView interval_tv;
			TextView time_tv;
			TextView content_tv;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.record_item, parent,
						false);
				holder.interval_tv = (TextView) convertView
						.findViewById(R.id.interval_tv);
				holder.time_tv = (TextView) convertView
						.findViewById(R.id.time_tv);
				holder.content_tv = (TextView) convertView
						.findViewById(R.id.content_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Log.d("HttpLog", "position:" + position);
			// getView is only asked for positions below getCount, so this guard only matters if
			// the list becomes empty. In that case the row is returned unchanged.
			if (data_list != null && data_list.size() > 0) {
				Record item = data_list.get(position);
				// The empty-string prefix shows a null field as the text "null" instead of
				// throwing.
				holder.content_tv.setText("" + item.digest);
				holder.interval_tv.setText("" + item.interval);
				holder.time_tv.setText("" + item.dateline);
			}
			return convertView;
		}
	}
}

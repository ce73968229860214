/*
 * Shows a paged list of visitor records fetched by POSTing Des3-encoded form fields, and lets the
 * user follow or unfollow each visitor from its row. Pull-down, pull-up and onResume all go
 * through loadData, which starts a thread that calls loadVisits; loadVisits enqueues an OkHttp
 * call whose callback passes a reply for the still-current page to visitjsonMsgParse. The fields
 * page and is_last_page are shared by the UI thread, the worker thread and the response callback,
 * and only the parser advances page. Row buttons call doAttent, whose reply goes through
 * attenjsonMsgParse to update that row's is_attention flag and redraw the list.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.beans.UserInfo;
import com.mivitec.beans.Visit;
import com.mivitec.common.NetConstant;
import com.mivitec.customview.CircleImageView;
import com.mivitec.customview.PullToRefreshView;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class RecentVisitsActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private Button backbtn;
	public Context context;
	private ListView recentListview;
	private PullToRefreshView pulltorefreshview;
	private myListAdapter adapter;
	/**
	 * The same list instance is handed to the adapter, so the code mutates it in place and calls
	 * notifyDataSetChanged rather than assigning a new list.
	 */
	private List<Visit> data_list;
	private UserInfo userinfo;
	/**
	 * This is the next page to request, starting at 1. It is advanced only by visitjsonMsgParse,
	 * and loadVisits also compares it against the page a reply asked for.
	 */
	private int page = 1;// 要加载的页数
	/**
	 * Once the server reports the end page, later replies add nothing until a refresh or
	 * loadData(0) sets this back to false.
	 */
	private Boolean is_last_page = false;// 是否为最后一页
	/**
	 * Holds the index of the row last tapped, which is also the index read from data_list to find
	 * the visitor.
	 */
	private int currposition = 0;

	/**
	 * 下拉刷新
	 */
	private static final int REFRESH_DATA_FINISH = 11;

	/**
	 * 加载更多
	 */
	private static final int LOAD_DATA_FINISH = 10;

	/**
	 * Both finish messages sent by loadData arrive here, but every case only breaks, so they
	 * change nothing on screen.
	 */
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_recentvisits);
		// The stored user info is read once here, and every later request takes its uid field from
		// this copy.
		context = getApplicationContext();
		userinfo = Utils.getUserinfoFromSP(context);
		initView();
	}

	private void initView() {
		backbtn = (Button) findViewById(R.id.back_btn);
		pulltorefreshview = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		recentListview = (ListView) findViewById(R.id.recent_listview);

		// The list is created only when it is still null, so initView never replaces a list that
		// the adapter already holds.
		if (data_list == null) {
			data_list = new ArrayList<Visit>();
		}
		adapter = new myListAdapter(RecentVisitsActivity.this, data_list);
		recentListview.setAdapter(adapter);
		pulltorefreshview.setOnHeaderRefreshListener(this);
		pulltorefreshview.setOnFooterRefreshListener(this);

		recentListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap on an empty list opens nothing. Otherwise the list position is used
				// directly as the index into data_list.
				if (data_list.size() > 0) {
					currposition = position;// 点击要打开的item位置
					Log.d("ZZZ", "currposition: " + currposition);
					Intent intent = new Intent(
							RecentVisitsActivity.this,
							PersonCardActivity.class);
					// The tapped visitor's uid is passed to the card screen under the extra key
					// "Pid".
					intent.putExtra("Pid", data_list.get(currposition).uid);
					startActivity(intent);
				}
			}
		});

		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a 1 s delay, this requests the current page, which the parser appends because page
		// is above 1. The footer spinner is closed as soon as the request is started, not when its
		// reply arrives.
		pulltorefreshview.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData(1);

				pulltorefreshview.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pulltorefreshview.postDelayed(new Runnable() {
			@Override
			public void run() {
				// page and is_last_page are reset again inside loadData(0) on its worker thread.
				// This copy clears the list on the UI thread before the request starts.
				page = 1;
				is_last_page = false;
				data_list.clear();
				adapter.notifyDataSetChanged();

				loadData(0);

				// The header spinner closes right after the request is enqueued, so the list may
				// still be empty at that moment.
				pulltorefreshview.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * Type 0 restarts from page 1, whose reply replaces the list, and type 1 requests the current
	 * page. Any other value only sleeps. loadVisits only enqueues the request, so the 1 s sleep
	 * and the finish message do not wait for the response.
	 */
	public void loadData(final int type) {
		// A plain thread is used here, so loadVisits and its network check run off the UI thread.
		new Thread() {
			public void run() {
				switch (type) {
				case 0:
					page = 1;
					is_last_page = false;

					loadVisits();
					break;
				case 1:
					loadVisits();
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
	 * Type "1" follows auid and "0" cancels, matching the two row buttons. Every form field is
	 * Des3-encoded. Position is the row whose is_attention is set from type on success.
	 */
	public void doAttent(final String type, String auid, final int position) {
		// When there is no network, the request is skipped and the row keeps its current button.
		if (!(CLNetCheckUtil.isNetworkAvailable(RecentVisitsActivity.this))) {
			Toast.makeText(RecentVisitsActivity.this,
					getResources().getString(R.string.net_not_ailable),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// If Des3 encoding throws, the exception is only printed and body stays null.
		FormBody body = null;
		try {
			body = new FormBody.Builder().add("uid", Des3.encode(userinfo.uid))
					.add("token", Des3.encode("")).add("auid", Des3.encode(auid))
					.add("type", Des3.encode(type)).build();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		StringParser jsonParser = new StringParser();
		Request request = new Request.Builder()
				.url(NetConstant.SERVER_HOST_DOATTENTION).post(body).build();

		final Call call = OkHttpClientManager.mOkHttpClient.newCall(request);

		com.mivitec.http.Callback<String> responseCallback = new com.mivitec.http.Callback<String>(
				jsonParser) {
			@Override
			public void onResponse(String response) {
				Log.d("HttpLog", response);
				// The position and type captured at click time travel with the call, so the reply
				// updates the row that was tapped.
				attenjsonMsgParse(response, position, type);
			}
		};

		call.enqueue(responseCallback);
	}

	@SuppressLint("InlinedApi")
	public void attenjsonMsgParse(String response, int position, String type) {
		// A null parse result returns early, leaving the list and its buttons as they were.
		JSONObject mJSONObject = JSONObject.parseObject(response);
		if (mJSONObject == null) {
			return;
		}
		int code = mJSONObject.getIntValue("code");
		String msg = mJSONObject.getString("msg");
		// The data field is read but not used. Only code and msg decide the outcome.
		mJSONObject.getString("data");
		if (code == 10000) {
			String state;
			// The flag is set from the request type, so a repeated request leaves it as the
			// server recorded it.
			if (type.equals("1")) {
				state = "1";
			} else {
				state = "0";
			}
			// For example, tapping follow on row 3 sends type "1". A reply with code 10000 sets
			// row 3's is_attention to "1", and the next getView shows the cancel button for that
			// row.
			data_list.get(position).is_attention = state;
			adapter.notifyDataSetChanged();
		} else {
			// Any other code shows the server's msg, and the empty-string prefix turns a missing
			// msg into the text "null".
			Toast.makeText(RecentVisitsActivity.this, "" + msg,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts the current page number; page itself is advanced only when the response is parsed, and
	 * a reply that comes after page has moved on from the one it asked for is dropped.
	 */
	public void loadVisits() {
		// This check runs on the loadData worker thread, which is why the toast is posted to the
		// UI thread.
		if (!(CLNetCheckUtil.isNetworkAvailable(RecentVisitsActivity.this))) {
			// 在后台线程调用，提示需切回主线程显示
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
			Toast.makeText(RecentVisitsActivity.this,
					getResources().getString(R.string.net_not_ailable),
					Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}

		FormBody body = null;
		try {
			body = new FormBody.Builder().add("uid", Des3.encode(userinfo.uid))
					.add("token", Des3.encode(""))
					.add("page", Des3.encode("" + page)).build();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		final int requested = page;
		StringParser jsonParser = new StringParser();
		Request request = new Request.Builder()
				.url(NetConstant.SERVER_HOST_VISITMES).post(body).build();

		final Call call = OkHttpClientManager.mOkHttpClient.newCall(request);
		com.mivitec.http.Callback<String> responseCallback = new com.mivitec.http.Callback<String>(
				jsonParser) {
			@Override
			public void onResponse(String response) {
				Log.d("HttpLog", response);
				if (requested == page) {
					visitjsonMsgParse(response);
				}
			}
		};
		call.enqueue(responseCallback);
	}

	@SuppressLint("InlinedApi")
	public void visitjsonMsgParse(String response) {
		JSONObject mJSONObject = JSONObject.parseObject(response);
		if (mJSONObject == null) {
			return;
		}
		int code = mJSONObject.getIntValue("code");
		String msg = mJSONObject.getString("msg");
		String data = mJSONObject.getString("data");
		if (code == 10000) {
			// The visits are nested under data as a JSON object whose visitmes field holds the
			// array of Visit records.
			JSONObject dataobj = JSONObject.parseObject(data);
			List<Visit> visitmes = JSON.parseArray(
					dataobj.getString("visitmes"), Visit.class);
			// Example: a page-1 reply with 10 visits and isendpage false clears the list, adds the
			// 10, and sets page to 2. The next pull-up then posts page 2. If that reply has
			// isendpage true, page stays at 2 and later replies add nothing.
			if (!is_last_page && visitmes != null) {
				if (page == 1) {
					// A first-page reply replaces the list instead of appending to it.
					data_list.clear();
				}
				data_list.addAll(visitmes);
				adapter.notifyDataSetChanged();
			}
			// The end-of-data flag is taken from the server on every code-10000 reply, even when
			// no visits were added.
			is_last_page = dataobj.getBoolean("isendpage");
			if (!is_last_page) {
				page += 1;
			}
		} else {
			Toast.makeText(RecentVisitsActivity.this, "" + msg,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// This runs after onCreate and on every return to the screen, so the list is reloaded from
		// page 1 each time.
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

	/**
	 * The adapter holds a reference to the activity's data_list, so it sees every clear and addAll
	 * made there.
	 */
	class myListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public Context context;
		private List<Visit> datalist;

		public myListAdapter(Context context, List<Visit> aList) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			this.datalist = aList;
		}

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			// Neither method is used by the item click listener, which reads data_list by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public final class ViewHolder {
			CircleImageView img;
			TextView nametv;
			Button attenbtn;
			Button attent_cancle_btn;
			RelativeLayout itemlay;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows start with both buttons hidden. Recycled rows cancel any pending Picasso
			// load and reset to the default head, so a previous row's picture cannot land on this
			// row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.recent_item, parent,
						false);
				holder.img = (CircleImageView) convertView
						.findViewById(R.id.imgiv);
				holder.nametv = (TextView) convertView.findViewById(R.id.name);
				holder.attenbtn = (Button) convertView
						.findViewById(R.id.attent_btn);
				holder.attent_cancle_btn = (Button) convertView
						.findViewById(R.id.attent_cancle_btn);
				holder.itemlay = (RelativeLayout) convertView.findViewById(R.id.itemlay);
				holder.attenbtn.setVisibility(View.GONE);
				holder.attent_cancle_btn.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				Picasso.with(context).cancelRequest(holder.img);
				holder.img.setImageResource(R.drawable.default_user_head);
			}

			final Visit item = datalist.get(position);
			holder.nametv.setText("" + item.name);
			// An is_attention of "0" shows the follow button, and any other value shows the cancel
			// button.
			if (item.is_attention.equals("0")) {
				holder.attenbtn.setVisibility(View.VISIBLE);
				holder.attent_cancle_btn.setVisibility(View.GONE);
			} else {
				holder.attenbtn.setVisibility(View.GONE);
				holder.attent_cancle_btn.setVisibility(View.VISIBLE);
			}
			// An empty headimgurl skips loading, so the row keeps the default head image.
			if (!TextUtils.isEmpty(item.headimgurl)) {
				Picasso.with(context)
						.load(item.headimgurl)
						.placeholder(R.drawable.default_user_head)
						.error(R.drawable.default_user_head).into(holder.img);// 加载网络图片
			}
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							PersonCardActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("Pid", item.uid);
					startActivity(intent);
				}
			});
			holder.itemlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
			// Follow sends type "1" for this row's uid and position. A row with an empty uid sends
			// nothing.
			holder.attenbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(item.uid)) {
						doAttent("1", item.uid, position);
					}
				}
			});
			holder.attent_cancle_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(item.uid)) {
						doAttent("0", item.uid, position); // 取消关注
					}
				}
			});
			return convertView;
		}
	}
}

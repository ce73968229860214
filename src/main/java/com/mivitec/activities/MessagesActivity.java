/*
 * Shows a paged list of messages with swipe-to-delete rows, under a header row that opens
 * SystemMessageActivity. Pull-to-refresh and load-more both call loadData. loadData starts a
 * thread that runs loadMessages, waits one second, then posts a message to the handler, which ends
 * the list's refresh or load-more indicator. loadMessages posts the Des3-encoded uid and page, and
 * msgjsonMsgParse appends the returned rows and advances page until the server reports the last
 * page. A row's right-button click stores its notice_id and position in fields; delMessages sends
 * the deletion, and deljsonMsgParse removes that stored position when the server accepts it.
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.adapter.SwipListiviewAdapter;
import com.mivitec.beans.MessageBean;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.customview.CommonListView;
import com.mivitec.customview.SwipCommonListview;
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

public class MessagesActivity extends Activity {
	private Button backbtn;
	private TextView msgnum_tv;
	public Context context;
	/**
	 * Set by the right-button listener together with cur_notice_id, and read by deljsonMsgParse to
	 * know which data_list entry to remove.
	 */
	private int delpostion;
	private RelativeLayout itlay;

	private UserInfo userinfo;
	private SwipCommonListview recentListview;
	private SwipListiviewAdapter adapter;
	private List<MessageBean> data_list = new ArrayList<MessageBean>();
	private int page = 1;
	/**
	 * Once true, msgjsonMsgParse stops appending rows and stops advancing page, until a refresh
	 * resets it to false.
	 */
	private Boolean is_last_page = false;
	private int currposition = 0;
	private ViewGroup headView;
	/**
	 * Holds the notice_id of the swiped row, which delMessages sends as the notice_id field.
	 */
	private String cur_notice_id;

	/**
	 * Both codes go to the handler from loadData's thread: 11 after a refresh (type 0), 10 after a
	 * load-more (type 1).
	 */
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;

	/**
	 * Built with no Looper argument, so it runs on the thread that creates the activity, and list
	 * indicator calls happen there rather than on loadData's worker thread.
	 */
	private Handler handler = new Handler() {
		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case REFRESH_DATA_FINISH:
					recentListview.onRefreshComplete(getRefushTime());
					break;
				case LOAD_DATA_FINISH:
					recentListview.onLoadMoreComplete();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Formats the current time as year, month, day, hour and minute, with Chinese unit characters,
	 * for the list's "last refreshed" label.
	 */
	public String getRefushTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = format.format(curDate);
		return str;
	}

	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.act_message);
		this.context=getApplicationContext();
		// User data is read from shared preferences once; uid is used by both the load and delete
		// requests, and smessage_num is used for the header badge.
		userinfo= Utils.getUserinfoFromSP(context);
		initView();
		// These resets repeat what loadData(0) does again on its thread, so the first load always
		// asks for page 1 into an empty list.
		page=1;
		is_last_page=false;
		data_list.clear();;
		loadData(0);
	}

	private void initView() {
		this.backbtn = ((Button) findViewById(R.id.back_btn));// 返回按钮
		this.recentListview = ((SwipCommonListview) findViewById(R.id.curlistview));
		this.headView = ((ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.msg_head, null));
		this.itlay = (RelativeLayout) headView.findViewById(R.id.itlay);
		this.msgnum_tv = (TextView) headView.findViewById(R.id.msgnum_tv);
		// The badge shows only for a positive count. For example, "3" shows it, while "0" or an
		// empty string hides it.
		if (!TextUtils.isEmpty(userinfo.smessage_num)) {
			if (Integer.valueOf(userinfo.smessage_num) > 0) {
				msgnum_tv.setVisibility(View.VISIBLE);
			} else {
				msgnum_tv.setVisibility(View.GONE);
			}
		} else {
			msgnum_tv.setVisibility(View.GONE);
		}
		itlay.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(MessagesActivity.this, SystemMessageActivity.class);
				startActivity(intent);
			}
		});

		// The header takes list position 0, so list positions run one ahead of data_list indexes.
		recentListview.addHeaderView(headView);
		// The adapter is given data_list, and each change to that list in this class is followed
		// by notifyDataSetChanged.
		adapter = new SwipListiviewAdapter(this, data_list, recentListview.getRightViewWidth());
		recentListview.setAdapter(adapter);

		// 删除回调监听
		adapter.setOnRightItemClickListener(new SwipListiviewAdapter.onRightItemClickListener() {
			@Override public void onRightItemClick(View v, int position) {
				if (MessagesActivity.this.data_list != null) {
					recentListview.clearPressedState();
					// The position from the adapter is used directly as a data_list index, with no
					// header offset.
					MessageBean initbean = data_list.get(position);
					cur_notice_id = data_list.get(position).notice_id;
					delpostion = position;
					// Rows without a notice_id are refused with a toast, and no request is sent.
					if (TextUtils.isEmpty(cur_notice_id)) {
						Toast.makeText(MessagesActivity.this, "消息ID不存在！", Toast.LENGTH_SHORT).show();
					} else {
						delMessages();
					}
				}
			}
		});

		recentListview.setOnRefreshListener(new CommonListView.OnRefreshListener() {
			@Override public void onRefresh() {
				page = 1;
				is_last_page = false;
				// Clearing and notifying before the request is sent makes the old rows disappear
				// at once, rather than when the reply arrives.
				data_list.clear();
				adapter.notifyDataSetChanged();
				loadData(0);
			}
		});

		recentListview.setOnLoadListener(new CommonListView.OnLoadMoreListener() {
			@Override public void onLoadMore() {
				// Page is not reset here, because the previous successful reply has already
				// advanced it to the next page.
				loadData(1);
			}
		});

		recentListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (data_list != null && data_list.size() > 0) {
					// Subtracting 1 undoes the header offset. For example, a tap on list position
					// 1 gives data_list index 0.
					int mposition = position - 1;
					Log.d("ZZZ", "mposition: " + mposition);
				}
			}
		});

		this.backbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				finish();
			}
		});
	}

	/**
	 * LOAD_TYPE 0 restarts from page 1 and 1 continues with the current page. Any other value
	 * sends no request and posts no message.
	 */
	public void loadData(int LOAD_TYPE) {
		final int type = LOAD_TYPE;
		new Thread() {
			public void run() {
				switch (type) {
					case 0:
						page = 1;
						is_last_page = false;
						loadMessages();
						break;
					case 1:
						loadMessages();
						break;
					default:
						break;
				}
				try {
					// The request is enqueued and not awaited, so the indicator ends about one
					// second after sending, whether or not the reply has arrived.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (type == 0) {
					Message msg = handler.obtainMessage(REFRESH_DATA_FINISH);
					handler.sendMessage(msg);
				} else if (type == 1) {
					Message msg = handler.obtainMessage(LOAD_DATA_FINISH);
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 调用接口，获取消息
	 */
	public void loadMessages() {
		if (!CLNetCheckUtil.isNetworkAvailable(MessagesActivity.this)) {
			// 本方法在工作线程中调用，提示需切回主线程显示
			runOnUiThread(new Runnable() {
				@Override public void run() {
					Toast.makeText(MessagesActivity.this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		FormBody postBody = null;
		try {
			// Each field is Des3-encoded as a string. For example, page 2 is sent as the encoding
			// of "2".
			postBody = new FormBody.Builder().add("uid", Des3.encode(userinfo.uid)).add("token", Des3.encode("")).add("page", Des3.encode(page + ""))
					.build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A reply that comes after page has moved on from the one it asked for is dropped.
		final int requested = page;
		StringParser mparsers = new StringParser();
		Request request = new Request.Builder().url(NetConstant.SERVER_HOST_COMMENTLIST).post(postBody).build();
		OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new Callback<String>(mparsers) {
			public void onResponse(String response) {
				Log.d("HttpLog", response);
				if (requested == page) {
					msgjsonMsgParse(response);
				}
			}
		});
	}

	/**
	 * 消息接口，服务器端返回的数据解析和处理
	 */
	@SuppressLint("InlinedApi") public void msgjsonMsgParse(String response) {
		// If fastjson returns null for the body, the reply is ignored with no toast.
		JSONObject jsonobj = JSONObject.parseObject(response);
		if (jsonobj == null) {
			return;
		}
		int code = jsonobj.getIntValue("code");
		String msg = jsonobj.getString("msg");
		String data = jsonobj.getString("data");
		// 10000 is the success code. For any other code, the server's msg is shown, and a missing
		// msg appears as the text "null" because of the concatenation.
		if (code == 10000) {
			List<MessageBean> noticelist = JSON.parseArray(data, MessageBean.class);
			// Rows are added only while the last page has not yet been seen. For example, if the
			// page 3 reply says is_last_page, its rows are added, the flag becomes true and page
			// stays 3. A later load-more asks for page 3 again, and that reply adds nothing.
			if (!is_last_page && noticelist != null) {
				data_list.addAll(noticelist);
				adapter.notifyDataSetChanged();
			}
			is_last_page = jsonobj.getBoolean("is_last_page");
			if (!is_last_page) {
				page++;
			}
		} else {
			Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 删除消息
	 */
	public void delMessages() {
		// Unlike loadMessages, this runs from the click listener on the UI thread, so it can show
		// the toast directly.
		if (!CLNetCheckUtil.isNetworkAvailable(MessagesActivity.this)) {
			Toast.makeText(MessagesActivity.this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return;
		}
		Log.d("GGG", "notice_id: " + cur_notice_id);
		FormBody postBody = null;
		try {
			postBody = new FormBody.Builder().add("uid", Des3.encode(userinfo.uid)).add("token", Des3.encode(""))
					.add("notice_id", Des3.encode(cur_notice_id)).build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringParser mparsers = new StringParser();
		Request request = new Request.Builder().url(NetConstant.SERVER_HOST_DELCOMMENTMSG).post(postBody).build();
		OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new Callback<String>(mparsers) {
			public void onResponse(String response) {
				Log.d("HttpLog", response);
				deljsonMsgParse(response);
			}
		});
	}

	/**
	 * 删除消息接口,服务器端返回的数据解析和处理
	 */
	@SuppressLint("InlinedApi") public void deljsonMsgParse(String response) {
		JSONObject jsonobj = JSONObject.parseObject(response);
		if (jsonobj == null) {
			return;
		}
		int code = jsonobj.getIntValue("code");
		String msg = jsonobj.getString("msg");
		String data = jsonobj.getString("data");
		if (code == 10000) {
			// Removes whatever index delpostion holds when the reply arrives, which is the row
			// from the latest right-button click.
			data_list.remove(delpostion);
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(MessagesActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returning true with no items added shows an empty options menu.
	 */
	public boolean onCreateOptionsMenu(Menu paramMenu) {
		return true;
	}

	@Override public void onResume() {
		super.onResume();
		// The Umeng analytics onResume and onPause calls are made in pairs so that the page
		// session for this activity is tracked.
		MobclickAgent.onResume(this);
	}

	@Override public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

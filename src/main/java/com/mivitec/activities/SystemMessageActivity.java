/*
 * Pages through the user's system messages with pull-to-refresh and load-more, and deletes one
 * when its row's right-side button is pressed. On success, loadMessages clears data_list when it
 * asked for page 1, appends the rows, and then either advances page or, on the last page, shows
 * the footer tip. Refresh resets page to 1 before loading, while load-more reuses whatever page
 * holds. delMessage removes the row at delpostion once the server confirms.
 */
package com.mivitec.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.adapter.SysSwpMsgAdapter;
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

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * System messages, paged, in a swipe list whose row button deletes the message. Opened from the
 * header of MessagesActivity.
 */
public class SystemMessageActivity extends Activity {
	private Button backbtn;
	private UserInfo userinfo;
	private SwipCommonListview recentListview;
	private SysSwpMsgAdapter adapter;
	private List<MessageBean> data_list = new ArrayList<MessageBean>();
	/**
	 * Next page to request, 1-based; advanced only after a successful reply that is not the last
	 * page.
	 */
	private int page = 1;
	/**
	 * Set from each reply; once true, later load-more replies add no rows until a refresh resets
	 * it.
	 */
	private Boolean is_last_page = false;
	/**
	 * Row chosen for deletion; set before the delete request and read again when its reply
	 * arrives.
	 */
	private int delpostion;

	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.act_sysmsg);
		userinfo = Utils.getUserinfoFromSP(getApplicationContext());
		backbtn = (Button) findViewById(R.id.back_btn);
		recentListview = (SwipCommonListview) findViewById(R.id.curlistview);
		adapter = new SysSwpMsgAdapter(this, data_list, recentListview.getRightViewWidth());
		recentListview.setAdapter(adapter);

		adapter.setOnRightItemClickListener(new SysSwpMsgAdapter.onRightItemClickListener() {
			@Override public void onRightItemClick(View v, int position) {
				recentListview.clearPressedState();
				delpostion = position;
				// A message without mid has nothing to send to the server, so only a toast is
				// shown.
				if (TextUtils.isEmpty(data_list.get(position).mid)) {
					Toast.makeText(SystemMessageActivity.this, "消息ID不存在！", Toast.LENGTH_SHORT).show();
				} else {
					delMessage(data_list.get(position).mid);
				}
			}
		});
		recentListview.setOnRefreshListener(new CommonListView.OnRefreshListener() {
			@Override public void onRefresh() {
				// Refresh starts over at page 1 and clears the last-page flag so the reply's rows
				// are kept.
				page = 1;
				is_last_page = false;
				loadMessages();
			}
		});
		recentListview.setOnLoadListener(new CommonListView.OnLoadMoreListener() {
			@Override public void onLoadMore() {
				loadMessages();
			}
		});
		backbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				finish();
			}
		});
		loadMessages();
	}

	/** Requests the page in page; page 1 replaces the list, later pages are appended. */
	public void loadMessages() {
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			// Both indicators are stopped even without a network, since either gesture may have
			// started this load.
			recentListview.onRefreshComplete(Utils.getRefushTime());
			recentListview.onLoadMoreComplete();
			return;
		}
		FormBody postBody = null;
		try {
			postBody = new FormBody.Builder().add("uid", Des3.encode(userinfo.uid)).add("token", Des3.encode(""))
					.add("page", Des3.encode(page + "")).build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Captures the page actually sent, so the clear below depends on this request and not on
		// the field's value when the reply comes.
		final int requested = page;
		Request request = new Request.Builder().url(NetConstant.SERVER_HOST_SMSGLIST).post(postBody).build();
		OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new Callback<String>(new StringParser()) {
			public void onResponse(String response) {
				Log.d("HttpLog", response);
				// Stopped before parsing, so even a reply that parses to null ends both
				// indicators.
				recentListview.onRefreshComplete(Utils.getRefushTime());
				recentListview.onLoadMoreComplete();
				JSONObject jsonobj = JSONObject.parseObject(response);
				if (jsonobj == null) {
					return;
				}
				if (jsonobj.getIntValue("code") == 10000) {
					if (requested == 1) {
						data_list.clear();
					}
					List<MessageBean> list = JSON.parseArray(jsonobj.getString("data"), MessageBean.class);
					// The flag is read before this reply's value replaces it; e.g. once page 3
					// returns is_last_page true, page stays 3 and a later load-more re-requests it
					// but adds nothing.
					if (!is_last_page && list != null) {
						data_list.addAll(list);
					}
					adapter.notifyDataSetChanged();
					is_last_page = jsonobj.getBoolean("is_last_page");
					if (is_last_page) {
						recentListview.setFootTips();
					} else {
						page++;
					}
				} else {
					Toast.makeText(SystemMessageActivity.this, "" + jsonobj.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void delMessage(String mid) {
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return;
		}
		FormBody postBody = null;
		try {
			postBody = new FormBody.Builder().add("uid", Des3.encode(userinfo.uid)).add("token", Des3.encode(""))
					.add("mid", Des3.encode(mid)).build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request.Builder().url(NetConstant.SERVER_HOST_DELSMSG).post(postBody).build();
		OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new Callback<String>(new StringParser()) {
			public void onResponse(String response) {
				Log.d("HttpLog", response);
				JSONObject jsonobj = JSONObject.parseObject(response);
				if (jsonobj == null) {
					return;
				}
				if (jsonobj.getIntValue("code") == 10000) {
					// Removes the row at delpostion, the index recorded when its button was
					// pressed.
					data_list.remove(delpostion);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(SystemMessageActivity.this, "" + jsonobj.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

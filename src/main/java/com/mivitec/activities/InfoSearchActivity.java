/*
 * Lets a user search info entries by keyword and page through the results in a pull-to-refresh
 * list. A search from the button or the keyboard resets paging and calls searchMeetingList, which
 * posts uid, page and keyword, each passed through Des3.encode, to the search endpoint.
 * infojsonMsgParse then merges the reply into info_list, which the adapter displays, and moves
 * page forward. page and is_last_page are shared by every entry point: they must be reset before a
 * new search, and only a successful reply advances them. Pull-to-refresh and load-more go through
 * loadData, which closes the list's indicator through handler.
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
import com.mivitec.adapter.InfoListAdapter2;
import com.mivitec.beans.InfoEntity;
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

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class InfoSearchActivity extends Activity
{

	private Context context;
	private ImageView search_btn;
	private Button cancle_btn;
	private EditText search_et;
	private LoadListview contentlistView; //数据列表
	/**
	 * The adapter is built on this same list object, so it is only cleared and refilled, never
	 * replaced, and each change is followed by notifyDataSetChanged.
	 */
	private List<InfoEntity> info_list = new ArrayList<InfoEntity>();
	public InfoListAdapter2 infoadapter;
	private UserInfo userinfo;
	/**
	 * Next page to request, starting at 1; only infojsonMsgParse advances it, and only while the
	 * server reports more pages.
	 */
	private int page = 1;
	/**
	 * Copied from the server's is_last_page flag; once true, later replies leave info_list
	 * unchanged until a reset sets it back to false.
	 */
	private Boolean is_last_page = false;

	/**
	 * Builds the label the list shows after a refresh: the current time formatted with year,
	 * month, day, hour and minute.
	 */
	public String getRefushTime()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		String date = sdf.format(new Date(System.currentTimeMillis()));
		return date;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The application context, not the activity, is kept and handed to the adapter and the
		// network check helpers.
		context = InfoSearchActivity.this.getApplicationContext();
		// The saved user is read from shared preferences, where LoginActivity stores it; its uid
		// is sent with every search.
		userinfo = Utils.getUserinfoFromSP(context);
		setContentView(R.layout.act_infosearch);

		info_list.clear();
		page = 1;
		is_last_page = false;
		initView();
	}

	public void initView()
	{
		search_btn = (ImageView) findViewById(R.id.search_btn);
		cancle_btn = (Button) findViewById(R.id.cancle_btn);
		search_et = (EditText) findViewById(R.id.search_et);

		contentlistView = (LoadListview) this.findViewById(R.id.result_listview); // 获取引用
		infoadapter = new InfoListAdapter2(context, info_list);
		contentlistView.setAdapter(infoadapter);
		contentlistView.setOnRefreshListener(new LoadListview.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Clears the list before the request so the refreshed first page does not append
				// to old results; loadData(0) resets page again on its worker thread.
				page = 1;
				is_last_page = false;
				info_list.clear();
				infoadapter.notifyDataSetChanged();
				loadData(0); //读取网络数据
			}
		});

		// 加载更多
		contentlistView.setOnLoadListener(new LoadListview.OnLoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				loadData(1); // 读取更多数据
			}
		});
		contentlistView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (info_list.size() > 0)
				{
					// Positions are shifted by one: position 1 maps to info_list entry 0, and
					// position 0 or any position past the list end is ignored.
					int mposition = position - 1;
					if (mposition < 0 || mposition >= info_list.size()) return;
					Log.d("ZZZ", "mposition: " + mposition);
					Intent intent = new Intent();
					intent.setClass(context, PageInfoActivity.class);
					Bundle bundle = new Bundle();
					InfoEntity currentinfo = info_list.get(mposition);
					bundle.putSerializable("CurrentEntity", currentinfo);
					intent.putExtras(bundle);
					InfoSearchActivity.this.startActivity(intent);

				}
			}
		});

		search_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// An empty keyword only shows a toast; a real one resets to page 1 so the first
				// reply replaces the list.
				if (!TextUtils.isEmpty(search_et.getText().toString()))
				{
					info_list.clear();
					page = 1;
					is_last_page = false;
					infoadapter.notifyDataSetChanged();
					searchMeetingList();
				}
				else
				{
					Toast.makeText(InfoSearchActivity.this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
				}
			}
		});

		cancle_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InfoSearchActivity.this.finish();
			}
		});

		search_et.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Handles both the keyboard search action and a hardware Enter key; returning true
				// marks the event as consumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{

					if (!TextUtils.isEmpty(search_et.getText().toString()))
					{
						info_list.clear();
						page = 1;
						is_last_page = false;
						infoadapter.notifyDataSetChanged();
						searchMeetingList();
					}
					else
					{

						Toast.makeText(InfoSearchActivity.this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Runs the request on a new thread, then tells handler to close the refresh indicator (type 0)
	 * or the load-more footer (type 1); any other type sends nothing.
	 */
	public void loadData(final int type)
	{
		new Thread()
		{
			public void run()
			{
				switch (type)
				{
				case 0:
					page = 1;
					is_last_page = false;
					searchMeetingList();
					break;
				case 1:
					searchMeetingList();
					break;
				}
				try
				{
					// searchMeetingList only enqueues the call, so this fixed one-second pause,
					// not the reply, decides when the indicator is closed.
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				if (type == 0)
				{
					Message message = handler.obtainMessage(REFRESH_DATA_FINISH);
					handler.sendMessage(message);
				}
				else if (type == 1)
				{
					Message message = handler.obtainMessage(LOAD_DATA_FINISH);
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Runs on the thread that created the activity, so the list view can be updated here after the
	 * worker thread finishes.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case REFRESH_DATA_FINISH:
				contentlistView.onRefreshComplete(getRefushTime()); // 刷新完成
				if (is_last_page)
				{
					contentlistView.setFootTips();
				}
				break;
			case LOAD_DATA_FINISH:
				contentlistView.onLoadMoreComplete();// 加载更多完成
				if (is_last_page)
				{
					contentlistView.setFootTips();
				}
				break;
			}
		}
	};

	/**
	 * The two message codes only need to differ from each other.
	 */
	private final static int REFRESH_DATA_FINISH = 0x0B;
	private final static int LOAD_DATA_FINISH = 0x0a;

	/**
	 * Posts the current page and trimmed keyword and hands the reply to infojsonMsgParse; with no
	 * network it shows a toast and sends nothing.
	 */
	public void searchMeetingList()
	{
		if (!CLNetCheckUtil.isNetworkAvailable(this))
		{
			// The toast is posted to the UI thread because loadData calls this method from a
			// worker thread.
			runOnUiThread(new Runnable() {
				@Override public void run() {
			Toast.makeText(InfoSearchActivity.this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT)
					.show();
				}
			});
			return;
		}
		FormBody formBody = null;
		try
		{
			formBody = new FormBody.Builder().add("uid", Des3.encode(userinfo.uid))
					.add("page", Des3.encode("" + page)).add("token", Des3.encode("")).add("keyword", Des3.encode(search_et.getText().toString().trim())).build();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}

		// A reply that comes after page has moved on from the one it asked for is dropped.
		final int requested = page;
		StringParser strparser = new StringParser();
		String url = NetConstant.SERVER_HOST_INFOSEARCH;
		final Request request = new Request.Builder().url(url).post(formBody).build();
		com.mivitec.http.Callback<String> callback = new com.mivitec.http.Callback<String>(strparser)
		{
			public void onResponse(String str)
			{
				Log.d("HttpLog", str);
				// For example, a new search resets page to 1 while a page 3 request is pending;
				// that reply carries requested 3, which differs from 1, so it is ignored.
				if (requested == page)
				{
					infojsonMsgParse(str);
				}
			}

		};
		Call call = OkHttpClientManager.mOkHttpClient.newCall(request);
		call.enqueue(callback);
	}

	@SuppressLint("InlinedApi")
	public void infojsonMsgParse(String response)
	{

		JSONObject jsonobject = JSONObject.parseObject(response);
		if (null == jsonobject)
		{
			return;
		}

		int code = jsonobject.getIntValue("code"); // code == 10000 表示服务器返回正确
		String msg = jsonobject.getString("msg");
		String data = jsonobject.getString("data");

		if (code == 10000)
		{
			// Paging trace: with page 1 and is_last_page false the list is cleared and filled and
			// page becomes 2; if page 2 then reports last page, page stays 2 and later replies add
			// nothing.
			List<InfoEntity> middle_mline_list = JSON.parseArray(data, InfoEntity.class);

			if (!is_last_page)
			{
				if (page == 1)
				{
					info_list.clear();
				}
				if (middle_mline_list != null && middle_mline_list.size() > 0)
				{
					info_list.addAll(middle_mline_list);// 合并放入info_list中
				}

				infoadapter.notifyDataSetChanged();
			}
			is_last_page = jsonobject.getBoolean("is_last_page");
			if (!is_last_page)
			{
				page++;
			}
		}
		else
		{
			// Any code other than 10000 shows the server's msg; page and is_last_page stay as they
			// were, so the same page is requested again.
			Toast.makeText(InfoSearchActivity.this, "" + msg, Toast.LENGTH_SHORT).show();

		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Umeng analytics needs onResume and onPause called in pairs to time each visit to this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

/*
 * Shows the signed-in user's followed cards in a paged list and opens a person's card when a row
 * or head image is tapped. Each resume calls loadData(0), which on a worker thread resets page and
 * is_last_page and calls loadVisits. loadVisits posts the encoded uid, token and page, and the
 * reply reaches visitjsonMsgParse only if page still equals the page it asked for.
 * visitjsonMsgParse fills data_list, which the adapter shares by reference, and moves page forward
 * until the server marks the last page. Reaching the list end runs loadData(1), and the handler
 * ends the load-more state when the worker sends LOAD_DATA_FINISH.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.beans.CardInfo;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.customview.CircleImageView;
import com.mivitec.customview.NoHeadListView;
import com.mivitec.customview.NoHeadListView.OnLoadMoreListener;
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

public class MyBusinessCardActivity extends Activity {

	public Context context;
	private Button backbtn,add_btn;
	private NoHeadListView recentListview;
	private myListAdapter adapter;
	private UserInfo userinfo;
	private List<CardInfo> data_list;
	/**
	 * Next page to request, starting at 1; loadVisits reads it and only visitjsonMsgParse raises
	 * it.
	 */
	private int page =1;
	/**
	 * Boxed flag set from the reply's isendpage; while it is true, replies add no rows and page
	 * stops advancing.
	 */
	private Boolean is_last_page = false;
	/**
	 * Position of the last tapped row, used as the index into data_list for the card to open.
	 */
	private int currposition = 0;
	private final static int LOAD_DATA_FINISH = 10;
	private final static int REFRESH_DATA_FINISH = 11;
	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there and
	 * may touch the list view even though the messages are sent from the loadData worker.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A finished refresh needs no view work; the message is only consumed.
			case REFRESH_DATA_FINISH:
				break;
			case LOAD_DATA_FINISH: // 上拉加载数据结束
				recentListview.onLoadMoreComplete();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_businscard);
		// Used only to read the stored user; screens are started from the activity itself.
		context = getApplicationContext();
		// Read once here; loadVisits puts its uid into every request.
		userinfo = Utils.getUserinfoFromSP(context);
		initView();
	}

	private void initView(){
		backbtn = (Button) findViewById(R.id.back_btn);
		add_btn = (Button) findViewById(R.id.add_btn);
		recentListview = (NoHeadListView) findViewById(R.id.recent_listview);
		// The list is created once and handed to the adapter by reference, so the clear and addAll
		// calls in visitjsonMsgParse show in the list after notifyDataSetChanged.
		if (data_list == null) {
			data_list = new ArrayList<CardInfo>();
		}
		adapter = new myListAdapter(MyBusinessCardActivity.this,data_list);
		recentListview.setAdapter(adapter);
		recentListview.setAdapter(adapter);
		recentListview.setOnLoadListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Load-more asks for the current page, which visitjsonMsgParse has already moved
				// past the last page it accepted.
				loadData(1);
			}
		});
		recentListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores taps while the list is empty; position is used as a data_list index as
				// it stands.
				if (data_list.size() > 0) {
					currposition = position;
					Log.d("ZZZ", "currposition: " + currposition);
					Intent personcard = new Intent(MyBusinessCardActivity.this, PersonCardActivity.class);
					personcard.putExtra("Pid", data_list.get(currposition).uid);
					startActivity(personcard);
				}
			}
		});
		
		backbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Returning from the search screen runs onResume, which reloads the list from page 1.
		add_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent searchcard = new Intent(MyBusinessCardActivity.this,CardSearchActivity.class);
				startActivity(searchcard);
			}
		});
	}
	
	/**
	 * Runs on a new thread. Type 0 resets to page 1 and requests again; the first page's reply
	 * replaces the list. Type 1 requests the current page. Any other type sends no request and no
	 * message. The finish message goes out about one second after the request is enqueued, not
	 * after the response arrives.
	 */
	public void loadData(final int type) {
		Thread loadDataThread = new Thread() {
			public void run() {
				switch (type) {
				case 0: // 刷新或者第一次加载
					page = 1;
					is_last_page = false;
					loadVisits();
					break;
				case 1: // 加载更多
					loadVisits();
					break;
				}
				// The sleep only delays the finish message; loadVisits returns once the call is
				// enqueued, so the reply may arrive before or after the message.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (type == 0) {
					Message msg = handler.obtainMessage(REFRESH_DATA_FINISH);
					handler.sendMessage(msg);
				} else if(type == 1) {
					Message msg = handler.obtainMessage(LOAD_DATA_FINISH);
					handler.sendMessage(msg);
				}
			}
		};
		loadDataThread.start();
	}
	
	
	/**
	 * Reads page when the request is built. The page is advanced only in visitjsonMsgParse, so two
	 * calls before a response both ask for the same page; a reply that comes after page has moved
	 * on from the one it asked for is dropped.
	 */
	public void loadVisits() {
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			// 在后台线程调用，提示需切回主线程显示
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MyBusinessCardActivity.this,
							getResources().getString(R.string.net_not_ailable),
							Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		FormBody formbody = null;
		try {
			// All three fields pass through Des3.encode; if encoding throws, the stack trace is
			// printed and formbody stays null.
			formbody = new FormBody.Builder()
					.add("uid", Des3.encode(userinfo.uid))
					.add("token", Des3.encode(""))
					.add("page", Des3.encode(""+page))
					.build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Snapshot of page for the callback to compare against. For example, page 2 is requested,
		// a refresh then resets page to 1, and when the page-2 reply arrives 2 != 1, so it is not
		// parsed.
		final int requested = page;
		StringParser stringparser = new StringParser();
		Request request = new Request.Builder()
		.url(NetConstant.SERVER_HOST_MYATTENS)
		.post(formbody)
		.build();
		OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new Callback<String>(stringparser) {
			public void onResponse(final String obj) {
				Log.d("HttpLog", obj);
				if (requested == page) {
					visitjsonMsgParse(obj);
				}
			}
		});
	}
	
	/**
	 * 关注名片列表解析
	 * 
	 * @param json
	 */
	@SuppressLint("InlinedApi")
	public void visitjsonMsgParse(String json) {
		// A body that parses to null ends the method with no change and no toast.
		JSONObject response = JSONObject.parseObject(json);
		if (response == null)
			return;
		int code = response.getIntValue("code");
		String msg = response.getString("msg");
		String jData = response.getString("data");
		// Only code 10000 counts as success; any other code shows the server's msg as a toast and
		// leaves the list and page unchanged.
		if (code == 10000) {
			JSONObject wrappedData = JSONObject.parseObject(jData);
			// The cards sit under data.atten, while the end flag is data.isendpage.
			String jdata = wrappedData.getString("atten");
			List<CardInfo> listdata = JSON.parseArray(jdata, CardInfo.class);
			// Once the last page has been seen, replies add nothing until loadData(0) clears
			// is_last_page.
			if (!is_last_page) {
				if (page == 1) {
					// A first-page reply replaces the list instead of appending to it.
					data_list.clear();
				}
				if (listdata != null) {
					data_list.addAll(listdata);
				}
				adapter.notifyDataSetChanged();
			}
			// For example, a page-1 reply with isendpage false replaces the list and sets page to
			// 2; a page-2 reply with isendpage true appends its rows and leaves page at 2, so
			// later load-more calls ask for page 2 again and change nothing.
			is_last_page = wrappedData.getBoolean("isendpage");
			if (!is_last_page) {
				page += 1;
			}
		} else {
			Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Every resume, including the first one after onCreate, reloads the list from page 1.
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
	 * Binds each CardInfo in the shared data_list to an attens_item row and keeps each row's child
	 * views in a ViewHolder tag for reuse.
	 */
	class myListAdapter extends BaseAdapter{
		public Context context;
		private LayoutInflater mInflater;
		private List<CardInfo> datalist;
		public myListAdapter(Context context,List<CardInfo> mylist){
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
			this.datalist = mylist;
		}
		@Override
		public int getCount() {
			return datalist.size();
		}
		@Override
		public Object getItem(int position) {
			// Items are not exposed through the adapter; the activity's click handler reads
			// data_list by position instead.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder=new ViewHolder();  
				convertView = mInflater.inflate(R.layout.attens_item, parent,false);
				holder.img = (CircleImageView) convertView.findViewById(R.id.imgiv);
				holder.nametv =(TextView) convertView.findViewById(R.id.name);
				holder.text_tv =(TextView) convertView.findViewById(R.id.text_tv);
				holder.hasupdate =(TextView) convertView.findViewById(R.id.hasupdate);
				holder.hasupdate.setVisibility(View.GONE);
				convertView.setTag(holder);  
			}else{
				holder=(ViewHolder)convertView.getTag(); 
				holder.hasupdate.setVisibility(View.GONE);
				// A recycled row may still be loading the head image of its old card, so that load
				// is cancelled and the default head is set before the new card is bound.
				Picasso.with(context).cancelRequest(holder.img);
				holder.img.setImageResource(R.drawable.default_user_head);
			}
			final CardInfo cainfo = datalist.get(position);
			holder.nametv.setText(""+cainfo.name);
			// company and position are joined with no separator between them.
			holder.text_tv.setText(cainfo.company+cainfo.position);
			
			// The update badge is hidden only when lastupdate is exactly "0"; null or any other
			// value shows it.
			if (cainfo.lastupdate != null && cainfo.lastupdate.equals("0")) {
				holder.hasupdate.setVisibility(View.GONE);
			} else {
				holder.hasupdate.setVisibility(View.VISIBLE);
			}
			
			// An empty URL starts no load, so a recycled row keeps the default head that was set
			// above.
			if(!TextUtils.isEmpty(cainfo.headimgurl)){
				Picasso.with(context)
				  .load(cainfo.headimgurl)
				  .placeholder(R.drawable.default_user_head)
				  .error(R.drawable.default_user_head)
				  .into(holder.img);
			}
			holder.img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent personcard = new Intent(context, PersonCardActivity.class);
					// startActivity here is the enclosing activity's method; the intent is built
					// on the adapter's context and also carries the new-task flag.
					personcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
					personcard.putExtra("Pid", cainfo.uid);
					startActivity(personcard);
				}
			});
			return convertView;
		}
		
		public final class ViewHolder {  
			CircleImageView img;
			TextView nametv,text_tv,hasupdate;  
	    } 
	}
}

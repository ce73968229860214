/*
 * Shows the user's point balance and a paged grid of goods that can be exchanged for points.
 * onResume and a pulled header both reset page, is_last_page and data_list before calling
 * loadShops, and a pulled footer calls loadShops for the current page; both pulls act one second
 * later through postDelayed. loadShops posts the encoded uid, token and page. Its reply reaches
 * shopjsonMsgParse only if page still matches, and shopjsonMsgParse then sets the balance, appends
 * goods to the list the adapter shares and moves page forward until the reply marks the last page.
 * A cell's exchange button opens the address screen only when the balance covers that goods'
 * credit.
 */
package com.mivitec.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.beans.Goods;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.customview.PullToRefreshView;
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

public class MyIntegralActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	public Context context;
	private Button backbtn;
	private GridView mGridView;
	private MyAdapter adapter;
	private TextView title_tv;
	private LinearLayout jifen_lay, exchange_lay;
	private LayoutInflater inflater;
	private PullToRefreshView mPullToRefreshView;
	private UserInfo userinfo;
	/**
	 * Created with the field so the adapter built in onCreate can share it; what is cleared from
	 * and added to this list is what the grid shows after notifyDataSetChanged.
	 */
	private List<Goods> data_list = new ArrayList<Goods>();
	private int page = 1;
	/**
	 * Set from the reply's is_last_page; while it is true, replies add no goods and page stops
	 * advancing.
	 */
	private Boolean is_last_page = false;
	/**
	 * Point balance from the last successful reply, starting at 0; the exchange buttons compare
	 * against it.
	 */
	private int creadits = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_integral);
		context = getApplicationContext();
		// Read again in onResume, so a change to the stored user is picked up when the screen
		// comes back.
		userinfo = Utils.getUserinfoFromSP(this);
		backbtn = (Button) findViewById(R.id.back_btn);
		title_tv = (TextView) findViewById(R.id.title_tv);
		jifen_lay = (LinearLayout) findViewById(R.id.jifen_lay);
		exchange_lay = (LinearLayout) findViewById(R.id.exchange_lay);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mGridView = (GridView) findViewById(R.id.gridview);
		// The application context is used by the adapter to inflate cells and load images.
		adapter = new MyAdapter(context, data_list);
		mGridView.setAdapter(adapter);

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		backbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		jifen_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent recordsactivity = new Intent(MyIntegralActivity.this,
						RecordsActivity.class);
				// Both panels open the same records screen and differ only in Code: 0 for this
				// one, 1 for the exchange panel.
				recordsactivity.putExtra("Code", 0);
				startActivity(recordsactivity);
			}
		});
		exchange_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent recordsactivity = new Intent(MyIntegralActivity.this,
						RecordsActivity.class);
				recordsactivity.putExtra("Code", 1);
				startActivity(recordsactivity);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		userinfo = Utils.getUserinfoFromSP(this);
		MobclickAgent.onResume(this);
		// The list is emptied before the request because shopjsonMsgParse only appends; without
		// the clear, each return to the screen would add page 1 again.
		page = 1;
		is_last_page = false;
		data_list.clear();
		adapter.notifyDataSetChanged();
		loadShops();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After one second loadShops asks for the current page; the footer is marked complete as
		// soon as the call is enqueued or the offline check returns, not when the reply arrives.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadShops();
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Applies the same reset as onResume after one second; the header is also marked complete
		// before any reply comes back.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				page = 1;
				is_last_page = false;
				data_list.clear();
				adapter.notifyDataSetChanged();
				loadShops();
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);

	}

	/**
	 * Called on the main thread, so the offline toast can be shown directly. A reply that comes
	 * after page has moved on from the one it asked for is dropped.
	 */
	public void loadShops() {
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			Toast.makeText(this,
					getResources().getString(R.string.net_not_ailable),
					Toast.LENGTH_SHORT).show();
			return;
		}
		FormBody formbody = null;
		try {
			// If Des3.encode throws, the stack trace is printed and formbody stays null.
			formbody = new FormBody.Builder()
					.add("uid", Des3.encode(userinfo.uid))
					.add("token", Des3.encode(""))
					.add("page", Des3.encode("" + page)).build();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// For example, page 3 is requested and a header refresh resets page to 1 before the reply;
		// 3 != 1, so the old goods are not appended to the fresh list.
		final int requested = page;
		StringParser stringparser = new StringParser();
		Request request = new Request.Builder()
				.url(NetConstant.SERVER_HOST_SHOPSINDEX)
				.post(formbody).build();
		OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(
				new Callback<String>(stringparser) {
					public void onResponse(final String obj) {
						Log.d("HttpLog", obj);
						if (requested == page) {
							shopjsonMsgParse(obj);
						}
					}
				});

	}

	/**
	 * 积分商品列表解析
	 * 
	 * @param json
	 */
	@SuppressLint("InlinedApi")
	public void shopjsonMsgParse(String json) {
		JSONObject response = JSONObject.parseObject(json);
		if (response == null)
			return;
		int code = response.getIntValue("code");
		String msg = response.getString("msg");
		String jsondata = response.getString("data");
		if (code == 10000) {
			// The balance sits at the top level of the reply, beside code and data, and the title
			// is rewritten with it on each successful reply.
			creadits = response.getIntValue("creadits");
			title_tv.setText("我的积分" + creadits);
			// Here data is parsed directly as the goods array.
			List<Goods> listdata = JSON.parseArray(jsondata, Goods.class);

			// Once the last page has been seen, replies add nothing until onResume or a header
			// refresh clears is_last_page.
			if (!is_last_page) {
				if (listdata != null) {
					data_list.addAll(listdata);
					adapter.notifyDataSetChanged();
				}

			}
			// For example, a page-1 reply with is_last_page false appends its goods and sets page
			// to 2; a page-2 reply with it true appends and leaves page at 2, so later footer
			// pulls ask for page 2 and add nothing.
			is_last_page = response.getBoolean("is_last_page");
			if (!is_last_page) {
				page += 1;
			}
		} else {
			// Any code other than 10000 shows the msg and leaves the balance, list and page
			// unchanged.
			Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Binds each Goods in the shared data_list to a goods_grid_item cell and keeps each cell's
	 * child views in a ViewHolder tag for reuse.
	 */
	private class MyAdapter extends BaseAdapter {
		public Context context;
		private LayoutInflater mInflater;
		private List<Goods> mlist;

		public MyAdapter(Context context, List<Goods> mlist) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
			this.mlist = mlist;
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.goods_grid_item,
						parent, false);
				holder.cover_iv = (ImageView) convertView
						.findViewById(R.id.cover_iv);
				holder.jifen_tv = (TextView) convertView
						.findViewById(R.id.jifen_tv);
				holder.title_tv = (TextView) convertView
						.findViewById(R.id.title_tv);
				holder.count_tv = (TextView) convertView
						.findViewById(R.id.count_tv);
				holder.exchange_btn = (Button) convertView
						.findViewById(R.id.exchange_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// Recycled cells have their texts cleared and their cover set back to the default,
				// with a cover still loading for the goods they showed before cancelled.
				holder.jifen_tv.setText("");
				holder.title_tv.setText("");
				holder.count_tv.setText("");
				Picasso.with(context).cancelRequest(holder.cover_iv);
				holder.cover_iv.setImageResource(R.drawable.bg_img);
			}
			final Goods mgood = mlist.get(position);
			// Each value is turned into text by concatenation, so a null field shows as the text
			// null.
			holder.jifen_tv.setText(""+mgood.credit);
			holder.title_tv.setText(""+mgood.title);
			holder.count_tv.setText(""+mgood.num);
			
			// An empty URL starts no load, so a recycled cell keeps the bg_img default that was
			// set above.
			if (!TextUtils.isEmpty(mgood.picture_url)) {
				Picasso.with(context).load(mgood.picture_url)
						.placeholder(R.drawable.bg_img).error(R.drawable.bg_img)
						.into(holder.cover_iv);
			}
			holder.exchange_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap does nothing when credit is empty. Otherwise, with a balance of 500, a
					// credit of "300" opens the address screen and a credit of "800" shows the
					// shortage toast.
					if (!TextUtils.isEmpty(mgood.credit)) {
						if (creadits >= Integer.parseInt(mgood.credit)) {
							Intent intent = new Intent();
							intent.setClass(MyIntegralActivity.this,
									AddressActivity.class);
							Bundle bundle = new Bundle();
							// The goods id of the item this cell shows is passed to the
							// address screen under the key shop_id.
							bundle.putString("shop_id",
									mgood.shop_id);
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							Toast.makeText(MyIntegralActivity.this, "积分不足", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			return convertView;
		}

		public final class ViewHolder {
			ImageView cover_iv;
			TextView title_tv, jifen_tv, count_tv;
			Button exchange_btn;
		}
	}
}

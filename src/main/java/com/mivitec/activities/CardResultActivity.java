/*
 * Shows the cards matching a keyword passed from the search screen and lets the user follow or
 * unfollow each person. Every onResume calls searchCardList, which posts the keyword together with
 * the user's uid. infojsonMsgParse then refills result_list in place and notifies the adapter,
 * which draws from that same list. The follow buttons call doAttent with the row position, and
 * attenjsonMsgParse updates that card's is_attention flag before a full refresh. Tapping a row or
 * its head image opens PersonCardActivity with the card's uid under "Pid".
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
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
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

public class CardResultActivity extends Activity {

	private Context context;
	/**
	 * Read once in onCreate from the stored user data. Every request sends its uid, so a saved
	 * user is expected before this screen opens.
	 */
	private UserInfo userinfo;
	
	private ListView contentlistView;

	private Button back_btn;
	
	/**
	 * Holds the same list object as result_list, so updates must change that list in place rather
	 * than assign a new one.
	 */
	public myListAdapter infoadapter;

	public String KeyWord;
	
	private List<CardInfo> result_list = new ArrayList<CardInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		userinfo = Utils.getUserinfoFromSP(context);
		setContentView(R.layout.act_cardresult);
		KeyWord = this.getIntent().getStringExtra("KeyWord");
		initView();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Searching here covers the first load after onCreate. It also refreshes the follow states
		// whenever the user comes back, for example from PersonCardActivity.
		searchCardList(KeyWord);
		MobclickAgent.onResume(this);
	}

	public void initView() {
		back_btn = (Button) findViewById(R.id.back_btn);
		contentlistView = (ListView) findViewById(R.id.result_listview);
		infoadapter = new myListAdapter(CardResultActivity.this, result_list);
		contentlistView.setAdapter(infoadapter);
		contentlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, final View view,
					final int mposition, long id) {
				// The row position indexes result_list directly, which matches because the adapter
				// draws its rows from that same list.
				if (result_list.size() > 0) {
					final int position = mposition;
					Log.d("ZZZ", "mposition: " + position);
					Intent intent = new Intent();
					intent.setClass(CardResultActivity.this,PersonCardActivity.class);

					Bundle b = new Bundle();
					// PersonCardActivity receives the card's uid under the key "Pid".
					b.putString("Pid", result_list.get(position).uid);

					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});
		

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CardResultActivity.this.finish();
			}
		});

	}



	// 测试删除更新界面部分数据 adapter不精灵部分
	public void updateView(final int position) {
		// 得到第一个可显示控件的位置，
		int visiblePosition = contentlistView.getFirstVisiblePosition();
		// 只有当要更新的view在可见的位置时才更新，不可见时，跳过不更新
		if (position - visiblePosition >= 0) {
			// 得到要更新的item的view
			View view = contentlistView.getChildAt(position - visiblePosition);
			// 调用adapter更新界面
			myListAdapter.ViewHolder viewHolder = (myListAdapter.ViewHolder) view.getTag();
			// Redraws one row in place without notifying the adapter. The child index is the list
			// position minus the first visible position: with position 7 and first visible
			// position 5, the row is child 2. The holder's views are looked up again and bound the
			// same way getView binds them.
			viewHolder.img = (CircleImageView) view.findViewById(R.id.imgiv);
			viewHolder.nametv = (TextView) view.findViewById(R.id.name);
			viewHolder.attenbtn = (Button) view.findViewById(R.id.attent_btn);
			viewHolder.attent_cancle_btn = (Button) view.findViewById(R.id.attent_cancle_btn);
			viewHolder.commpany_tv = (TextView) view.findViewById(R.id.commpany_tv);
			
			viewHolder.attenbtn.setVisibility(View.GONE);
			viewHolder.attent_cancle_btn.setVisibility(View.GONE);
			final CardInfo pcard = result_list.get(position);
			viewHolder.nametv.setText(""+pcard.name);
			viewHolder.commpany_tv.setText(""+pcard.company+" "+pcard.position);
			// An is_attention of "0" shows the follow button; any other value shows the cancel
			// button. The field must be non-null, because equals is called on it.
			if(pcard.is_attention.equals("0")){
				viewHolder.attenbtn.setVisibility(View.VISIBLE);
				viewHolder.attent_cancle_btn.setVisibility(View.GONE);
			}else{
				viewHolder.attenbtn.setVisibility(View.GONE);
				viewHolder.attent_cancle_btn.setVisibility(View.VISIBLE);
			}


			if (!TextUtils.isEmpty(pcard.headimgurl)) {
				Picasso.with(context).load(pcard.headimgurl)
						.placeholder(R.drawable.default_user_head)
						.error(R.drawable.default_user_head)
						.into(viewHolder.img);
			}
			
			viewHolder.img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,PersonCardActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("Pid", pcard.uid);
					startActivity(intent);
					
				}
			});
			
			
			viewHolder.attenbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(!TextUtils.isEmpty(pcard.uid)){
						// Follow sends type "1" and cancel sends "0"; the position is passed so
						// the reply updates this row's card.
						doAttent("1", pcard.uid,  position);	
					}
				}
			});
			viewHolder.attent_cancle_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(!TextUtils.isEmpty(pcard.uid)){
						doAttent("0", pcard.uid,  position);	
					}
				}
			});

		}
	}
	
	/*
	 * 关注人
	 */
	public void doAttent(final String type,String auid, final int position) {
		// Posts a follow or unfollow request for auid with Des3-encoded fields and an empty token.
		// Without a network it only shows a toast.
		if (!CLNetCheckUtil.isNetworkAvailable(CardResultActivity.this)) {
			Toast.makeText(CardResultActivity.this,
					getResources().getString(R.string.net_not_ailable),
					Toast.LENGTH_SHORT).show();
			return;
		}
		FormBody.Builder builder = null;
		FormBody body = null;
		try {
			// uid is the signed-in user and auid the person to follow or unfollow; all four values
			// are Des3-encoded before being added.
			builder = new FormBody.Builder()
					.add("uid", Des3.encode(userinfo.uid))
					.add("token", Des3.encode(""))
					.add("auid", Des3.encode(auid))
					.add("type", Des3.encode(type));
			body = builder.build();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		StringParser parser = new StringParser();
		Request request = new Request.Builder()
				.url(NetConstant.SERVER_HOST_DOATTENTION).post(body).build();
		com.mivitec.http.Callback<String> responseCallback = new com.mivitec.http.Callback<String>(
				parser) {


			@Override
			public void onResponse(String response) {
				Log.d("HttpLog", response);
				// type and position are captured when the button is clicked, so the reply is
				// applied to the card and the state that were requested.
				attenjsonMsgParse(response, position, type);// 解析获取的json数据msg
			}

		};
		OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(responseCallback);

	}
	

	/*
	 * 关注人解析
	 */
	@SuppressLint("InlinedApi")
	public void attenjsonMsgParse(String response, int position, String type) {
		// A body that is not a JSON object is ignored. On code 10000 the card at position gets its
		// is_attention set from type; any other code shows msg as a toast.
		JSONObject jsonmsg = JSONObject.parseObject(response);
		if (null == jsonmsg) {
			return;
		}
		int code = jsonmsg.getIntValue("code");
		String msg = jsonmsg.getString("msg");
		String result = jsonmsg.getString("data");

		if (code == 10000) {
			String str = "";
			// The local flag is set from the request type, so a repeated request leaves it as the
			// server recorded it.
			if(type.equals("1")){
				str = "1";
			}else {
				str = "0";
			}
			result_list.get(position).is_attention = str;
			// A full refresh redraws every row, so the row shows the button for its new state.
			infoadapter.notifyDataSetChanged();
		} else {
			Toast.makeText(CardResultActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
		}

	}

	/*
	 * keyword:"关键词"
	 */
	public void searchCardList(String keyword) {
		// Offline, only a toast is shown. Otherwise the user's uid, an empty token and the keyword
		// are Des3-encoded and posted to NetConstant.SERVER_HOST_CARDSEARCH, and infojsonMsgParse
		// handles the reply.
		if (!CLNetCheckUtil.isNetworkAvailable(CardResultActivity.this)) {
			Toast.makeText(CardResultActivity.this,
					getResources().getString(R.string.net_not_ailable),
					Toast.LENGTH_SHORT).show();
			return;
		}
		FormBody.Builder builder = null;
		FormBody body = null;
		try {
			builder = new FormBody.Builder()
					.add("uid", Des3.encode(userinfo.uid))
					.add("token", Des3.encode(""))
					.add("keyword", Des3.encode(keyword));
			body = builder.build();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		StringParser parser = new StringParser();
		Request request = new Request.Builder()
				.url(NetConstant.SERVER_HOST_CARDSEARCH).post(body).build();
		com.mivitec.http.Callback<String> responseCallback = new com.mivitec.http.Callback<String>(
				parser) {

			@Override
			public void onResponse(String response) {
				Log.d("HttpLog", response);
				infojsonMsgParse(response);// 解析获取的json数据msg
			}

		};
		OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(responseCallback);

	}

	/*
	 * 名片搜索解析
	 */

	@SuppressLint("InlinedApi")
	public void infojsonMsgParse(String response) {
		// data is parsed as an array of CardInfo. When parseArray returns null, for instance when
		// data is missing, the previous results stay on screen, while an empty array clears the
		// list. Any code other than 10000 shows msg as a toast.
		JSONObject jsonmsg = JSONObject.parseObject(response);
		if (null == jsonmsg) {
			return;
		}
		int code = jsonmsg.getIntValue("code");
		String msg = jsonmsg.getString("msg");
		String result = jsonmsg.getString("data");

		if (code == 10000) {
			List<CardInfo> infolist = JSON
					.parseArray(result, CardInfo.class);
			if (infolist != null) {
				// Clearing and refilling keeps the list object the adapter holds, so
				// notifyDataSetChanged sees the new cards.
				result_list.clear();
				result_list.addAll(infolist);
				infoadapter.notifyDataSetChanged();
			}

		} else {
			Toast.makeText(CardResultActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Draws each card from datalist, which is result_list itself. getItem and getItemId return
	 * fixed values, so callers use the position to index result_list instead.
	 */
	class myListAdapter extends BaseAdapter {
		public Context context;
		private LayoutInflater mInflater;
		private List<CardInfo> datalist;

		public myListAdapter(Context context, List<CardInfo> datalist) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			this.datalist = datalist;
		}

		public int getCount() {
			return datalist.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a row and caches its views in a ViewHolder stored as the row's tag, or reuses
		 * the holder of a recycled row. Every call then rebinds the text, button visibility, head
		 * image and all three click listeners, so each listener captures this row's card and
		 * position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.card_result_item, parent,false);
				holder.img = (CircleImageView) convertView
						.findViewById(R.id.imgiv);
				holder.nametv = (TextView) convertView.findViewById(R.id.name);
				holder.attenbtn = (Button) convertView.findViewById(R.id.attent_btn);
				holder.attent_cancle_btn = (Button) convertView.findViewById(R.id.attent_cancle_btn);
				holder.commpany_tv = (TextView) convertView.findViewById(R.id.commpany_tv);
				
				holder.attenbtn.setVisibility(View.GONE);
				holder.attent_cancle_btn.setVisibility(View.GONE);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// Recycled rows are reset too, so a row never keeps the button state or the head
				// image of the card it showed before, nor a head still loading for it.
				holder.attenbtn.setVisibility(View.GONE);
				holder.attent_cancle_btn.setVisibility(View.GONE);
				Picasso.with(context).cancelRequest(holder.img);
				holder.img.setImageResource(R.drawable.default_user_head);
			}

			final CardInfo pcard = datalist.get(position);

			holder.nametv.setText(""+pcard.name);
			// Company and position are joined by a space: company "Sales Dept" with position
			// "Manager" shows "Sales Dept Manager". A null field prints as "null".
			holder.commpany_tv.setText(""+pcard.company+" "+pcard.position);
			if(pcard.is_attention.equals("0")){
				holder.attenbtn.setVisibility(View.VISIBLE);
				holder.attent_cancle_btn.setVisibility(View.GONE);
			}else{
				holder.attenbtn.setVisibility(View.GONE);
				holder.attent_cancle_btn.setVisibility(View.VISIBLE);
			}


			if (!TextUtils.isEmpty(pcard.headimgurl)) {
				Picasso.with(context).load(pcard.headimgurl)
						.placeholder(R.drawable.default_user_head)
						.error(R.drawable.default_user_head)
						.into(holder.img);
			}
			
			
			holder.img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// startActivity belongs to the enclosing activity, because the adapter is an
					// inner class; context only supplies the package for the target component.
					Intent intent = new Intent(context,PersonCardActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("Pid", pcard.uid);
					startActivity(intent);
					
				}
			});
			
			holder.attenbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(!TextUtils.isEmpty(pcard.uid)){
						doAttent("1", pcard.uid,  position);	
					}
				}
			});
			holder.attent_cancle_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(!TextUtils.isEmpty(pcard.uid)){
						doAttent("0", pcard.uid,  position);	
					}
				}
			});

			return convertView;
		}

		/**
		 * Caches a row's views so that recycled rows skip findViewById; updateView reads the
		 * holder through the same tag.
		 */
		public final class ViewHolder {
			CircleImageView img;
			TextView nametv;
			Button attenbtn;
			Button attent_cancle_btn;
			TextView commpany_tv;
		}
	}

}

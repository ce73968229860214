/*
 * Shows another user's profile card, identified by the "Pid" intent extra, and lets the viewer
 * follow or unfollow that user. onCreate builds the views with empty work and education lists,
 * then posts an encoded form to load the card. When the logged-in viewer is not the card's owner,
 * it also posts a visit record. Each request's JSON reply goes to a matching parse method, which
 * fills the views or shows the server's msg. The follow button relies on currcardinfo.isattens,
 * which stays null until the card reply has been parsed, so follow actions wait for the card to
 * load.
 */
package com.mivitec.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.adapter.EduAdapter;
import com.mivitec.adapter.JobsAdapter;
import com.mivitec.beans.CardInfo;
import com.mivitec.beans.Education;
import com.mivitec.beans.UserInfo;
import com.mivitec.beans.Work;
import com.mivitec.common.NetConstant;
import com.mivitec.customview.CircleImageView;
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

//个人名片页面
public class PersonCardActivity extends Activity {


	private LayoutInflater imginflater;
	private TextView attent_btn;
	private Button backbtn, share_btn;
	private EduAdapter eduadapter;
	private JobsAdapter jobsAdapter;
	private ListView joblistview, edulistview;
	private ScrollView mscrollview;
	private CircleImageView uhead;
	private TextView ucity;
	private TextView ujob;
	private TextView uname;
	private Context context;
	/**
	 * Starts empty so the follow click handler can check isattens for null. relultjsonMsgParse
	 * replaces the whole object, and attenjsonMsgParse flips isattens in place.
	 */
	private CardInfo currcardinfo = new CardInfo();
	private UserInfo userinfo;
	/**
	 * These lists are the same instances handed to the adapters in initView, so they are refilled
	 * in place rather than reassigned.
	 */
	public List<Work> workslist = new ArrayList<Work>();
	public List<Education> edulist = new ArrayList<Education>();
	private String pid;
	private SharedPreferences usersp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_personcard);
		// The application context feeds the preferences, the adapters and Picasso. The Activity
		// itself (this) is still used for toasts and the network check.
		this.context = getApplicationContext();
		userinfo = Utils.getUserinfoFromSP(context);
		usersp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		pid = getIntent().getStringExtra("Pid");
		initView();
		// Without a Pid nothing is requested and the card stays blank. A visit is recorded only
		// for a logged-in viewer looking at someone else's card.
		if (pid != null) {
			loadCardInfo(pid);
			if (islogin() && !pid.equals(userinfo.uid)) {
				addVisit(pid);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public Boolean islogin() {
		// Reads the "islogin" flag from the "UserInfo" preferences and treats a missing flag as
		// logged out.
		if (usersp.getBoolean("islogin", false)) {
			return true;
		} else {
			return false;
		}
	}

	private void initView() {
		mscrollview = (ScrollView) findViewById(R.id.mscrollview);
		joblistview = (ListView) findViewById(R.id.joblistview);
		edulistview = (ListView) findViewById(R.id.edulistview);
		backbtn = (Button) findViewById(R.id.back_btn);
		share_btn = (Button) findViewById(R.id.share_btn);
		attent_btn = (TextView) findViewById(R.id.attent_btn);
		uname = (TextView) findViewById(R.id.uname);
		ujob = (TextView) findViewById(R.id.ujob);
		ucity = (TextView) findViewById(R.id.ucity);
		uhead = (CircleImageView) findViewById(R.id.uhead);

		// The adapters start with empty lists, so this first height pass sizes both lists to their
		// empty state. Heights are measured again after the card data arrives.
		jobsAdapter = new JobsAdapter(context, handler, workslist, false);
		joblistview.setAdapter(jobsAdapter);
		joblistview.setFocusable(false);
		setListViewHeightBasedOnChildren(joblistview);
		eduadapter = new EduAdapter(context, edulist);
		edulistview.setAdapter(eduadapter);
		edulistview.setFocusable(false);
		setListViewHeightBasedOnChildren(edulistview);
		// Keeps the outer ScrollView at the top, since the lists sit inside it.
		mscrollview.smoothScrollTo(0, 0);
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PersonCardActivity.this.finish();
			}
		});

		share_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		attent_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currcardinfo.isattens == null) {
					return; // 名片未加载完成
				}
				doAttent(currcardinfo.isattens, pid);
				// Disabling the button before re-enabling it after 2000 ms keeps a quick double
				// tap from sending two opposite toggles.
				attent_btn.setClickable(false);

				// 2秒内防止重复点击
				new Handler().postDelayed(new Runnable() {
					public void run() {

						attent_btn.setClickable(true);
					}
				}, 2000);
			}
		});
	}
	/**
	 * 根据pid加载名片信息
	 * @param pid
	 */
	public void loadCardInfo(String pid) {
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return;
		}
		//配置表单body
		FormBody body;
		try {
			// The viewer's uid and the viewed vuid are each passed through Des3.encode with type
			// "0". If encoding throws, the method returns and no request is sent.
			body = new FormBody.Builder().add("uid", Des3.encode(userinfo.uid)).add("vuid", Des3.encode(pid)).add("token", Des3.encode("")).add("type", Des3.encode("0")).build();
		} catch (Exception e) {
			body = null;
			e.printStackTrace();
			return;
		}
		StringParser parser = new StringParser();

		//http post请求
		Request request = new Request.Builder().url(NetConstant.SERVER_HOST_PERSONSVISITMESOTHER).post(body).build();//建造一个请求，这里是配置url和调用post方法
		// The reply string goes to relultjsonMsgParse, which decides between filling the views and
		// showing msg.
		OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new Callback<String>(parser) {//返回结果回调，返回结果是需要经过parser解析的
			@Override
			public void onResponse(String result) {
				Log.d("HttpLog", result);
				relultjsonMsgParse(result);
			}

		});

	}
	@SuppressLint("InlinedApi")
	public void relultjsonMsgParse(String result) {
		JSONObject obj = JSONObject.parseObject(result);
		if (obj == null) {
			return;
		}
		int code = obj.getIntValue("code");
		String msg = obj.getString("msg");
		String data = obj.getString("data");
		// Only code 10000 fills the card. Any other code leaves the views as they are and shows
		// the server's msg.
		if (code == 10000) {
			currcardinfo = JSON.parseObject(data, CardInfo.class);
			uname.setText("" + currcardinfo.name);
			ujob.setText(currcardinfo.company + "  " + currcardinfo.position);
			ucity.setText("" + currcardinfo.city);
			// An isattens of "0" means the viewer is not yet following, so the button offers 关注.
			// Any other value offers 取消关注.
			if (currcardinfo.isattens.equals("0")) {
				attent_btn.setText("关注");
			} else {
				attent_btn.setText("取消关注");
			}
			if (!TextUtils.isEmpty(currcardinfo.headimgurl)) {
				Picasso.with(context).load(currcardinfo.headimgurl).placeholder(R.drawable.default_user_head).error(R.drawable.default_user_head).into(uhead);
			}
			if (currcardinfo.works != null) {
				// Refilling the existing list lets the adapter see the new rows. The height is
				// then remeasured, because the ListView's height was fixed earlier.
				workslist.clear();
				workslist.addAll(currcardinfo.works);
				jobsAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(joblistview);
			}
			if (currcardinfo.educations != null) {
				edulist.clear();
				edulist.addAll(currcardinfo.educations);
				eduadapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(edulistview);
			}
		} else {
			Toast.makeText(PersonCardActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 关注或取消关注
	 * 
	 * @param doType
	 *            当前的关注状态，"0"时发送关注，否则发送取消关注
	 * @param auid
	 *            对方用户id
	 */
	public void doAttent(String doType, String auid) {
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return;
		}
		String type = "0";
		// Sends the opposite of the current state. For example, a doType of "0" (not following)
		// sends type "1", and a doType of "1" sends type "0".
		if (doType.equals("0")) {
			type = "1";
		} else {
			type = "0";
		}

		FormBody body;

		try {
			body = new FormBody.Builder().add("uid", Des3.encode(userinfo.uid)).add("token", Des3.encode("")).add("auid", Des3.encode(auid)).add("type", Des3.encode(type)).build();
		} catch (Exception e) {
			body = null;
			e.printStackTrace();
			return;
		}
		StringParser parser = new StringParser();

		//http post请求
		Request request = new Request.Builder().url(NetConstant.SERVER_HOST_DOATTENTION).post(body).build();//建造一个请求，这里是配置url和调用post方法
		OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new Callback<String>(parser) {//返回结果回调，返回结果是需要经过parser解析的
			@Override
			public void onResponse(String result) {
				Log.d("HttpLog", result);

				attenjsonMsgParse(result);

			}
		});

	}
	@SuppressLint("InlinedApi")
	public void attenjsonMsgParse(String result) {
		JSONObject obj = JSONObject.parseObject(result);
		if (obj == null) {
			return;
		}
		int code = obj.getIntValue("code");
		String msg = obj.getString("msg");
		String data = obj.getString("data");
		if (code == 10000) {
			// Flips the local state only after a 10000 reply. For example, "1" becomes "0" and the
			// label becomes 关注, and any other value becomes "1" with the label 取消关注.
			if (currcardinfo.isattens.equals("1")) {
				attent_btn.setText("关注");
				currcardinfo.isattens = "0";
			} else {
				attent_btn.setText("取消关注");
				currcardinfo.isattens = "1";
			}
		} else {
			Toast.makeText(PersonCardActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {

			}
		};
	};

	/**
	 * Loads a round avatar, showing default_user_head while loading and on error. An empty url
	 * leaves the current image untouched.
	 */
	public void setImg(String url, CircleImageView img) {
		if (!TextUtils.isEmpty(url)) {
			Picasso.with(context).load(url).placeholder(R.drawable.default_user_head).error(R.drawable.default_user_head).into(img);
		}
	}

	/**
	 * 添加浏览记录
	 * 
	 * @param pid
	 *            被浏览的用户id
	 */
	public void addVisit(String pid) {
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return;
		}
		FormBody body;
		try {
			// Uses the same fields as the card request but without type, and posts to the
			// add-visit address.
			body = new FormBody.Builder().add("uid", Des3.encode(userinfo.uid)).add("vuid", Des3.encode(pid)).add("token", Des3.encode("")).build();
		} catch (Exception e) {
			body = null;
			e.printStackTrace();
			return;
		}
		StringParser parser = new StringParser();

		//http post请求
		Request request = new Request.Builder().url(NetConstant.SERVER_HOST_ADDVISITMES).post(body).build();//建造一个请求，这里是配置url和调用post方法
		OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new Callback<String>(parser) {//返回结果回调，返回结果是需要经过parser解析的
			@Override
			public void onResponse(String result) {
				Log.d("HttpLog", result);
				addvisitjsonMsgParse(result);
			}

		});

	}

	@SuppressLint("InlinedApi")
	public void addvisitjsonMsgParse(String result) {
		JSONObject obj = JSONObject.parseObject(result);
		if (obj == null) {
			return;
		}
		obj.getIntValue("code");
		obj.getString("msg");
		obj.getString("data");
	}

	/**
	 * 用来重新计算listview高度的
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();

		// 计算每个item的高度并累加
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// Each row is inflated and measured with an unspecified size, so it takes its natural
		// height. The heights are then summed so the ListView can be laid out at full height
		// inside the ScrollView.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		// 获得分隔线的高度
		int dividerHeight = listView.getDividerHeight();

		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows. For example, 3 rows of 100 px with a 2 px
		// divider give 300 + 2 × 2 = 304.
		params.height = totalHeight + dividerHeight * (listAdapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}

/*
 * Lets a user who signed in with WeChat either create a new account from the WeChat profile or
 * bind that profile to an existing account. onCreate takes openid and access_token from the
 * intent. loadwxinfo then fetches the profile asynchronously, and jsonMsgParse2 stores it in
 * weixininfo and shows its nickname and head image. Both buttons depend on weixininfo: new_btn
 * runs bound, which posts the profile to the new-user endpoint and hands the reply to
 * boundMsgParse, while old_btn passes weixininfo to BindActivity. Until the profile has arrived,
 * neither button proceeds.
 */
package com.mivitec.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.UMShareAPI;
import com.mivitec.R;
import com.mivitec.beans.UserInfo;
import com.mivitec.beans.WeixinInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.customview.CircleImageView;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.httpparser.StringParserWx;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class BoundLoginActivity extends Activity {

	private Context context;

	/**
	 * Starts as the intent extra and is later overwritten with the openid of the fetched profile.
	 */
	private String openid;
	private String access_token;
	
	private OkHttpClient okHttpClient = new OkHttpClient();
	private StringParser parser = new StringParser();
	
	
	private Button back_btn;
	private Button new_btn,old_btn;
	private CircleImageView wx_head;
	private TextView wx_nick;
	
	/**
	 * Null until jsonMsgParse2 parses a profile; bound and old_btn both check it before doing
	 * anything.
	 */
	private WeixinInfo weixininfo;
	
	private UMShareAPI mShareAPI = null; // 友盟分享
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_boundlogin);
		context = getApplicationContext();
		// Both extras must be present, since loadwxinfo substitutes them into the profile URL and
		// uses the token to mask the log line.
		openid = this.getIntent().getStringExtra("openid");
		access_token = this.getIntent().getStringExtra("access_token");
		initView();
		loadwxinfo();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	public void initView() {
		back_btn = (Button) findViewById(R.id.back_btn);
		new_btn = (Button) findViewById(R.id.new_btn);
		old_btn = (Button) findViewById(R.id.old_btn);
		wx_head = (CircleImageView) findViewById(R.id.wx_head);
		wx_nick = (TextView) findViewById(R.id.wx_nick);
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				BoundLoginActivity.this.finish();
			}
		});
		new_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				bound();
			}
		});
		old_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Requires a loaded profile that has a nickname; the whole WeixinInfo object
				// travels to BindActivity as an intent extra.
				if (weixininfo != null && weixininfo.nickname != null) {
					Intent intent = new Intent(BoundLoginActivity.this, BindActivity.class);
					intent.putExtra("weixininfo", weixininfo);
					startActivity(intent);
				}
			}
		});
	}
	
	// 获取微信信息
 		public void loadwxinfo() {
 			// Without a network only a toast is shown. Otherwise the access token and openid
 			// replace the placeholders in the WeChat userinfo URL and a GET is enqueued. The body
 			// goes to jsonMsgParse2; a failure is ignored, so the default views stay.
 			if (!CLNetCheckUtil.isNetworkAvailable(BoundLoginActivity.this)) {
 				Toast.makeText(BoundLoginActivity.this,
 						getResources().getString(R.string.net_not_ailable),
 						Toast.LENGTH_SHORT).show();
 				return;
 			}
 			
 			
 			String url = "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";
 			url = url.replaceAll("ACCESS_TOKEN", access_token);
 			url = url.replaceAll("OPENID", openid);
 			

 			// The token text is replaced by *** before logging, so the logged URL keeps only the
 			// openid.
 			Log.d("HttpLog", "###urlStr###:  " + url.replace(access_token, "***"));
 			StringParserWx parser = new StringParserWx();
 			Request request = new Request.Builder().url(url).get().build();

 			com.mivitec.http.Callback<String> responseCallback = new com.mivitec.http.Callback<String>(
 					parser) {

 				@Override
 				public void onFailure(IOException arg0) {
 				}

 				@Override
 				public void onResponse(String response) {
 					Log.d("HttpLog", "AAAAAAAAAAA" + response);
 					jsonMsgParse2(response);// 解析获取的json数据msg
 				}

 			};
 			OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(responseCallback);
 		}
 		
 		/**
 		 * Returns silently on a null body or on one that is not a JSON object. A profile without
 		 * an openid closes the screen, since nothing could be bound. Otherwise openid is taken
 		 * from the profile and the nickname is shown; a missing nickname prints as "null" through
 		 * the string concatenation. Picasso loads the head image with the default head as
 		 * placeholder and error image, and an empty URL keeps the layout's image.
 		 */
 		@SuppressLint("InlinedApi")
		public void jsonMsgParse2(String response) {
			if (null == response) {
				return;
			} else {
				JSONObject jsonmsg = JSONObject.parseObject(response);
				if (null == jsonmsg) {
					return;
				}
				
				// The body is parsed twice: first to reject anything that is not an object, then
				// into the WeixinInfo bean.
				weixininfo = JSON.parseObject(response, WeixinInfo.class);
				
				if(weixininfo == null || weixininfo.openid == null){
					finish();
					return;
				}
				
				openid = weixininfo.openid;
				

				wx_nick.setText("" + weixininfo.nickname);
				if (!TextUtils.isEmpty(weixininfo.headimgurl)) {
					Picasso.with(context).load(weixininfo.headimgurl)
							.placeholder(R.drawable.default_user_head)
							.error(R.drawable.default_user_head).into(wx_head);
				}
				

			}
		}
	
	

	

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	
	/*
	 * 绑定登录
	 */
	public void bound() {
		// Offline, only a toast is shown. The three profile fields and the fixed type "weixin" are
		// each Des3-encoded into a form body and posted to NetConstant.SERVER_HOST_NEWUSER. The
		// reply goes to boundMsgParse, and a network failure is ignored.
		if (!CLNetCheckUtil.isNetworkAvailable(BoundLoginActivity.this)) {
			Toast.makeText(BoundLoginActivity.this,
					getResources().getString(R.string.net_not_ailable),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 微信信息尚未加载完成
		if (weixininfo == null) {
			return;
		}
		FormBody.Builder builder = null;
		FormBody body = null;
		try {
			builder = new FormBody.Builder()
					.add("openid", Des3.encode(weixininfo.openid))
					.add("type", Des3.encode("weixin"))
					.add("nickname", Des3.encode(weixininfo.nickname))
					.add("headimgurl", Des3.encode(weixininfo.headimgurl));
			body = builder.build();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		StringParser parser = new StringParser();
		Request request = new Request.Builder()
				.url(NetConstant.SERVER_HOST_NEWUSER).post(body).build();
		com.mivitec.http.Callback<String> responseCallback = new com.mivitec.http.Callback<String>(
				parser) {

			@Override
			public void onFailure(IOException arg0) {

			}

			@Override
			public void onResponse(String response) {
				Log.d("HttpLog", response);
				boundMsgParse(response);// 解析获取的json数据msg
			}

		};
		OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(responseCallback);

	}
	
	
	
	/*
	 * 绑定登录 返回信息解析
	 */
	@SuppressLint("InlinedApi")
	public void boundMsgParse(String response) {
		// Reads code, msg and data from the reply; a body that is not a JSON object is ignored. On
		// code 10000 the data is parsed into a UserInfo, stored through Utils.saveUserinfoToSP,
		// and HomeActivity is opened. Any other code shows msg as a toast, which prints "null"
		// when msg is absent.
		JSONObject jsonmsg = JSONObject.parseObject(response);
		if (null == jsonmsg) {
			return;
		}
		int code = jsonmsg.getIntValue("code");
		String msg = jsonmsg.getString("msg");
		String result = jsonmsg.getString("data");

		if (code == 10000) {
			UserInfo userInfo = JSON.parseObject(result, UserInfo.class);
			Utils.saveUserinfoToSP(context, userInfo);
			Intent intent = new Intent(BoundLoginActivity.this, HomeActivity.class);
			// NEW_TASK together with CLEAR_TASK empties the current task, so Back from
			// HomeActivity does not return to this screen or to earlier login screens.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		} else {
			Toast.makeText(BoundLoginActivity.this, "" + msg, Toast.LENGTH_SHORT)
					.show();
		}

	}
	



}

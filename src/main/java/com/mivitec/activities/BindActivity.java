/*
 * Links an account passed in the Intent as a WeixinInfo to a phone number and password. initView
 * shows the account's nickname and avatar; the bind button runs verifi and then bind, which posts
 * every field through Des3.encode, and boundMsgParse either saves the returned UserInfo and
 * restarts at HomeActivity or shows the server's message.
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
import android.widget.EditText;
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
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class BindActivity extends Activity {
	
	private Button back_btn,bind_btn;
	private CircleImageView wx_head;
	private TextView wx_nick;
	private WeixinInfo weixininfo;
	private Context context;
	private String access_token;

	private OkHttpClient okHttpClient = new OkHttpClient();
	private StringParser parser = new StringParser();
	private EditText phoneedt;
	private EditText pwdedt;
	
	private UMShareAPI mShareAPI = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bind);
		context = getApplicationContext();
		// May be null; initView then leaves the nickname and avatar views as they are.
		this.weixininfo =(WeixinInfo) getIntent().getSerializableExtra("weixininfo");
		initView();
	}
	
	public void initView(){
		back_btn  = (Button) findViewById(R.id.back_btn);
		bind_btn  = (Button) findViewById(R.id.bind_btn);
		wx_head = (CircleImageView)findViewById(R.id.wx_head);
		wx_nick = (TextView)findViewById(R.id.wx_nick);
		phoneedt = (EditText)findViewById(R.id.phoneedt);
		pwdedt = (EditText)findViewById(R.id.password);
		if(weixininfo!=null)
		{
			wx_nick.setText(""+weixininfo.nickname);
			if (!TextUtils.isEmpty(weixininfo.headimgurl)) {
				Picasso.with(context).load(weixininfo.headimgurl)
						.placeholder(R.drawable.default_user_head).error(R.drawable.default_user_head)
						.into(wx_head);
			}
		}
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BindActivity.this.finish();
			}
		});
		
		bind_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(verifi())
				{
					bind();
				}
			}
		});

	}
	
	
	/**
	 * Checks in order and stops at the first failure with a toast: phone non-empty, phone accepted
	 * by Utils.isMobile, password non-empty. The password has no other rule.
	 */
	public boolean verifi() {
		String phone = phoneedt.getText().toString();
		String pwd = pwdedt.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(BindActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!Utils.isMobile(phone)) {
			Toast.makeText(BindActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(BindActivity.this, getResources().getString(R.string.pwd_not_null), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Checks the network first, then enqueues the bind request; onFailure is left empty, so a
	 * transport error shows nothing to the user.
	 */
	public void bind() {
		if (!CLNetCheckUtil.isNetworkAvailable(BindActivity.this)) {
			Toast.makeText(BindActivity.this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
		} else {
			FormBody formbody = null;

			try {
				formbody = new FormBody.Builder().add("openid", Des3.encode(weixininfo.openid)).add("type", Des3.encode("weixin"))
						.add("nickname", Des3.encode(weixininfo.nickname)).add("headimgurl", Des3.encode(weixininfo.headimgurl))
						.add("mobile",Des3.encode(phoneedt.getText().toString())).add("password", Des3.encode(pwdedt.getText().toString()))
						.build();
			} catch (Exception e) {
				e.printStackTrace();
			}

			StringParser parser = new StringParser();
			String url = NetConstant.SERVER_HOST_BIND;

			Request request = new Request.Builder().url(url).post(formbody)
					.build();

			OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(
					new com.mivitec.http.Callback<String>(parser) {
						@Override
						public void onResponse(String response) {
							Log.d("HttpLog", response);
							boundMsgParse(response);

						}

						@Override
						public void onFailure(IOException e) {

						}

					});
		}
	}
	
	
	/**
	 * 解析json对象
	 * **/
	@SuppressLint("InlinedApi")
	public void boundMsgParse(String jsonStrMsg) {
		JSONObject jsonObject = JSONObject.parseObject(jsonStrMsg);

		if (jsonObject == null) {
			return;
		}

		int code = jsonObject.getIntValue("code");

		String msg = jsonObject.getString("msg");

		String data = jsonObject.getString("data");


		// On code 10000 the returned user is saved to preferences, and NEW_TASK with CLEAR_TASK
		// makes HomeActivity the only screen in the task, so back does not return to binding or
		// login.
		if (code ==10000) {
			UserInfo userinfo = JSON.parseObject(data,UserInfo.class);
			Utils.saveUserinfoToSP(context, userinfo);
			Intent intent = new Intent(BindActivity.this,HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			BindActivity.this.finish();
		}
		else {
			// Any other code shows the server's msg; a missing msg is shown as "null".
			Toast.makeText(BindActivity.this,""+msg,Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Returns true without inflating a menu, so no option items appear.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	} 

}

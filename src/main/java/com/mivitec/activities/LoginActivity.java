/*
 * Signs a user in with mobile number and password, or starts WeChat authorization through the
 * Umeng share SDK. The login button runs verifi and only calls login if it passes; login posts
 * both fields, each passed through Des3.encode, to the login endpoint. jsonMsgParse stores the
 * returned UserInfo in shared preferences and closes this screen. The vfcode extra read in
 * onCreate decides whether a successful login opens HomeActivity as a fresh task or just returns
 * to the caller. WeChat authorization passes its openid and access_token on to BoundLoginActivity
 * and depends on onActivityResult handing results to mShareAPI.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.mivitec.R;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class LoginActivity extends Activity
{
	private Button back_btn;
	private Button lg_btn;
	private TextView regist_tv;
	private TextView forgetpwd_tv;
	private EditText pwdedt;
	private EditText phoneedt;
	private ImageView weixin_btn;
	private ImageView sina_btn;
	private Context context;
	private StringParser parser = new StringParser();
	/**
	 * Defaults to -1 when the starting intent has no vfcode extra; only the value 1 changes what
	 * happens after a successful login.
	 */
	private int vfcode = -1;
	private UMShareAPI mShareAPI = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		context = LoginActivity.this;
		vfcode = this.getIntent().getIntExtra("vfcode", -1);
		initView();

		// Assigned after initView, but the WeChat listener reads it only when clicked, by which
		// time it is set.
		mShareAPI = UMShareAPI.get(this);
	}

	public void initView()
	{
		back_btn = (Button) findViewById(R.id.back_btn);
		lg_btn = (Button) findViewById(R.id.lg_btn);
		regist_tv = (TextView) findViewById(R.id.regist_tv);
		forgetpwd_tv = (TextView) findViewById(R.id.forgetpwd_tv);
		pwdedt = (EditText) findViewById(R.id.pwdedt);
		phoneedt = (EditText) findViewById(R.id.phoneedt);
		weixin_btn = (ImageView) findViewById(R.id.weixin_btn);
		sina_btn = (ImageView) findViewById(R.id.sina_btn);
		back_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LoginActivity.this.finish();
			}
		});
		regist_tv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
				LoginActivity.this.startActivity(intent);
			}
		});

		forgetpwd_tv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Unlike register, this finishes the login screen, so going back from password
				// reset does not return here.
				Intent intent = new Intent(LoginActivity.this, ReSetPwdActivity.class);
				LoginActivity.this.startActivity(intent);
				LoginActivity.this.finish();
			}
		});
		lg_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (verifi())
				{
					login();
				}

			}
		});

		weixin_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
				mShareAPI.doOauthVerify(LoginActivity.this, platform, umAuthListener);
			}
		});
		sina_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

			}
		});
	}

	/**
	 * 验证输入
	 */
	public boolean verifi()
	{
		String pwd = pwdedt.getText().toString();
		String phone = phoneedt.getText().toString();
		if (TextUtils.isEmpty(phone))
		{
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!Utils.isMobile(phone))
		{
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (Utils.isEmpty(pwd))
		{
			Toast.makeText(this, this.getResources().getString(R.string.pwd_not_null), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 登录服务
	 */
	public void login()
	{
		// With no network it shows a toast and returns before any request is built.
		if (!CLNetCheckUtil.isNetworkAvailable(this))
		{
			Toast.makeText(this, this.getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return;
		}
		FormBody formBody = null;
		try
		{
			formBody = new FormBody.Builder().add("mobile", Des3.encode(phoneedt.getText().toString().trim()))
					.add("password", Des3.encode(pwdedt.getText().toString().trim())).build();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}

		StringParser strparser = new StringParser();
		String url = NetConstant.SERVER_HOST_LOGIN;
		final Request request = new Request.Builder().url(url).post(formBody).build();
		com.mivitec.http.Callback<String> callback = new com.mivitec.http.Callback<String>(strparser)
		{
			public void onResponse(String str)
			{
				Log.d("HttpLog", str);
				jsonMsgParse(str);
			}

			@Override
			public void onFailure(IOException arg0)
			{
			}
		};
		Call call = OkHttpClientManager.mOkHttpClient.newCall(request);
		call.enqueue(callback);
	}

	@SuppressLint("InlinedApi")
	public void jsonMsgParse(String response)
	{
		JSONObject jsonobject = JSONObject.parseObject(response);

		if (null == jsonobject)
		{
			return;
		}

		int code = jsonobject.getIntValue("code"); // code == 10000 表示服务器返回正确
		String msg = jsonobject.getString("msg");
		String data = jsonobject.getString("data");
		// On code 10000 the data field is parsed as UserInfo and saved, which is the record
		// InfoSearchActivity later reads for its uid.
		if (code == 10000)
		{
			UserInfo loginuser = JSON.parseObject(data, UserInfo.class);
			Utils.saveUserinfoToSP(context, loginuser);
			// A caller that passed vfcode 1 just gets this screen finished; any other value starts
			// HomeActivity first.
			if (vfcode != 1)
			{
				Intent intent = new Intent(this, HomeActivity.class);
				// NEW_TASK with CLEAR_TASK removes the earlier activities, so back from
				// HomeActivity does not lead to login again.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
			this.finish();
		}
		else
		{
			Toast.makeText(LoginActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
		}
	}

	private UMAuthListener umAuthListener = new UMAuthListener()
	{
		@Override
		public void onComplete(SHARE_MEDIA plat, int action, Map<String, String> data)
		{
			// On success the openid and access_token from the SDK's result map are passed as
			// extras, and BoundLoginActivity completes the sign-in from there.
			Toast.makeText(getApplicationContext(), "授权成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(LoginActivity.this, BoundLoginActivity.class);
			intent.putExtra("openid", data.get("openid"));
			intent.putExtra("access_token", data.get("access_token"));
			startActivity(intent);
		}

		@Override
		public void onError(SHARE_MEDIA plat, int action, Throwable t)
		{
			Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA plat, int action)
		{
			Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_SHORT).show();
		}
	};

	private UMAuthListener umdelAuthListener = new UMAuthListener()
	{
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data)
		{
			Toast.makeText(getApplicationContext(), "delete Authorize succeed", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t)
		{
			Toast.makeText(getApplicationContext(), "delete Authorize fail", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action)
		{
			Toast.makeText(getApplicationContext(), "delete Authorize cancel", Toast.LENGTH_SHORT).show();
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Without forwarding results to mShareAPI, the authorization started by doOauthVerify
		// would not report back to umAuthListener.
		mShareAPI.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Umeng analytics is told when this screen becomes visible and again in onPause when it
		// stops, so the time spent here is counted.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

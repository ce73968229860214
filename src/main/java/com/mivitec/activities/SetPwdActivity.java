/*
 * Lets a user complete registration or a password reset for the phone number passed in the
 * starting intent. It requests a verification code on open, makes the user wait before asking
 * again, then posts the code and the new password. The "Flag" extra picks the path: "0" sets
 * flagstr to "register" and the next button calls regist, while any other value uses "resetpass"
 * and resetpwd. Each of load, regist and resetpwd builds a form whose values pass through
 * Des3.encode, posts it with the shared OkHttp client, and hands the response text to its own
 * parser method. Two countdown timers share the resend and voice views, disabling both while one
 * runs and re-enabling both when it finishes.
 */
package com.mivitec.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.http.Callback;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;

public class SetPwdActivity extends Activity {

	private Button backbtn, nextbtn;
	private EditText pwdedt1, pwdedt2, verifinumedt;
	private TextView resendtv, voicetv, titletv;
	private MyCountDownTimer mc1;
	private VoiceCountDownTimer mc2;
	private String phone, area;
	/**
	 * Sent with every code request: onCreate sends "1", the resend view "2" and the voice view
	 * "3", so it must be set before load reads it.
	 */
	private String mode = "1";
	private String verificode;
	/**
	 * Sent as the request type in load, so initView must set it from flag before the first load
	 * call in onCreate.
	 */
	private String flag, flagstr = "register";
	private Context context;
	private UserInfo userinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setpwd);
		context = this;
		phone = getIntent().getStringExtra("Phone");
		area = getIntent().getStringExtra("Area");
		// Flag has to be read before initView, which uses it to pick the title and flagstr for the
		// first request.
		flag = getIntent().getStringExtra("Flag");
		initView();
		mode = "1";
		load();
		// Both timers run 60 s with a 1 s tick. The SMS timer starts now because a code was just
		// requested. The voice view stays disabled until then, since only a timer's onFinish makes
		// it clickable again.
		mc1 = new MyCountDownTimer(60000, 1000);
		mc1.start();
		resendtv.setClickable(false);
		resendtv.setBackgroundResource(R.drawable.grey_bg_shape);
		mc2 = new VoiceCountDownTimer(60000, 1000);
		voicetv.setClickable(false);
	}

	private void initView()
	{
		backbtn = (Button) findViewById(R.id.back_btn);
		nextbtn = (Button) findViewById(R.id.next_btn);
		pwdedt1 = (EditText) findViewById(R.id.password1);
		pwdedt2 = (EditText) findViewById(R.id.password2);
		voicetv = (TextView) findViewById(R.id.voice_tv);
		resendtv = (TextView) findViewById(R.id.resend_tv);
		titletv = (TextView) findViewById(R.id.title_tv);
		verifinumedt = (EditText) findViewById(R.id.verifinum);
		if (flag.equals("0"))
		{
			titletv.setText("设置密码");
			flagstr = "register";
		} else
		{
			titletv.setText("重置密码");
			flagstr = "resetpass";
		}

		resendtv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Switching mode before load makes this request send "2"; both views stay disabled
				// until mc1 finishes.
				mode = "2";
				load();
				resendtv.setBackgroundResource(R.drawable.grey_bg_shape);
				resendtv.setClickable(false);
				voicetv.setClickable(false);
				mc1.start();
			}
		});

		voicetv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Same pattern with mode "3" and mc2, whose onFinish re-enables both views.
				mode = "3";
				load();
				voicetv.setBackgroundResource(R.drawable.grey_bg_shape);
				resendtv.setClickable(false);
				voicetv.setClickable(false);
				mc2.start();
			}
		});
		backbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		nextbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Nothing is sent unless verifi accepts the inputs; flag then picks the endpoint.
				if (verifi()) {
					if (flag.equals("0")) {
						regist();
					} else {
						resetpwd();
					}
				}
			}
		});
	}

	/**
	 * request a verification code
	 */
	public void load() {
		// With no network the method stops after a toast, so no request is sent and no response is
		// parsed.
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			String failerr = getResources().getString(R.string.net_not_ailable);
			Toast.makeText(this, failerr, Toast.LENGTH_SHORT).show();
			return;
		}

		FormBody form = null;
		try {
			form = new FormBody.Builder()
					.add("uid", Des3.encode("0"))
					.add("token", Des3.encode(""))
					.add("mobile", Des3.encode(phone))
					.add("type", Des3.encode(flagstr))
					.add("mode", Des3.encode(mode)).build();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d("ZZZ", "mode: " + mode);
		StringParser parser = new StringParser();

		Request request = new Request.Builder()
				.url(NetConstant.SERVER_HOST_SENDCODE).post(form).build();

		// enqueue returns at once and the response text, produced by StringParser, is handed to
		// jsonMsgParse. onFailure does nothing, so an I/O error leaves the screen unchanged.
		OkHttpClientManager.mOkHttpClient
				.newCall(request)
				.enqueue(new Callback<String>(parser) {

					@Override
					public void onFailure(IOException arg0) {
					}

					@Override
					public void onResponse(String response) {
						Log.d("HttpLog", response);
						jsonMsgParse(response);
					}

				});

	}

	/**
	 * Shows the server's msg whatever the code is; "" + msg turns a missing msg into the text
	 * "null". An unparsable or empty body yields null and returns silently.
	 */
	public void jsonMsgParse(String json) {

		JSONObject resultobj = JSONObject.parseObject(json);
		if (resultobj == null) {
			return;
		}
		int code = resultobj.getIntValue("code");
		String msg = resultobj.getString("msg");
		String data = resultobj.getString("data");
		if (code == 10000) {
			Toast.makeText(SetPwdActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(SetPwdActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
		}
	}

	public void regist() {
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			String failerr = getResources().getString(R.string.net_not_ailable);
			Toast.makeText(this, failerr, Toast.LENGTH_SHORT).show();
			return;
		}

		FormBody form = null;
		try {
			// Only pwdedt1 is sent, because verifi has already required pwdedt2 to match it.
			form = new FormBody.Builder().add("mobile", Des3.encode(phone))
					.add("code",
							Des3.encode(verifinumedt.getText().toString()))
							.add("password",
									Des3.encode(pwdedt1.getText()
											.toString())).build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringParser parser = new StringParser();
		Request request = new Request.Builder()
				.url(NetConstant.SERVER_HOST_REGIST).post(form).build();
		OkHttpClientManager.mOkHttpClient
				.newCall(request)
				.enqueue(new Callback<String>(parser) {

					@Override
					public void onResponse(String response) {
						Log.d("HttpLog", response);
						relultjsonMsgParse(response);
					}

				});
	}

	@SuppressLint("InlinedApi")
	public void relultjsonMsgParse(String json) {

		JSONObject resultobj = JSONObject.parseObject(json);
		if (resultobj == null) {
			return;
		}

		int code = resultobj.getIntValue("code");
		String msg = resultobj.getString("msg");
		String data = resultobj.getString("data");
		// Only code 10000 logs the user in. data is parsed into UserInfo and stored with
		// Utils.saveUserinfoToSP, then HomeActivity starts in a cleared task so Back cannot return
		// here. Any other code just shows msg and leaves the form for another try.
		if (code == 10000) {
			UserInfo info = JSON.parseObject(data, UserInfo.class);
			Utils.saveUserinfoToSP(context, info);
			Intent i = new Intent(SetPwdActivity.this, HomeActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);  
			startActivity(i);
			finish();
		} else {
			Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * reset pwd
	 */
	public void resetpwd() {
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			String failerr = getResources().getString(R.string.net_not_ailable);
			Toast.makeText(this, failerr, Toast.LENGTH_SHORT).show();
			return;
		}

		FormBody form = null;
		try {
			form = new FormBody
					.Builder()
					.add("mobile", Des3.encode(phone))
					.add("code", Des3.encode(verifinumedt.getText().toString()))
					.add("password", Des3.encode(pwdedt1.getText().toString()))
					.build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringParser parser = new StringParser();
		Request request = new Request.Builder()
				.url(NetConstant.SERVER_HOST_RESETPWD).post(form).build();
		OkHttpClientManager.mOkHttpClient
				.newCall(request)
				.enqueue(new Callback<String>(parser) {

					@Override
					public void onResponse(String response) {
						Log.d("HttpLog", response);
						rejsonMsgParse(response);
					}

				});
	}

	@SuppressLint("InlinedApi")
	public void rejsonMsgParse(String json) {

		JSONObject resultobj = JSONObject.parseObject(json);
		if (resultobj == null) {
			return;
		}

		int code = resultobj.getIntValue("code");
		String msg = resultobj.getString("msg");
		// On code 10000 the login screen opens in a cleared task and a toast confirms the reset;
		// otherwise msg is shown and the form stays open.
		if (code == 10000) {
			Intent i = new Intent(SetPwdActivity.this, LoginActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);  
			startActivity(i);
			Toast.makeText(this, "密码已重置", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 语音验证按钮
	 * 
	 */
	class VoiceCountDownTimer extends CountDownTimer

	{
		public VoiceCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Re-enables both views, not only the voice one, because starting either timer
			// disabled both.
			voicetv.setText("语音验证");
			voicetv.setBackgroundResource(R.drawable.edit_bg_shape);
			voicetv.setClickable(true);
			resendtv.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, e.g. 42,300 ms left shows 42.
			voicetv.setText("语音验证(" + millisUntilFinished / 1000 + ")");
		}
	}

	/**
	 * 短信验证按钮
	 * 
	 */
	class MyCountDownTimer extends CountDownTimer

	{
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Like the voice timer, this restores both views so either kind of code can be
			// requested again.
			resendtv.setText("短信验证");
			resendtv.setBackgroundResource(R.drawable.edit_bg_shape);
			resendtv.setClickable(true);
			voicetv.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			resendtv.setText("短信验证(" + millisUntilFinished / 1000 + ")");
		}
	}

	/**
	 * 验证
	 */
	public boolean verifi() {
		// Checks run in order: code, password, confirmation, then match. The first failure shows
		// its own string resource and returns false.
		String pwd1 = pwdedt1.getText().toString();
		String pwd2 = pwdedt2.getText().toString();
		if (TextUtils.isEmpty(verifinumedt.getText().toString())) {
			String tip = getResources().getString(R.string.code_not_equal);
			Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtils.isEmpty(pwd1)) {
			String tip = getResources().getString(R.string.pwd_not_null);
			Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (Utils.isEmpty(pwd2)) {
			String tip = getResources().getString(R.string.repwd_not_null);
			Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!pwd1.equals(pwd2)) {
			String tip = getResources().getString(R.string.repwd_not_equal);
			Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics SDK can time this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending ticks and finishes from updating views of a destroyed activity.
		mc1.cancel();
		mc2.cancel();
	}

}

/*
 * Confirms a new phone number for the signed-in user and saves it. onCreate reads the number and
 * area from the intent and the user from shared preferences, asks the server for a code at once,
 * and starts a 60-second SMS timer. The resend and voice views ask again with a different mode
 * value and lock both views until the timer that was started finishes. Next sends the typed code
 * to the change-phone endpoint. On code 10000 the stored user info gets the new number and the
 * screen closes.
 */
package com.mivitec.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;

//修改手机号需要重新填写手机号
public class SetNewPhoneActivity extends Activity{
	
	private Button backbtn,nextbtn;
	private String phone,verificode,area;
	private TextView resendtv,voicetv,titletv;
	private MyCountDownTimer mc1;
	private VoiceCountDownTimer mc2;
	private UserInfo userinfo;
	private Context context;
	private EditText verifinumedt;
	
	/**
	 * Read by load() when it builds the request: "1" for the first request, "2" for an SMS resend,
	 * "3" for a voice code. It has to be set before load() is called.
	 */
	private String mode = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setnewphone);
		context = this;
		// Has to be loaded before load() runs below, because load() reads userinfo.uid.
		userinfo = Utils.getUserinfoFromSP(context);
		phone = getIntent().getStringExtra("Phone");
		area = getIntent().getStringExtra("Area");
		initView();
		
		mode = "1";
		load();
		// 60000 ms with 1000 ms ticks, so the SMS label counts down about once a second until
		// onFinish unlocks both views.
		mc1 = new MyCountDownTimer(60000, 1000);
		mc1.start();
		resendtv.setClickable(false);
		resendtv.setBackgroundResource(R.drawable.grey_bg_shape);
		// The voice timer is only created here. It is started by the voice view's click handler.
		mc2 = new VoiceCountDownTimer(60000, 1000);
		voicetv.setClickable(false);
	}
	
	private void initView(){
		backbtn	= (Button) findViewById(R.id.back_btn);
		nextbtn	= (Button) findViewById(R.id.next_btn);
		voicetv	= (TextView) findViewById(R.id.voice_tv);
		resendtv		= (TextView) findViewById(R.id.resend_tv);
		titletv	= (TextView) findViewById(R.id.title_tv);
		verifinumedt = (EditText) findViewById(R.id.verifinum);
		
		resendtv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Set before load() so that the request carries the resend mode.
				mode = "2";
				load();
				resendtv.setBackgroundResource(R.drawable.grey_bg_shape);
				// Both views are locked, so only one timer runs at a time. The running timer's
				// onFinish unlocks both.
				resendtv.setClickable(false);
				voicetv.setClickable(false);
				mc1.start();
			}
		});
		
		voicetv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Set before load() so that the request carries the voice mode.
				mode = "3";
				load();
				voicetv.setBackgroundResource(R.drawable.grey_bg_shape);
				resendtv.setClickable(false);
				voicetv.setClickable(false);
				mc2.start();
			}
		});
		
		backbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		nextbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The change request is sent only if the code field is not empty.
				if(verifi()){
					regist();
					
				}
			}
		});
	}
	
	//获取验证码接口
	public void load(){
		// With no network it shows a toast and returns without asking for a code.
		if(!CLNetCheckUtil.isNetworkAvailable(SetNewPhoneActivity.this)){
			Toast.makeText(SetNewPhoneActivity.this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return;
		}
		FormBody formBody=null;
		try {
			// Sends uid, an empty token, the new mobile, type "changephone" and the current mode,
			// each passed through Des3.encode.
			formBody = new FormBody.Builder()
					.add("uid",Des3.encode(userinfo.uid))
					.add("token",Des3.encode(""))
					.add("mobile",Des3.encode(phone))
					.add("type",Des3.encode("changephone"))
					.add("mode",Des3.encode(mode))
					.build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		StringParser Parser = new StringParser();
		
		Request request = new Request.Builder()
		.url(NetConstant.SERVER_HOST_SENDCODE)
		.post(formBody)
		.build();
		OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new com.mivitec.http.Callback<String>(Parser){

			@Override
			public void onFailure(IOException e) {
			}

			@Override
			public void onResponse(String response) {
				Log.d("HttpLog",response);
				jsonMsgParse(response);
			}
		});
	}
		
	/**
	 * Only failures are reported. Code 10000 leaves the screen as it is, because the user still
	 * has to type the code they receive.
	 */
	public void jsonMsgParse(String msg){
		JSONObject jsb = JSONObject.parseObject(msg);
		if(jsb==null){
			return;
		}
		int errcode = jsb.getIntValue("code");
		String errmsg = jsb.getString("msg");
		String data= jsb.getString("data");
		if(errcode != 10000){
			Toast.makeText(this, ""+errmsg, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * 更换手机号接口
	 */
	public void regist(){
		// With no network it shows a toast and returns before reading the code field.
		if(!CLNetCheckUtil.isNetworkAvailable(SetNewPhoneActivity.this)){
			Toast.makeText(SetNewPhoneActivity.this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return;
		}
		FormBody formBody=null;
		try {
			// Sends uid, an empty token, the new mobile and the typed code, each passed through
			// Des3.encode.
			formBody = new FormBody.Builder()
					.add("uid",Des3.encode(userinfo.uid))
					.add("token",Des3.encode(""))
					.add("mobile",Des3.encode(phone))
					.add("code",Des3.encode(verifinumedt.getText().toString()))
					.build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		StringParser Parser = new StringParser();
		
		Request request = new Request.Builder()
		.url(NetConstant.SERVER_HOST_CHANGENEWPHONE)
		.post(formBody)
		.build();
		OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new com.mivitec.http.Callback<String>(Parser){

			@Override
			public void onResponse(String response) {
				Log.d("HttpLog",response);
				relultjsonMsgParse(response);
			}
		});
	}
	@SuppressLint("InlinedApi")
	public void relultjsonMsgParse(String msg){
		JSONObject jsb = JSONObject.parseObject(msg);
		if(jsb==null){
			return;
		}
		int errcode = jsb.getIntValue("code");
		String errmsg = jsb.getString("msg");
		String data= jsb.getString("data");
		if(errcode==10000){
			userinfo.mobile = phone;
			Utils.saveUserinfoToSP(context, userinfo);
			finish();
		}else{
			Toast.makeText(this, ""+errmsg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The toast uses the code_not_equal string even though only emptiness is checked.
	 */
	public boolean verifi(){
		//目前只校验验证码不能为空
		String verifi = verifinumedt.getText().toString();
		if (TextUtils.isEmpty(verifi)) {
			Toast.makeText(SetNewPhoneActivity.this, getResources().getString(R.string.code_not_equal), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}

	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both timers are created in onCreate, so they are not null here. Cancelling them stops
		// their callbacks from changing views after the screen is destroyed.
		mc1.cancel();
		mc2.cancel();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu items.
		return true;
	}
	
	/**
	 * 60秒倒计时
	 */
	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			resendtv.setText("短信验证");
			resendtv.setBackgroundResource(R.drawable.edit_bg_shape);
			resendtv.setClickable(true);
			voicetv.setClickable(true);
		}
	
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division gives whole seconds. For example, 45800 ms left shows "短信验证(45)".
			resendtv.setText("短信验证("+millisUntilFinished / 1000 + ")");
		}
	}
	
	class VoiceCountDownTimer extends CountDownTimer {

		public VoiceCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			// Restores the voice label and unlocks both views. The resend view's background is
			// left as it was.
			voicetv.setText("语音验证");
			voicetv.setBackgroundResource(R.drawable.edit_bg_shape);
			voicetv.setClickable(true);
			resendtv.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Shows the seconds left on the voice label the same way, e.g. 3200 ms shows
			// "语音验证(3)".
			voicetv.setText("语音验证("+millisUntilFinished / 1000 + ")");
		}
	}
}

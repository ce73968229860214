/*
 * Checks a phone number entered for registration and asks the server whether it can be used.
 * Tapping next runs check(), then ifRegist() posts the number asynchronously, and jsonMsgParse()
 * handles the reply. A reply code of 10000 opens SetPwdActivity with the number; any other code
 * shows the server message. onResume and onPause report the screen to MobclickAgent.
 */
package com.mivitec.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.common.NetConstant;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RegistActivity extends Activity{
	
	private Button back_btn,next_btn;
	private EditText phoneedt;
	private OkHttpClient okHttpClient = new OkHttpClient();

	
	private StringParser parser = new StringParser(); 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_regist);
		
		initView();
	}
	
	/**
	 * Must run after setContentView, because findViewById looks views up in the layout that call
	 * inflated.
	 */
	public void initView(){
		back_btn = (Button) findViewById(R.id.back_btn);
		next_btn = (Button) findViewById(R.id.next_btn);
		phoneedt = (EditText) findViewById(R.id.phoneedt);
		
		back_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		next_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only a number that passes both checks in check() starts a network request.
				if(check()){
					ifRegist();
				}
			}
		});
	}
	
	/**
	 * The empty test comes first, so blank input gets the "cannot be empty" toast and never
	 * reaches Utils.isMobile. The method returns false after showing either toast.
	 */
	public boolean check(){
		String phone = phoneedt.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(RegistActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}else if(!Utils.isMobile(phone)){
			Toast.makeText(RegistActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	/**
	 * Paired with the MobclickAgent.onPause call below, so each visible period of the screen is
	 * reported as a session.
	 */
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}

	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	public void ifRegist(){
		// With no network it shows a toast and returns without sending anything.
		if(!CLNetCheckUtil.isNetworkAvailable(RegistActivity.this)){
			Toast.makeText(RegistActivity.this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return;
		}
		FormBody formBody=null;
		try {
			// The only form field is "mobile", and its value goes through Des3.encode.
			formBody = new FormBody.Builder()
					.add("mobile",Des3.encode(phoneedt.getText().toString()))
					.build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		StringParser Parser = new StringParser();
		
		Request request = new Request.Builder()
		.url(NetConstant.SERVER_HOST_ISREG)
		.post(formBody)
		.build();
		// The request goes through the shared OkHttpClientManager client. The response string is
		// handed to jsonMsgParse.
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
	
	public void jsonMsgParse(String msg){
		// If fastjson returns null for the text, the method returns silently and the user sees
		// nothing.
		JSONObject jsb = JSONObject.parseObject(msg);
		if(jsb==null){
			return;
		}
		int errcode = jsb.getIntValue("code");
		String errmsg = jsb.getString("msg");
		String data= jsb.getString("data");
		// 10000 is the only code that moves on. For example, code 10001 with msg "exists" shows
		// the toast "exists". The ""+ prefix makes a missing msg display as "null".
		if(errcode==10000){
			//可以跳转到下一页设置密码
			Intent intent = new Intent(RegistActivity.this,SetPwdActivity.class);
			// The number is read again from the field when the reply arrives, as plain text and
			// not encoded, so an edit made in between is what gets passed on.
			intent.putExtra("Phone", phoneedt.getText().toString());
			intent.putExtra("Area", "中国");
			intent.putExtra("Flag", "0");
			startActivity(intent);
		}else{
			Toast.makeText(this, ""+errmsg, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu items.
		return true;
	}
}

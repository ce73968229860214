/*
 * Starts a password reset from a phone number, reusing the registration layout with a new title
 * and a hidden description. The next button first checks the number locally. It then posts the
 * encoded number to the is-registered address. A 10003 reply opens SetPwdActivity in reset mode,
 * and any other reply reports that no such user exists.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.common.NetConstant;
import com.mivitec.http.Callback;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ReSetPwdActivity extends Activity {

	private Button next_btn;
	private Button back_btn;
	private EditText phoneedt;
	private TextView dec_tv, titletv;
	private OkHttpClient okHttpClient = new OkHttpClient();
	private StringParser parser = new StringParser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_regist);
		initView();
	}

	//初始化页面
	public void initView() {
		back_btn = (Button) findViewById(R.id.back_btn);
		next_btn = (Button) findViewById(R.id.next_btn);
		phoneedt = (EditText) findViewById(R.id.phoneedt);
		titletv = (TextView) findViewById(R.id.title_tv);
		// act_regist is shared with registration, so the title is overridden and the description
		// text is hidden here.
		titletv.setText("重置密码");
		dec_tv = (TextView) findViewById(R.id.dec_tv);
		dec_tv.setVisibility(View.GONE);

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ReSetPwdActivity.this.finish();
			}
		});
		next_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sends a request only after check() passes, so an empty or malformed number never
				// reaches the network.
				if (check()) {
					ifRegist();
				}
			}
		});
	}

	//检测手机号是否符合规范
	public boolean check() {
		String phone = phoneedt.getText().toString();
		// The empty check comes first, so an empty field gets its own message before the format
		// check from Utils.isMobile runs.
		if (TextUtils.isEmpty(phone)) {

			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!Utils.isMobile(phone)) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 发送手机号判断注册
	 */
	public void ifRegist() {
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			Toast.makeText(ReSetPwdActivity.this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return;
		}
		FormBody body = null;
		try {
			// The number is sent as typed, with no trimming, after passing through Des3.encode.
			body = new FormBody.Builder().add("mobile", Des3.encode(phoneedt.getText().toString())).build();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		StringParser parser = new StringParser();

		//http post请求
		Request request = new Request.Builder().url(NetConstant.SERVER_HOST_ISREG).post(body).build();//建造一个请求，这里是配置url和调用post方法
		OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new Callback<String>(parser) {//返回结果回调，返回结果是需要经过parser解析的
			@Override
			public void onResponse(String result) {
				Log.d("HttpLog", result);
				jsonMsgParse(result);
			}

			@Override
			public void onFailure(IOException e) {

			}
		});

	}

	/**
	 * json格式数据解析
	 * 
	 * @param result
	 */
	public void jsonMsgParse(String result) {
		JSONObject obj = JSONObject.parseObject(result);
		if (obj == null) {
			return;
		}
		int code = obj.getIntValue("code");
		String msg = obj.getString("msg");
		String data = obj.getString("data");
		// 10003表示该手机号已注册
		if (code == 10003) {
			// Hands the phone number on with area 中国 and Flag "1" for SetPwdActivity. finish()
			// removes this screen, so going back skips it.
			Intent it = new Intent(this, SetPwdActivity.class);
			it.putExtra("Phone", phoneedt.getText().toString());
			it.putExtra("Area", "中国");
			it.putExtra("Flag", "1");
			startActivity(it);
			finish();
		} else {
			// Every code other than 10003, including server errors, shows the same 没有此用户 message,
			// and the server's msg is ignored.
			Toast.makeText(ReSetPwdActivity.this, "没有此用户", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics SDK can track how long this page is
		// visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

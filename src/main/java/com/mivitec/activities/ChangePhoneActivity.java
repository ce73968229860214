/*
 * Lets the user enter a new phone number and asks the server whether it may be used, before moving
 * on to SetNewPhoneActivity. The next button runs check(), then ifRegist(), which posts the number
 * encoded with Des3 and hands the asynchronous reply to jsonMsgParse(). The stored UserInfo loaded
 * in onCreate is what check() compares against, so it must be set before the button can be
 * pressed.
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
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ChangePhoneActivity extends Activity {
	private Button back_btn;
	private Button next_btn;
	private EditText phoneedt;
	private OkHttpClient okHttpClient = new OkHttpClient();
	private StringParser parser = new StringParser();
	private UserInfo userinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_changephone);
		// Loaded before initView() wires the next button, because check() reads userinfo.mobile.
		userinfo = Utils.getUserinfoFromSP(this);
		initView();
	}

	public void initView() {
		back_btn = (Button) findViewById(R.id.back_btn);
		next_btn = (Button) findViewById(R.id.next_btn);
		phoneedt = (EditText) findViewById(R.id.phoneedt);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		next_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (check()) {
					ifRegist();
				}
			}
		});
	}

	/**
	 * The checks run in a fixed order (empty, format, same as current) and the first failure shows
	 * its toast and returns false, so only one message appears; re-entering the stored number
	 * passes the first two and fails the third.
	 */
	public boolean check() {
		String mobile = phoneedt.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!Utils.isMobile(mobile)) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (mobile.equals(userinfo.mobile)) {
			Toast.makeText(this, "新输入与旧手机号不同的号码", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public void ifRegist() {
		// With no network it shows a toast and returns without building a request.
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			Toast.makeText(this,
					getResources().getString(R.string.net_not_ailable),
					Toast.LENGTH_SHORT).show();
			return;
		}
		FormBody fromBody = null;
		try {
			fromBody = new FormBody.Builder()
					.add("mobile",
							Des3.encode(phoneedt.getText().toString()))
					.build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringParser parser = new StringParser();
		Request request = new Request.Builder()
				.url(NetConstant.SERVER_HOST_ISREG)
				.post(fromBody).build();
		// enqueue returns at once; the reply text goes through the StringParser-backed Callback to
		// jsonMsgParse, while a failed call does nothing and leaves the screen as it is.
		OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(
				new Callback<String>(parser) {
					@Override
					public void onFailure(IOException e) {
					}

					@Override
					public void onResponse(String response) {
						Log.d("HttpLog", response);
						jsonMsgParse(response);
					}
				});
	}

	public void jsonMsgParse(String msg) {
		JSONObject root = JSONObject.parseObject(msg);
		// A reply that parses to null is ignored without any message.
		if (root == null)
			return;
		int code = root.getIntValue("code");
		String msg1 = root.getString("msg");
		root.getString("data");
		// Only code 10000 moves on, passing the field's current text as Phone with fixed Area and
		// Flag extras; finish() removes this screen so Back does not return to it.
		if (code == 10000) {
			Intent intent = new Intent(ChangePhoneActivity.this,
					SetNewPhoneActivity.class);
			intent.putExtra("Phone", phoneedt.getText().toString());
			intent.putExtra("Area", "中国");
			intent.putExtra("Flag", "0");
			startActivity(intent);
			this.finish();
		} else {
			// Appending "" turns a missing msg into the text "null" rather than passing null to
			// makeText.
			Toast.makeText(ChangePhoneActivity.this, msg1 + "", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Returns true without inflating anything, so the menu has no items.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics library can track time spent on this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

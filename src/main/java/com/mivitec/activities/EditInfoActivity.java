/*
 * Edits the user's nickname: the stored value is shown, a non-blank entry is posted to the server,
 * and a success reply is saved to SharedPreferences and returned to the caller. The confirm
 * handler calls updateInfo, whose async reply is handled by relultjsonMsgParse.
 */
package com.mivitec.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 編輯昵稱
 *
 */
public class EditInfoActivity extends Activity {
	
	private Button backbtn;
	private Button confirm_btn;
	private EditText medit;
	private UserInfo userinfo;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_editinfo);
		// The nickname shown in initView is read from this stored user info.
		userinfo = Utils.getUserinfoFromSP(this);
		initView();
	}
	
	
	public void initView(){
		
		backbtn = (Button) findViewById(R.id.back_btn);
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		medit = (EditText) findViewById(R.id.medit);
		title = (TextView) findViewById(R.id.title);
		title.setText("昵称");
		medit.setText(userinfo.nickname);
		confirm_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//隐藏键盘
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(medit.getWindowToken(), 0);	
				
				// Trimming here only rejects blank input; updateInfo reads the field again and
				// sends its text untrimmed.
				String nickname = medit.getText().toString().trim();
				if(!TextUtils.isEmpty(nickname)){
					updateInfo();
					// Confirm is disabled for 2000 ms so that fast repeat taps cannot send the
					// change twice.
					confirm_btn.setClickable(false);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							confirm_btn.setClickable(true);
						}
					}, 2000);
				}else{
					Toast.makeText(EditInfoActivity.this, "请输入昵称", Toast.LENGTH_SHORT).show();
				}
			}
		});
		backbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void updateInfo(){
		//先判断网络
		if(!CLNetCheckUtil.isNetworkAvailable(this)){
			Toast.makeText(this, getResources().getString(R.string.net_not_ailable),Toast.LENGTH_SHORT).show();
			return;
		}
		FormBody formbody = null;
		try {
			// If Des3.encode throws, formbody stays null when it reaches post().
			formbody = new FormBody.Builder()
			.add("uid", Des3.encode(userinfo.uid))
			.add("token", Des3.encode(""))
			.add("nickname", Des3.encode(medit.getText().toString()))
			.build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		StringParser parser = new StringParser();
		Request request = new Request.Builder()
		.url(NetConstant.SERVER_HOST_CHANGNICK)
		.post(formbody)
		.build();
		// The reply is handled asynchronously; no failure callback is overridden here.
		OkHttpClientManager.mOkHttpClient.newCall(request)
		.enqueue(new Callback<String>(parser) {
			@Override
			public void onResponse(String response) {
				Log.d("HttpLog",response);
				relultjsonMsgParse(response);
			}
		});
	}
	
	@SuppressLint("InlinedApi")
	public void relultjsonMsgParse(String response) {
		JSONObject jsobj = JSONObject.parseObject(response);
		if (jsobj == null) {
			return;
		}
		// getIntValue yields 0 when "code" is missing, which counts as an error.
		int code = jsobj.getIntValue("code");
		String msg = jsobj.getString("msg");
		jsobj.getString("data");
		if(code==10000){
			//更新本地用户信息
			userinfo.nickname = medit.getText().toString();
			SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("nickname", userinfo.nickname);
			// commit writes synchronously, so the new nickname is stored before the result is
			// returned.
			editor.commit();
			
			Intent intent = new Intent();
			// The caller receives the new nickname under the "nickname" key.
			intent.putExtra("nickname", userinfo.nickname);
			setResult(RESULT_OK, intent);
			finish();
		}else{
			Toast.makeText(this, ""+msg, Toast.LENGTH_SHORT).show();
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
}

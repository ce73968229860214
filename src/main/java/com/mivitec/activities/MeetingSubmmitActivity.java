/*
 * Lets a user propose a meeting by entering its title, official site and summary, then posts them
 * to the server. initView wires the back button to a confirmation dialog and the submit button to
 * verifi followed by submmit; the back key shares the same dialog. submmit sends the form
 * asynchronously, and jsonMsgParse reads the reply, finishing the activity on success. Unlike the
 * sign-up screen, nothing is stored locally.
 */
package com.mivitec.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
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
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.ComAlertDialog;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;

public class MeetingSubmmitActivity extends Activity {

	private Button submmit_btn ;
	private Button back_btn ;

	private EditText http_edt ;
	private EditText title_edt ;
	private EditText digest_edt ;

	private UserInfo userinfo ;
	private com.mivitec.httpparser.StringParser parser = new com.mivitec.httpparser.StringParser();
	
	private Context context ;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_submitmeeting);
		context = this ;
		// userinfo supplies the uid sent with each proposal.
		userinfo = Utils.getUserinfoFromSP(context) ;
		
		initView();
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
	

	
	public void initView(){
		back_btn = (Button) findViewById(R.id.back_btn);
		submmit_btn = (Button) findViewById(R.id.submmit_btn);
		http_edt = (EditText) findViewById(R.id.http_edt);
		title_edt = (EditText) findViewById(R.id.title_edt);
		digest_edt = (EditText) findViewById(R.id.digest_edt);
		
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				showUpdateDialogMust() ;
				
			}
		});
		
		
		
		submmit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Nothing is sent unless every field passes.
				if(verifi()){
					submmit()  ;
				}
			}
		});
		
		
		
		
	}
	
	
	public void showUpdateDialogMust(){
		// The first listener finishes the activity and the second only dismisses the dialog;
		// touches outside are ignored, so the dialog closes only through one of its two listeners.
		ComAlertDialog comAlertDialog = new ComAlertDialog(this, new ComAlertDialog.onDialogClickListener() {

			@Override
			public void onClick(Dialog dialog) {
				finish();
			}
		},"确定取消编辑么？",new ComAlertDialog.onDialogClickListener() {

			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		comAlertDialog.setCanceledOnTouchOutside(false);
		comAlertDialog.show();
	}
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key without calling super, so leaving goes through the confirmation
		// dialog; other keys keep their default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			showUpdateDialogMust() ;
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * The title is checked before the site even though the site is read first. The site must be
	 * non-empty and pass Utils.isURL, and the first failing check shows its toast and returns
	 * false.
	 */
	public  boolean verifi(){
		String http_str = http_edt.getText().toString() ;
		String title_str = title_edt.getText().toString() ;
		String digest_str = digest_edt.getText().toString() ;
		
		if(TextUtils.isEmpty(title_str)){
			Toast.makeText(this, "会议名称不能为空", Toast.LENGTH_SHORT).show() ;
			return false ;
		}

		if(TextUtils.isEmpty(http_str)){
			Toast.makeText(this, "会议官网不能为空", Toast.LENGTH_SHORT).show() ;
			return false ;
		}

		if(!Utils.isURL(http_str)){
			Toast.makeText(this, "请输入正确的官网地址", Toast.LENGTH_SHORT).show() ;
			return false ;
		}

		if(TextUtils.isEmpty(digest_str)){
			Toast.makeText(this, "会议介绍不能为空", Toast.LENGTH_SHORT).show() ;
			return false ;
		}


		return true ;
	}

	
	

	public void submmit(){

		// With no network, a toast is shown and nothing is built or sent.
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			Toast.makeText(this,  getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return  ;
		}

		String http_str = http_edt.getText().toString() ;
		String title_str = title_edt.getText().toString() ;
		String digest_str = digest_edt.getText().toString() ;
		
		
		FormBody  formbody = null ;
		try {
			// Each of the five values passes through Des3.encode before being added; the token is
			// always an encoded empty string.
			formbody  = new FormBody.Builder()
					.add("uid", Des3.encode(userinfo.uid))
					.add("token", Des3.encode(""))
					.add("title",Des3.encode(title_str))
					.add("homepage",Des3.encode(http_str))
					.add("digest",Des3.encode(digest_str))
					.build() ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		com.mivitec.httpparser.StringParser parser = new com.mivitec.httpparser.StringParser() ;
		Request request = new Request.Builder()
		.url(NetConstant.SERVER_HOST_MEETINGDOSUBS)
		.post(formbody)
		.build() ;
		// enqueue returns at once; the reply reaches onResponse later and is handed to
		// jsonMsgParse.
		OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new com.mivitec.http.Callback<String>(parser) {

			@Override
			public void onFailure(IOException e) {
				
			}
			
			@Override
			public void onResponse(String response) {
				Log.d("HttpLog",response);
				jsonMsgParse(response) ;
			}
		}) ;
		
		
	}

	
	@SuppressLint("InlinedApi")
	public void jsonMsgParse(String fromjson) {
		JSONObject jsonObject =	JSONObject.parseObject(fromjson) ;
		if(jsonObject == null)
			return  ;
		
		int errcode = jsonObject.getIntValue("code") ;
		
		String msg = jsonObject.getString("msg") ;
		
		
		jsonObject.getString("data") ;
		
		if(errcode == 10000){
			Toast.makeText(this, "会议提交成功", Toast.LENGTH_SHORT).show() ;
			finish() ;
		}else {
			Toast.makeText(this, ""+msg, Toast.LENGTH_SHORT).show() ;
		}
		
	
	}
	
	
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with nothing inflated leaves the options menu empty.
		return true;
	}



}

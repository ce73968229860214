/*
 * Collects a user's registration details for one meeting, checks them and posts them to the
 * server. onCreate reads the meeting id and partway from the launching Intent and the user from
 * Utils.getUserinfoFromSP. initView then pre-fills the six fields, either from a JSON record saved
 * under the user's uid in the SignupinfoSp preferences or, when none exists, from the user's
 * nickname, mobile and province. The submit button runs verifi, saves the entered values back to
 * SignupinfoSp and calls submmit, which sends the form asynchronously; jsonMsgParse reads the
 * reply and closes the screen on success. The back button and the back key both go through a
 * confirmation dialog before finishing.
 */
package com.mivitec.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.beans.SignupInfo;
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

public class MeetingSignUpActivity extends Activity {

	private Button submmit_btn ;
	private Button back_btn ;

	private EditText name_edt ;
	private EditText mobile_edt ;
	private EditText email_edt ;
	private EditText place_edt ;
	private EditText commpany_edt ;
	private EditText job_edt ;
	
	private UserInfo userinfo ;
	private com.mivitec.httpparser.StringParser parser = new com.mivitec.httpparser.StringParser();
	
	private Context context ;
	
	/**
	 * Meeting id and partway taken from the Intent and sent unchanged with the form;
	 * getStringExtra returns null when an extra is missing, which replaces these empty defaults.
	 */
	public String curmeeting_id = "" ;
	public String curpartway = "" ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_meetsignup);
		context = this ;
		// initView reads userinfo.uid as a preference key and submmit sends it, so both depend on
		// this lookup having returned a user.
		userinfo = Utils.getUserinfoFromSP(context) ;
		
		curmeeting_id = getIntent().getStringExtra("meeting_id") ;
		curpartway = getIntent().getStringExtra("partway") ;
		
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
		name_edt = (EditText) findViewById(R.id.name_edt);
		email_edt = (EditText) findViewById(R.id.email_edt);
		mobile_edt = (EditText) findViewById(R.id.mobile_edt);
		place_edt = (EditText) findViewById(R.id.place_edt);
		commpany_edt = (EditText) findViewById(R.id.commpany_edt);
		job_edt = (EditText) findViewById(R.id.job_edt);

		// Saved sign-up data is keyed by uid, so a stored record pre-fills only for the user who
		// wrote it; the empty-string default means nothing was saved.
		SharedPreferences sharedata_Info = context.getSharedPreferences("SignupinfoSp", MODE_PRIVATE);
		String json = sharedata_Info.getString(userinfo.uid, "") ;
		
		Log.d("ZZZ" ,"suginupjson: " + userinfo.suginup  )  ;

		if (!TextUtils.isEmpty(json)) {
			// The stored keys come from JSON.toJSONString of this same class in the submit
			// handler, so the parse and the save must stay in step on field names.
			SignupInfo signupinfo = JSON.parseObject(json, SignupInfo.class);
			name_edt.setText(""+ signupinfo.name);
			email_edt.setText(""+signupinfo.email);
			mobile_edt.setText(""+signupinfo.mobile);
			place_edt.setText(""+signupinfo.address);
			commpany_edt.setText(""+signupinfo.company);
			job_edt.setText(""+signupinfo.postion);
		} else {
			// With no saved record, email, company and job start empty, so verifi rejects the form
			// until they are typed in.
			name_edt.setText(""+userinfo.nickname);
			email_edt.setText("");
			mobile_edt.setText(""+userinfo.mobile);
			place_edt.setText(""+userinfo.province);
			commpany_edt.setText("");
			job_edt.setText("");

		}
		
	
		
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				showUpdateDialogMust() ;
				
			}
		});
		
		
		
		submmit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Validation runs first; nothing is saved or sent when any field fails.
				if(verifi()){

					String name_str = name_edt.getText().toString()   ;
					String mobile_str = mobile_edt.getText().toString()   ;
					String email_str = email_edt.getText().toString()   ;
					String place_str = place_edt.getText().toString()   ;
					String commpany_str = commpany_edt.getText().toString()   ;
					String job_str = job_edt.getText().toString()   ;

					SignupInfo signin = new SignupInfo()  ;
					signin.name = name_str ;
					signin.mobile = mobile_str ;
					signin.email = email_str ;
					signin.address = place_str ;
					signin.company = commpany_str ;
					signin.postion = job_str ;
					// Serialised the same way initView parses it back on the next visit.
					String signjson = JSON.toJSONString(signin) + "" ;
					userinfo.suginup = signjson ;
					
					Log.d("ZZZ" ,"sign: " + userinfo.suginup )  ;
					
					SharedPreferences sharedata_Info = MeetingSignUpActivity.this.context.getSharedPreferences("SignupinfoSp", MODE_PRIVATE);
					// clear() removes entries under every uid, not only this one, so after commit
					// the file holds one user's record at most.
					SharedPreferences.Editor editor = sharedata_Info.edit();

					// only the latest sign-up info is kept
					editor.clear();
					editor.putString(userinfo.uid, signjson);
					// commit writes synchronously and happens before submmit, so the values are
					// kept even when the network check or the request then fails.
					editor.commit();

					

					submmit()  ;
				}
			}
		});
		 
		
		
	}
	
	
	/**
	 * Asks the user to confirm leaving: the first listener finishes the activity and the second
	 * only dismisses the dialog. Touches outside are ignored, so the dialog closes only through
	 * one of its two listeners.
	 */
	public void showUpdateDialogMust(){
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
		// The back key is consumed here without calling super, so the activity closes only through
		// the dialog's finishing listener; other keys keep their default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			showUpdateDialogMust() ;
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Checks the fields in a fixed order and stops at the first failure, so each attempt shows one
	 * toast. Mobile and email are tested for emptiness before format, so an empty value gets the
	 * "cannot be empty" message rather than the format one.
	 */
	public  boolean verifi(){

		String name_str = name_edt.getText().toString()   ;
		String mobile_str = mobile_edt.getText().toString()   ;
		String email_str = email_edt.getText().toString()   ;
		String place_str = place_edt.getText().toString()   ;
		String commpany_str = commpany_edt.getText().toString()   ;
		String job_str = job_edt.getText().toString()   ;
		
		if(TextUtils.isEmpty(name_str)){
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show() ;
			return false ;
		}

		if(TextUtils.isEmpty(mobile_str)){
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show() ;
			return false ;
		}

		if(!Utils.isMobile(mobile_str) ){
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show() ;
			return false ;
		}

		if(TextUtils.isEmpty(email_str)){
			Toast.makeText(this, "邮箱不能为空", Toast.LENGTH_SHORT).show() ;
			return false ;
		}
		
		if(!Utils.isEmail(email_str) ){
			Toast.makeText(this, "请输入正确的邮箱", Toast.LENGTH_SHORT).show() ;
			return false ;
		}

		if(TextUtils.isEmpty(place_str)){
			Toast.makeText(this, "地址不能为空", Toast.LENGTH_SHORT).show() ;
			return false ;
		}

		if(TextUtils.isEmpty(commpany_str)){
			Toast.makeText(this, "公司不能为空", Toast.LENGTH_SHORT).show() ;
			return false ;
		}

		if(TextUtils.isEmpty(job_str)){
			Toast.makeText(this, "职位不能为空", Toast.LENGTH_SHORT).show() ;
			return false ;
		}

		

		return true ;
	}

	
	

	/**
	 * Re-reads the fields instead of taking values from the click handler, so it sends whatever
	 * the EditTexts hold at call time. With no network it shows a toast and returns before
	 * building anything.
	 */
	public void submmit(){

		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			Toast.makeText(this,  getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return  ;
		}

		String name_str = name_edt.getText().toString()   ;
		String mobile_str = mobile_edt.getText().toString()   ;
		String email_str = email_edt.getText().toString()   ;
		String place_str = place_edt.getText().toString()   ;
		String commpany_str = commpany_edt.getText().toString()   ;
		String job_str = job_edt.getText().toString()   ;
		
		
		FormBody  formbody = null ;
		try {
			// Every value, including an empty token, goes through Des3.encode; if any call throws,
			// the method returns and no request is made.
			formbody  = new FormBody.Builder()
					.add("uid", Des3.encode(userinfo.uid))
					.add("token", Des3.encode(""))
					.add("meeting_id",Des3.encode(curmeeting_id))
					.add("partway",Des3.encode(curpartway))
					.add("name",Des3.encode(name_str))
					.add("mobile",Des3.encode(mobile_str))
					.add("email",Des3.encode(email_str))
					.add("address",Des3.encode(place_str))
					.add("company",Des3.encode(commpany_str))
					.add("position",Des3.encode(job_str))
					.build() ;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		com.mivitec.httpparser.StringParser parser = new com.mivitec.httpparser.StringParser() ;
		Request request = new Request.Builder()
		.url(NetConstant.SERVER_HOST_MEETINGDOREGS)
		.post(formbody)
		.build() ;
		// enqueue returns at once; the reply arrives later in onResponse, which hands the body to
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
		// Returning true without inflating anything leaves the options menu empty.
		return true;
	}



}

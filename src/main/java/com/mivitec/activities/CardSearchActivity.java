/*
 * Takes a search keyword and hands it on. A non-empty keyword, entered through the search icon or
 * the keyboard's search or Enter action, opens CardResultActivity with the keyword under
 * "KeyWord"; an empty one only shows a toast. The mail-list row opens MailListActivity only when
 * islogin finds the "islogin" flag set in the "UserInfo" preferences. Otherwise islogin itself
 * sends the user to LoginActivity.
 */
package com.mivitec.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.beans.UserInfo;
import com.mivitec.utils.Utils;

public class CardSearchActivity extends Activity {
	private Context context;
	/**
	 * Points to the "UserInfo" preferences file; islogin reads its "islogin" flag.
	 */
	private SharedPreferences usersp;
	private UserInfo userinfo;
	private Button back_btn;
	private EditText search_et;
	private ImageView search_btn;
	private RelativeLayout maillay;
	



	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			default:
				break;
			}
			
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		usersp = context.getSharedPreferences("UserInfo", MODE_PRIVATE);
		userinfo = Utils.getUserinfoFromSP(context);
		setContentView(R.layout.act_searchcard);
		initView();
	}
	
	
	public void initView() {
		back_btn = (Button) findViewById(R.id.back_btn);
		search_btn = (ImageView) findViewById(R.id.search_btn);
		search_et = (EditText) findViewById(R.id.search_et);
		maillay = (RelativeLayout) findViewById(R.id.maillay);
		
		search_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String search = search_et.getText().toString();
				// Only an empty string is rejected, so text made only of spaces is still sent as
				// the keyword.
				if (!TextUtils.isEmpty(search)) {
					Intent intent = new Intent();
					intent.setClass(CardSearchActivity.this, CardResultActivity.class);

					Bundle bundle = new Bundle();
					bundle.putString("KeyWord",search);

					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Toast.makeText(CardSearchActivity.this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
				}
			}
		});

		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CardSearchActivity.this.finish();
			}
		});
		
		maillay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(islogin()){
					Intent intent = new Intent();
					intent.setClass(CardSearchActivity.this, MailListActivity.class);
					startActivity(intent);
				}
				
			}
		});
		
		search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Matches the keyboard's search action or an Enter key event. event is null for
				// plain editor actions, which is why it is checked before reading the key code.
				// Returning true marks the action as handled.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH)
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String search = search_et.getText().toString();
					if (!TextUtils.isEmpty(search)) {
						Intent intent = new Intent();
						intent.setClass(CardSearchActivity.this, CardResultActivity.class);

						Bundle bundle = new Bundle();
						bundle.putString("KeyWord",search);

						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						Toast.makeText(CardSearchActivity.this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				return false;
			}
		});

	}
	
	/**
	 * Besides answering, it opens LoginActivity with vfcode 1 when the flag is false, so a caller
	 * only has to act on true.
	 */
	public Boolean islogin() {
		if (usersp.getBoolean("islogin", false)) {
			return true;
		} else {
			Intent intent = new Intent(CardSearchActivity.this,LoginActivity.class);
			intent.putExtra("vfcode", 1);
			startActivity(intent);
			return false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics resume and pause calls are paired so that each visit to this screen is
		// recorded as a session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

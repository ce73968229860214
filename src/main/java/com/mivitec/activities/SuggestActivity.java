/*
 * Collects suggestion text and an email address and submits them through the Umeng feedback SDK.
 * On submit, check validates the inputs and the email is attached to the FeedbackAgent as contact
 * info. The text is then added as a user reply to the default conversation, which is synced with
 * this activity as its SyncListener. When the SDK reports the reply sent, onSendUserReply confirms
 * and closes the screen.
 */
package com.mivitec.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.mivitec.R;
import com.mivitec.beans.UserInfo;
import com.mivitec.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuggestActivity extends Activity implements SyncListener {
	private Conversation defaultConversation;
	private FeedbackAgent agent;
	private EditText contentedt, emailedt;
	private Button backbtn, submitbtn;
	public Context context;
	private UserInfo userinfo;
	/**
	 * Key under which the email goes into the contact map given to the feedback SDK.
	 */
	private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		setContentView(R.layout.act_suggest);
		userinfo = Utils.getUserinfoFromSP(this);
		initView();
		// agent is created after initView, but only the submit handler uses it, so it exists
		// before any tap.
		agent = new FeedbackAgent(this);
	}

	private FeedbackAgent fb;

	private void setUpUmengFeedback() {
		fb = new FeedbackAgent(this);
		// Sync conversation between local database and server.
		fb.sync();

		fb.openAudioFeedback(); // 开通语音反馈讨论
		fb.openFeedbackPush(); // 开通推送

		new Thread(new Runnable() {
			public void run() {
				// update the user info on the server
				fb.updateUserInfo();
			}
		}).start();
	}

	public void initView() {
		backbtn = (Button) findViewById(R.id.back_btn);
		submitbtn = (Button) findViewById(R.id.subbmit_btn);
		contentedt = (EditText) findViewById(R.id.suggest_content);
		emailedt = (EditText) findViewById(R.id.emailedt);
		emailedt.setText("");
		backbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SuggestActivity.this.finish();
			}
		});
		submitbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (check()) {
					String content = contentedt.getText().toString();
					String email = emailedt.getText().toString();

					com.umeng.fb.model.UserInfo info = new com.umeng.fb.model.UserInfo();
					info.getContact();
					Map<String, String> contact = new HashMap<String, String>();
					// The agent's contact info is replaced by a new map holding only this
					// plain-text email entry.
					contact.put(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT, email);
					info.setContact(contact);
					agent.setUserInfo(info);

					defaultConversation = agent.getDefaultConversation();
					defaultConversation.addUserReply(content);
					// Passing this activity as the listener routes the SDK's send result to
					// onSendUserReply below.
					defaultConversation.sync(SuggestActivity.this);
				}
			}
		});
	}

	/**
	 * Checks that content is present, then that an email is present, then its format via
	 * Utils.isEmail. The first failure shows a toast and returns false.
	 */
	public boolean check() {
		String content = contentedt.getText().toString();
		String email = emailedt.getText().toString();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "请输入建议内容", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtils.isEmpty(email)) {
			Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!Utils.isEmail(email)) {
			Toast.makeText(this, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void sync() {
		SyncListener listener = new SyncListener() {
			@Override
			public void onReceiveDevReply(List<Reply> replyList) {
			}

			@Override
			public void onSendUserReply(List<Reply> replyList) {
			}

		};
		// Set the listener implementation
		defaultConversation.sync(listener);
	}

	@Override
	public void onSendUserReply(List<Reply> replyList) {
		// The screen closes only once the SDK reports the reply sent; until then the form stays
		// open for another attempt.
		Toast.makeText(SuggestActivity.this, "反馈已提交", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onReceiveDevReply(List<Reply> replyList) {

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
}

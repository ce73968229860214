/*
 * Shows which of the phone's address-book contacts the server reports on the app, and lets the
 * user invite the rest. onCreate asks for READ_CONTACTS when it is not already held; once granted,
 * loadBookFriends reads the phone rows through readContacts and posts them as encoded JSON with
 * the user's uid. bookjsonMsgParse then replaces data_list with the server's answer. myListAdapter
 * draws data_list, and each row's button calls doInvite, which on success sets that row to status
 * "2" and so disables its button. Both requests stop early with a toast when no network is
 * available.
 */
package com.mivitec.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.beans.MailInfo;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.http.Callback;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 通讯录好友: the people of the phone's address book, which of them are on the app (status "1"),
 * and inviting the others (status "0"; "2" once invited).
 */
public class MailListActivity extends Activity {

	private Context context;
	private UserInfo userinfo;
	private Button back_btn;
	private ListView mailListview;
	private myListAdapter adapter;
	/**
	 * Filled only from the server's reply, not from the raw contacts; the adapter reads it, and
	 * doInvite indexes into it by row position.
	 */
	private List<MailInfo> data_list = new ArrayList<MailInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_maillist);
		context = getApplicationContext();
		userinfo = Utils.getUserinfoFromSP(context);
		back_btn = (Button) findViewById(R.id.back_btn);
		mailListview = (ListView) findViewById(R.id.country_lvcountry);
		adapter = new myListAdapter();
		mailListview.setAdapter(adapter);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// With permission already held the contacts load at once; otherwise loading waits for
		// onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			loadBookFriends();
		} else {
			// 1301 is only the request code; onRequestPermissionsResult does not check it, so the
			// grant check below applies to any permission result of this activity.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_CONTACTS }, 1301);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults, as when the request is interrupted, counts as refused.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadBookFriends();
		} else {
			Toast.makeText(this, "没有读取通讯录的权限", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 读取通讯录：姓名和手机号
	 */
	public List<MailInfo> readContacts() {
		List<MailInfo> books = new ArrayList<MailInfo>();
		// Queries phone-number rows, so a contact with two numbers yields two entries and one with
		// no number yields none.
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MailInfo info = new MailInfo();
				// The whole display name goes into lastName and firstName is blank, so the row's
				// concatenated name shows it unchanged.
				info.lastName = cursor.getString(0);
				info.firstName = "";
				// String.valueOf turns a null number into "null", which the digit filter then
				// empties; otherwise every non-digit is dropped, e.g. "+86 138-0000" becomes
				// "861380000".
				info.mobile = String.valueOf(cursor.getString(1)).replaceAll("[^0-9]", "");
				// Every local entry starts as "0"; the server's reply carries the real status for
				// each contact.
				info.status = "0";
				books.add(info);
			}
			cursor.close();
		}
		return books;
	}

	/**
	 * 通讯录中已加入的好友
	 */
	public void loadBookFriends() {
		List<MailInfo> books = readContacts();
		// No request is sent for an empty book, for example when permission is held but no numbers
		// are stored.
		if (books.isEmpty()) {
			Toast.makeText(this, "通讯录中没有联系人", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return;
		}
		FormBody body = null;
		try {
			// Each field is Des3-encoded separately; books is the whole list as one JSON array
			// string.
			body = new FormBody.Builder().add("uid", Des3.encode(userinfo.uid)).add("token", Des3.encode(""))
					.add("books", Des3.encode(JSON.toJSONString(books))).build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request.Builder().url(NetConstant.SERVER_HOST_BOOKFRIENDS).post(body).build();
		OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new Callback<String>(new StringParser()) {
			@Override
			public void onResponse(String response) {
				Log.d("HttpLog", response);
				bookjsonMsgParse(response);
			}
		});
	}

	@SuppressLint("InlinedApi")
	public void bookjsonMsgParse(String response) {
		// A reply that parses to null is dropped without any message.
		JSONObject obj = JSONObject.parseObject(response);
		if (obj == null) {
			return;
		}
		// 10000 is the success code in every reply handled here; any other code shows the server's
		// msg instead.
		if (obj.getIntValue("code") == 10000) {
			List<MailInfo> list = JSON.parseArray(obj.getString("data"), MailInfo.class);
			data_list.clear();
			data_list.addAll(list);
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, "" + obj.getString("msg"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 邀请好友
	 */
	public void doInvite(final int position) {
		// position indexes data_list both when the request is built and again when the reply
		// arrives.
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return;
		}
		FormBody body = null;
		try {
			body = new FormBody.Builder().add("uid", Des3.encode(userinfo.uid)).add("token", Des3.encode(""))
					.add("mobile", Des3.encode(data_list.get(position).mobile)).build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request.Builder().url(NetConstant.SERVER_HOST_DOINVITE).post(body).build();
		OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new Callback<String>(new StringParser()) {
			@Override
			public void onResponse(String response) {
				Log.d("HttpLog", response);
				JSONObject obj = JSONObject.parseObject(response);
				if (obj == null) {
					return;
				}
				if (obj.getIntValue("code") == 10000) {
					// Status "2" makes getView label the row 已邀请 and disable its button, so the
					// contact cannot be invited again from this list.
					data_list.get(position).status = "2";
					adapter.notifyDataSetChanged();
					// On success the server's data field holds the text shown to the user.
					Toast.makeText(MailListActivity.this, "" + obj.getString("data"), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MailListActivity.this, "" + obj.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	class myListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data_list.size();
		}

		@Override
		public Object getItem(int position) {
			return data_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled: only a null convertView is inflated, and every field, the click
			// listener included, is set again below so nothing from a previous row remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(MailListActivity.this).inflate(R.layout.mail_item, parent, false);
			}
			MailInfo info = data_list.get(position);
			((TextView) convertView.findViewById(R.id.name_tv)).setText(info.lastName + info.firstName);
			((TextView) convertView.findViewById(R.id.phone_tv)).setText(info.mobile);
			Button invite_btn = (Button) convertView.findViewById(R.id.invite_btn);
			// "1" reads 已加入, "2" reads 已邀请, and anything else, including "0" or null, reads 邀请.
			invite_btn.setText("1".equals(info.status) ? "已加入" : "2".equals(info.status) ? "已邀请" : "邀请");
			// Only "0" leaves the button clickable, so a status outside the three known ones shows
			// 邀请 but cannot be pressed.
			invite_btn.setEnabled("0".equals(info.status));
			invite_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doInvite(position);
				}
			});
			return convertView;
		}
	}
}

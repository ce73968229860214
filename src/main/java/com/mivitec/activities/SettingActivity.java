/*
 * Builds the settings list at runtime. onCreate adds feedback and update-check rows, shows log out
 * only when the stored islogin flag is set, and requests the server's own setting pages. The page
 * list and the version check both go through post, which sends one Des3-encoded form field. On
 * success code 10000, post dispatches by URL to showSettings or checkVersion. Server pages are
 * inserted at the top, ahead of the two fixed rows.
 */
package com.mivitec.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.appupdate.activityUpdate.UpdateActivity;
import com.mivitec.beans.SettingEntity;
import com.mivitec.common.NetConstant;
import com.mivitec.http.Callback;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Settings: the pages the server lists (api/systems/settings), the version check, feedback and
 * log out.
 */
public class SettingActivity extends Activity {

	/**
	 * Holds every row: fixed rows are appended, server rows are inserted by position.
	 */
	private LinearLayout con_lay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		con_lay = (LinearLayout) findViewById(R.id.con_lay);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Index -1 appends, so feedback comes first among the fixed rows and update check follows
		// it.
		addItem("意见反馈", -1, new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, SuggestActivity.class));
			}
		});
		addItem("检查更新", -1, new View.OnClickListener() {
			public void onClick(View v) {
				post(NetConstant.SERVER_HOST_VERSIONINDEX, "version", "" + Utils.getClientVersion(SettingActivity.this));
			}
		});
		final SharedPreferences usersp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		View logout_btn = findViewById(R.id.logout_btn);
		logout_btn.setVisibility(usersp.getBoolean("islogin", false) ? View.VISIBLE : View.GONE);
		logout_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the whole UserInfo preferences file drops islogin along with the rest
				// of the stored user before the screen closes.
				usersp.edit().clear().commit();
				finish();
			}
		});
		// Sent last, so the fixed rows are already in con_lay when showSettings inserts ahead of
		// them.
		post(NetConstant.SERVER_HOST_SETTING, "token", "");
	}

	private void addItem(String text, int index, View.OnClickListener listener) {
		View item = getLayoutInflater().inflate(R.layout.setting_item, con_lay, false);
		((TextView) item.findViewById(R.id.name_tv)).setText(text);
		item.setOnClickListener(listener);
		// addView with -1 appends; a non-negative index inserts before the child now at that
		// index.
		con_lay.addView(item, index);
	}

	private void post(final String url, String name, String value) {
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return;
		}
		FormBody body = null;
		try {
			body = new FormBody.Builder().add(name, Des3.encode(value)).build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request.Builder().url(url).post(body).build();
		OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new Callback<String>(new StringParser()) {
			@Override
			public void onResponse(String response) {
				Log.d("HttpLog", response);
				JSONObject jsonobject = JSONObject.parseObject(response);
				if (jsonobject == null) {
					return;
				}
				// For both requests, any code other than 10000 shows the server's msg.
				if (jsonobject.getIntValue("code") != 10000) {
					Toast.makeText(SettingActivity.this, "" + jsonobject.getString("msg"), Toast.LENGTH_SHORT).show();
				} else if (url.equals(NetConstant.SERVER_HOST_SETTING)) {
					showSettings(JSON.parseArray(jsonobject.getString("data"), SettingEntity.class));
				} else {
					checkVersion(jsonobject.getJSONObject("data"));
				}
			}
		});
	}

	// The server's pages come first, each opening in a titled web page.
	private void showSettings(List<SettingEntity> settings) {
		// Passing i as the index keeps the server pages in reply order at the top: two pages give
		// page0, page1, 意见反馈, 检查更新.
		for (int i = 0; i < settings.size(); i++) {
			final SettingEntity setting = settings.get(i);
			addItem(setting.text, i, new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(SettingActivity.this, CollegeWebActivity.class);
					intent.putExtra("Text", setting.text);
					intent.putExtra("wurl", setting.url);
					startActivity(intent);
				}
			});
		}
	}

	private void checkVersion(JSONObject version) {
		// Only a strictly greater version_code opens UpdateActivity, so a code equal to this
		// build's counts as current.
		if (version.getIntValue("version_code") > Utils.getClientVersion(this)) {
			Intent intent = new Intent(this, UpdateActivity.class);
			intent.putExtra(UpdateActivity.EXTRA_URL, version.getString("url"));
			intent.putExtra(UpdateActivity.EXTRA_SAVE_DESC, version.getString("desc"));
			startActivity(intent);
		} else {
			Toast.makeText(this, "已是最新版本", Toast.LENGTH_SHORT).show();
		}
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
}

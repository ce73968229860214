package com.mivitec.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.customview.CircleImageView;
import com.mivitec.http.Callback;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * My account: the avatar, nickname, sex, city and phone of the logged-in user, and an invite code
 * to enter. Each change goes to the server; the user it answers with is saved with
 * saveUserinfoToSP, where MeFragment reads it back.
 */
public class AccountActivity extends Activity {

	private CircleImageView user_head;
	private TextView nicktv_tv, sex_tv, city_tv, phone_tv;
	private EditText invitat_code_tv;
	private UserInfo userinfo;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_account);
		userinfo = Utils.getUserinfoFromSP(this);
		initView();
		send(NetConstant.SERVER_HOST_GETUSERINFO, false);
	}

	public void initView() {
		user_head = (CircleImageView) findViewById(R.id.user_head);
		nicktv_tv = (TextView) findViewById(R.id.nicktv_tv);
		sex_tv = (TextView) findViewById(R.id.sex_tv);
		city_tv = (TextView) findViewById(R.id.city_tv);
		phone_tv = (TextView) findViewById(R.id.phone_tv);
		invitat_code_tv = (EditText) findViewById(R.id.invitat_code_tv);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.facelay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPhotoSheet();
			}
		});
		findViewById(R.id.nick_lay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(AccountActivity.this, EditInfoActivity.class));
			}
		});
		findViewById(R.id.sex_lay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showGender();
			}
		});
		findViewById(R.id.city_lay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(AccountActivity.this, CityChooseActivity.class), 1106);
			}
		});
		findViewById(R.id.phone_lay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(AccountActivity.this, ChangePhoneActivity.class));
			}
		});
		findViewById(R.id.invite_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String code = invitat_code_tv.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					Toast.makeText(AccountActivity.this, getResources().getString(R.string.invitcode_not_equal), Toast.LENGTH_SHORT).show();
				} else {
					send(NetConstant.SERVER_HOST_DOINVITE, true, "invite_code", code);
				}
			}
		});
	}

	public void showInfo() {
		nicktv_tv.setText(userinfo.nickname);
		sex_tv.setText("1".equals(userinfo.sex) ? "男" : "0".equals(userinfo.sex) ? "女" : "");
		city_tv.setText(userinfo.city);
		phone_tv.setText(userinfo.mobile);
		if (!TextUtils.isEmpty(userinfo.headimgurl)) {
			Picasso.with(this).load(userinfo.headimgurl).placeholder(R.drawable.default_user_head)
					.error(R.drawable.default_user_head).into(user_head);
		}
	}

	// The avatar comes from the camera or the album, in an action sheet.
	public void showPhotoSheet() {
		final Dialog sheet = new Dialog(this);
		sheet.setContentView(R.layout.view_actionsheet);
		LinearLayout content = (LinearLayout) sheet.findViewById(R.id.sLayout_content);
		String[] items = {"拍照", "从相册选择"};
		for (int i = 0; i < items.length; i++) {
			final int which = i;
			TextView item = new TextView(this);
			item.setText(items[i]);
			item.setPadding(0, 24, 0, 24);
			item.setGravity(android.view.Gravity.CENTER);
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sheet.dismiss();
					if (which == 0) {
						startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1101);
					} else {
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intent, 1102);
					}
				}
			});
			content.addView(item);
		}
		sheet.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sheet.dismiss();
			}
		});
		sheet.show();
	}

	public void showGender() {
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.pop_gender);
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (v.getId() != R.id.gcancle_btn) {
					send(NetConstant.SERVER_HOST_CHANGSEX, false, "sex", v.getId() == R.id.boy_btn ? "1" : "0");
				}
			}
		};
		dialog.findViewById(R.id.boy_btn).setOnClickListener(listener);
		dialog.findViewById(R.id.girl_btn).setOnClickListener(listener);
		dialog.findViewById(R.id.gcancle_btn).setOnClickListener(listener);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			if (requestCode == 1106) {
				send(NetConstant.SERVER_HOST_CHANGCITY, false, "city", data.getStringExtra("city"));
			} else if (requestCode == 1101) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
				uploadHead(out.toByteArray());
			} else if (requestCode == 1102) {
				InputStream in = getContentResolver().openInputStream(data.getData());
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
				}
				in.close();
				uploadHead(out.toByteArray());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void uploadHead(byte[] image) throws Exception {
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return;
		}
		MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("uid", Des3.encode(userinfo.uid))
				.addFormDataPart("token", Des3.encode(""))
				.addFormDataPart("myfile", "head.jpg", RequestBody.create(MediaType.parse("image/jpeg"), image))
				.build();
		post(NetConstant.SERVER_HOST_CHANGHEAD, body, false);
	}

	/** Posts uid, token and the given name/value pairs. */
	public void send(String url, boolean tell, String... fields) {
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return;
		}
		FormBody.Builder builder = new FormBody.Builder();
		try {
			builder.add("uid", Des3.encode(userinfo.uid)).add("token", Des3.encode(""));
			for (int i = 0; i < fields.length; i += 2) {
				builder.add(fields[i], Des3.encode(fields[i + 1]));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		post(url, builder.build(), tell);
	}

	private void post(String url, RequestBody body, final boolean tell) {
		Request request = new Request.Builder().url(url).post(body).build();
		OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new Callback<String>(new StringParser()) {
			@Override
			public void onResponse(String response) {
				Log.d("HttpLog", response);
				jsonMsgParse(response, tell);
			}
		});
	}

	/** The server answers every change with the user as it now is. */
	public void jsonMsgParse(String response, boolean tell) {
		JSONObject jsonobject = JSONObject.parseObject(response);
		if (jsonobject == null) {
			return;
		}
		String msg = jsonobject.getString("msg");
		if (jsonobject.getIntValue("code") == 10000) {
			userinfo = JSON.parseObject(jsonobject.getString("data"), UserInfo.class);
			Utils.saveUserinfoToSP(this, userinfo);
			showInfo();
			if (tell) {
				Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		userinfo = Utils.getUserinfoFromSP(this);
		showInfo();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

package com.mivitec.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.beans.Goods;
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
 * Exchanges one good of the points mall (Bundle extra shop_id): shows the good and sends it to the
 * address entered. MyIntegralActivity reloads the balance when it resumes.
 */
public class AddressActivity extends Activity {
	private Button backbtn;
	private ImageView cover_iv;
	private TextView title_tv, jifen_tv, exchange_tv;
	private EditText address_edt, person_edt, phone_edt, postcode_edt;
	private UserInfo userinfo;
	private String shop_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_address);
		userinfo = Utils.getUserinfoFromSP(this);
		shop_id = getIntent().getExtras().getString("shop_id");
		backbtn = (Button) findViewById(R.id.back_btn);
		cover_iv = (ImageView) findViewById(R.id.cover_iv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		jifen_tv = (TextView) findViewById(R.id.jifen_tv);
		exchange_tv = (TextView) findViewById(R.id.exchange_tv);
		address_edt = (EditText) findViewById(R.id.address_edt);
		person_edt = (EditText) findViewById(R.id.person_edt);
		phone_edt = (EditText) findViewById(R.id.phone_edt);
		postcode_edt = (EditText) findViewById(R.id.postcode_edt);
		backbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		exchange_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(person_edt.getText().toString().trim())
						|| TextUtils.isEmpty(phone_edt.getText().toString().trim())
						|| TextUtils.isEmpty(address_edt.getText().toString().trim())) {
					Toast.makeText(AddressActivity.this, "请填写收货人、电话和地址", Toast.LENGTH_SHORT).show();
					return;
				}
				forGood();
			}
		});
		loadGood();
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

	private FormBody.Builder form() throws Exception {
		return new FormBody.Builder()
				.add("uid", Des3.encode(userinfo.uid))
				.add("token", Des3.encode(""))
				.add("shop_id", Des3.encode(shop_id));
	}

	/** The good: title, price and picture. */
	public void loadGood() {
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return;
		}
		FormBody formbody = null;
		try {
			formbody = form().build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request.Builder().url(NetConstant.SERVER_HOST_GETGOOD).post(formbody).build();
		OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new Callback<String>(new StringParser()) {
			public void onResponse(String obj) {
				Log.d("HttpLog", obj);
				JSONObject response = JSONObject.parseObject(obj);
				if (response == null)
					return;
				if (response.getIntValue("code") == 10000) {
					Goods good = JSON.parseObject(response.getString("data"), Goods.class);
					title_tv.setText("" + good.title);
					jifen_tv.setText(good.credit + "积分");
					if (!TextUtils.isEmpty(good.picture_url)) {
						Picasso.with(getApplicationContext()).load(good.picture_url)
								.placeholder(R.drawable.bg_img).error(R.drawable.bg_img).into(cover_iv);
					}
				} else {
					Toast.makeText(AddressActivity.this, "" + response.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** Exchanges the good for points and has it sent to the address; the screen closes on success. */
	public void forGood() {
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return;
		}
		FormBody formbody = null;
		try {
			formbody = form()
					.add("person", Des3.encode(person_edt.getText().toString().trim()))
					.add("phone", Des3.encode(phone_edt.getText().toString().trim()))
					.add("address", Des3.encode(address_edt.getText().toString().trim()))
					.add("postcode", Des3.encode(postcode_edt.getText().toString().trim())).build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request.Builder().url(NetConstant.SERVER_HOST_FORGOOD).post(formbody).build();
		OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new Callback<String>(new StringParser()) {
			public void onResponse(String obj) {
				Log.d("HttpLog", obj);
				JSONObject response = JSONObject.parseObject(obj);
				if (response == null)
					return;
				if (response.getIntValue("code") == 10000) {
					Toast.makeText(AddressActivity.this, "兑换成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(AddressActivity.this, "" + response.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}

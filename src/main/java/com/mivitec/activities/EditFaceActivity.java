/*
 * Edits a business card: fields are prefilled from the CardInfo extra, a cropped avatar and a
 * chosen city are collected through chained activity results, and the card is posted as a
 * multipart form. The avatar flow runs camera (1101) or gallery (1102), then the crop screen
 * (1103), then setPicToView, which saves a JPEG and records its path in tempfilepath. saveCard
 * reads that path, adds the file to the upload, and hands the server reply to jsonMsgParse. A code
 * of 10000 returns the saved fields to the caller. Leaving without saving always goes through a
 * confirmation dialog.
 */
package com.mivitec.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.beans.CardInfo;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.Constant;
import com.mivitec.common.NetConstant;
import com.mivitec.customview.CircleImageView;
import com.mivitec.http.Callback;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.ComAlertDialog;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

@SuppressLint("InlinedApi")
public class EditFaceActivity extends Activity {
	
	private Button backbtn;
	private Context context;
	private EditText name_edt;
	private EditText commpany_edt;
	private EditText position_edt;
	private TextView city_tv;
	private TextView save_tv;
	private RelativeLayout citylay;
	private CircleImageView userhead;
	private PopupWindow seletedpicpop;
	private LinearLayout seletepoplay;
	private Button takepicbtn;
	private Button albumbtn;
	private Button canclebtn;
	private UserInfo userinfo;
	private LayoutInflater inflater = null;
	private CardInfo cardinfo;
	/**
	 * Every crop result is written to this one file name, so each new avatar overwrites the
	 * previous one.
	 */
	private String photopath = Constant.head_path+"headtemp.jpg";
	/**
	 * Stays null until a crop has been saved; saveCard uploads a file only when this is set.
	 */
	private String tempfilepath;//保存头像圖片的路径
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_editface);
		// The application context is used for Picasso and preferences; dialogs and toasts use the
		// activity itself.
		context = getApplicationContext();
		userinfo = Utils.getUserinfoFromSP(context);
		// May be null when no card is passed; initView checks for that before reading any field.
		cardinfo = (CardInfo) getIntent().getSerializableExtra("CardInfo");
		inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		// 拍照和裁剪的图片存放目录
		new File(Constant.head_path).mkdirs();
		initView();
		initPhotoWindow();
	}
	
	
	public void initView(){
		backbtn = (Button) findViewById(R.id.back_btn);
		userhead = (CircleImageView) findViewById(R.id.b_img);
		city_tv = (TextView) findViewById(R.id.city_tv);
		save_tv = (TextView) findViewById(R.id.save_tv);
		citylay = (RelativeLayout) findViewById(R.id.city_lay);
		name_edt = (EditText) findViewById(R.id.name_edt);
		commpany_edt = (EditText) findViewById(R.id.commpany_edt);
		position_edt = (EditText) findViewById(R.id.position_edt);
		// The avatar is loaded only when a URL exists; otherwise the view keeps whatever image the
		// layout gives it.
		if(cardinfo != null && !TextUtils.isEmpty(cardinfo.headimgurl)){
			Picasso.with(context).load(cardinfo.headimgurl)
			.placeholder(R.drawable.default_user_head)
			.error(R.drawable.default_user_head)
			.into(userhead);
		}
		if(cardinfo != null && !TextUtils.isEmpty(cardinfo.name)){
			name_edt.setText(""+cardinfo.name);
		}else{
			name_edt.setHint("请输入");
		}
		if(cardinfo != null && !TextUtils.isEmpty(cardinfo.company)){
			commpany_edt.setText(""+cardinfo.company);
		}else{
			commpany_edt.setHint("请输入");
		}
		if(cardinfo != null && !TextUtils.isEmpty(cardinfo.position)){
			position_edt.setText(""+cardinfo.position);
		}else{
			position_edt.setHint("请输入");
		}
		if(cardinfo != null && !TextUtils.isEmpty(cardinfo.city)){
			city_tv.setText(""+cardinfo.city);
		}else{
			city_tv.setHint("请输入");
		}
		
		if(cardinfo == null){
			name_edt.setHint("请输入");
			commpany_edt.setHint("请输入");
			position_edt.setHint("请输入");
			city_tv.setHint("请输入");
		}
		
		backbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showUpdateDialogMust();
			}
		});
		
		userhead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotoMenu();
			}
		});
		
		
		citylay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditFaceActivity.this, CityChooseActivity.class);
				intent.putExtra("ActCode",1);
				// The chosen city comes back in onActivityResult under request code 1106.
				startActivityForResult(intent, 1106);
			}
		});
		
		save_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// verifi shows its own toast on failure, so nothing more is needed here.
				if(verifi()){
					saveCard();
					// Save is disabled for 2000 ms after each valid tap so that fast repeat taps
					// cannot post the card twice. The delay is fixed, so the button is re-enabled
					// even when saveCard returned early or the request is still pending.
					save_tv.setClickable(false);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							save_tv.setClickable(true);
						}
					}, 2000);
				}
			}
		});
		
	}
	
	
	public void showUpdateDialogMust(){
		// The first listener finishes the activity and discards the edits; the second only closes
		// the dialog. Touches outside are ignored, so the user must pick one.
		ComAlertDialog updateDialog = new ComAlertDialog(this,
				new ComAlertDialog.onDialogClickListener() {
			@Override
			public void onClick(Dialog dialog) {
				finish();
			}
		},"您还没有保存，确定取消编辑么？",new ComAlertDialog.onDialogClickListener() {
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.show();
	}
	
	//物理返回按键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			showUpdateDialogMust();
			// super.onKeyDown is skipped for the back key, so the default handling does not finish
			// the activity. Only the dialog's confirm button closes it.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Fields are checked in the order name, company, position, city, and only the first empty one
	 * is reported. Hints are not part of getText(), so a field showing only "请输入" counts as empty.
	 */
	public boolean verifi(){
		String name = name_edt.getText().toString();
		String company = commpany_edt.getText().toString();
		String position = position_edt.getText().toString();
		String city =  city_tv.getText().toString();
		if(TextUtils.isEmpty(name)){
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}else if(TextUtils.isEmpty(company)){
			Toast.makeText(this, "公司不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}else if(TextUtils.isEmpty(position)){
			Toast.makeText(this, "职位不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}else if(TextUtils.isEmpty(city)){
			Toast.makeText(this, "城市不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	
	//初始化相册popupwindow
		public void initPhotoWindow() {
			// The popup is as wide as the screen and as tall as its content.
			int mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
			
			// The popup and its listeners are built once and reused by every showPhotoMenu call.
			if (seletedpicpop == null) {
				seletepoplay = (LinearLayout) getLayoutInflater().inflate(R.layout.pop_choosephoto, null);
				takepicbtn = (Button) seletepoplay.findViewById(R.id.takepic_btn);
				albumbtn = (Button) seletepoplay.findViewById(R.id.album_btn);
				canclebtn = (Button) seletepoplay.findViewById(R.id.cancle_btn);
				
				takepicbtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 拍照时需要使用Action为“MediaStore.ACTION_IMAGE_CAPTURE”的Intent。
						// 并且还要指定存放拍摄回来的图片的路径。路径要使用Uri的格式
						Uri imageuri = Uri.fromFile(new File(Constant.ImgPath));
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera app writes the full image to Constant.ImgPath rather than
						// returning it; case 1101 reads it back from there.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageuri);
						
						// 调用startActivityForResult()来启动一个Activity，该Actvity执行结束后，返回到本Activity
						startActivityForResult(intent, 1101);
						seletedpicpop.dismiss();
					}
				});

				albumbtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 打开相册
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intent, 1102);
						seletedpicpop.dismiss();
					}
				});
				
				canclebtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						seletedpicpop.dismiss();
					}
				});
				seletedpicpop = new PopupWindow(seletepoplay,
						mScreenWidth, LayoutParams.WRAP_CONTENT);
				// A background drawable must be set for outside touches to dismiss the popup. A
				// transparent one keeps it invisible.
				seletedpicpop.setBackgroundDrawable(new ColorDrawable(0));
				seletedpicpop.setAnimationStyle(R.style.popwin_anim_style);
				seletedpicpop.setOutsideTouchable(true);
				seletedpicpop.setTouchable(true);
				seletedpicpop.setFocusable(true);
			}
		}
		
		public void showPhotoMenu() {
			// Relies on initPhotoWindow having run (onCreate does this), otherwise seletedpicpop
			// is null.
			seletedpicpop.showAtLocation((View) findViewById(R.id.root_lay),
					Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Cancelled or failed results for any request code are ignored, so the avatar and city
			// stay unchanged.
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case 1101:
					File file = new File(Constant.ImgPath);
					startPhotoZoom(Uri.fromFile(file));
					break;

				case 1102:
					// For a gallery pick the image is identified by the Uri in the result data,
					// not by a file path.
					Uri uri = data.getData();
					startPhotoZoom(uri);
					break;

				case 1103:
					// 拿到剪切数据
					if (data != null) {
						setPicToView(data);
					}
					break;
				case 1106:
					String city = data.getStringExtra("city");
					// Set as text, not hint, so verifi then accepts the city.
					city_tv.setText(""+city);
					break;

				default:
					break;
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		
		// 裁剪头像的绘图程序
		public void startPhotoZoom(Uri uri) {
			// 剪切图片跳转到此
			Intent intent = new Intent("com.android.camera.action.CROP");
			// "crop" is put twice, first as a boolean and then as the string "true". The second
			// put replaces the first under the same key.
			intent.putExtra("crop", true);
			// 在开启的Activity中设置imageUri.
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// 裁剪宽高比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// With a 1:1 aspect and 160×160 output, the crop returns a small square bitmap.
			intent.putExtra("outputX", 160);// 输出图片大小
			intent.putExtra("outputY", 160);
			// return-data asks the crop screen to put the bitmap into the result extras under
			// "data", which setPicToView reads.
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 1103);
		}

		// 处理剪切后返回的头像
		@SuppressWarnings("deprecation")
		private void setPicToView(Intent picdata) {
			Bundle extras = picdata.getExtras();
			// Without extras there is no bitmap, so the avatar and tempfilepath stay as they were.
			if (extras != null) {
				// 取出bitmap
				Bitmap photo = extras.getParcelable("data");
				
				/**
				 * 将裁剪后头像保存至本地
				 */
				File file = new File(photopath);
				// try-with-resources closes the stream even when compress throws. Any exception is
				// only printed.
				try (FileOutputStream out = new FileOutputStream(file)) {
					if (out != null) {
						// 以90质量压缩为JPEG
						photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// From here on, saveCard will attach photopath as the "myfile" part.
				tempfilepath = photopath;
				//临时储存头像地址
				userhead.setImageBitmap(photo);
			}
		}
		
		
		/**
		 * 保存名片
		 */
		public void saveCard(){
			// With no network, a toast is shown and nothing is sent.
			if(!CLNetCheckUtil.isNetworkAvailable(this)){
				Toast.makeText(this, getResources().getString(R.string.net_not_ailable),Toast.LENGTH_SHORT).show();
				return;
			}
			String name = name_edt.getText().toString();
			String company = commpany_edt.getText().toString();
			String position = position_edt.getText().toString();
			String city =  city_tv.getText().toString();
			MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder();
			// Every text field is passed through Des3.encode. If any encode throws, the parts
			// added before it stay in the builder and the rest are missing.
			try {
				requestBodyBuilder.addFormDataPart("uid", Des3.encode(userinfo.uid));
				requestBodyBuilder.addFormDataPart("token", Des3.encode(""));
				requestBodyBuilder.addFormDataPart("name", Des3.encode(name));
				requestBodyBuilder.addFormDataPart("company", Des3.encode(company));
				requestBodyBuilder.addFormDataPart("position", Des3.encode(position));
				requestBodyBuilder.addFormDataPart("city", Des3.encode(city));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			if(!TextUtils.isEmpty(tempfilepath)){
				File f = new File(tempfilepath);    
				// A path that is set but no longer on disk aborts the save without a message.
				if(!f.exists()){
					//文件不存在
					return;
				}
				requestBodyBuilder.addFormDataPart("myfile", f.getName(),
						RequestBody.create(guessMimeType(tempfilepath), new File(tempfilepath)));
			}
			// FORM makes the body multipart/form-data.
			requestBodyBuilder.setType(MultipartBody.FORM);
			MultipartBody mBody = requestBodyBuilder.build();
			StringParser parser = new StringParser();
			Request request = new Request.Builder()
			.url(NetConstant.SERVER_HOST_PERSONSDOBASIC)
			.post(mBody)
			.build();
			// enqueue runs the call asynchronously. The reply is decoded by StringParser and
			// passed to jsonMsgParse; failures reach the empty onFailure.
			OkHttpClientManager.mOkHttpClient.newCall(request)
			.enqueue(new Callback<String>(parser) {
				@Override
				public void onResponse(String response) {
					Log.d("HttpLog",response);
					jsonMsgParse(response);
				}
				@Override
				public void onFailure(IOException e) {
				}
			});
		}
		
		// 根据不同类型的图片文件返回对应的MediaType
	    private MediaType guessMimeType(String path) {
	        FileNameMap fileNameMap = URLConnection.getFileNameMap();
	        // The lookup uses the file extension. For "headtemp.jpg" this typically gives
	        // "image/jpeg"; for an unknown extension it gives null, which becomes
	        // application/octet-stream.
	        String contentType = fileNameMap.getContentTypeFor(path);
	        if (contentType == null) {
	            contentType = "application/octet-stream";
	        }
	        return MediaType.parse(contentType);
	    }
		
		@SuppressLint("InlinedApi")
		public void jsonMsgParse(String response) {
			JSONObject jsobj = JSONObject.parseObject(response);
			if (jsobj == null) {
				return;
			}
			// getIntValue yields 0 when "code" is absent, which takes the error branch.
			int code = jsobj.getIntValue("code");
			String msg = jsobj.getString("msg");
			String data = jsobj.getString("data");
			if(code==10000){
				// On success, "data" must hold a JSON object with the saved card. Its fields go
				// back to the caller as result extras.
				JSONObject obj = JSONObject.parseObject(data);
				String name = obj.getString("name");
				String company = obj.getString("company");
				String position = obj.getString("position");
				String city = obj.getString("city");
				String headimgurl = obj.getString("headimgurl");
				
				Intent intent = new Intent();
				intent.putExtra("name", name);
				intent.putExtra("company", company);
				intent.putExtra("position", position);
				intent.putExtra("city", city);
				intent.putExtra("headimgurl", headimgurl);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				// The "" prefix turns a null msg into the text "null" rather than passing null to
				// makeText.
				Toast.makeText(this, ""+msg, Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// This call is paired with MobclickAgent.onPause below, so the Umeng analytics SDK can
			// track the visible time of each activity.
			MobclickAgent.onResume(this);
		}

		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
	
}

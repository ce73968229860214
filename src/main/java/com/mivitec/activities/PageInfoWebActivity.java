/*
 * Shows one article. onCreate reads the InfoEntity passed under the "CurrentEntity" extra, and
 * every onResume posts its document_id to the server; on code 10000 the reply is parsed into
 * pageinfo, which fills the header views, the WebView, the comment count and the favourite icon.
 * Every later user action (opening the editor's list or the comment list, commenting, favouriting,
 * sharing) checks pageinfo and does nothing while it is still null. Comments are typed in a bottom
 * popup prepared in onCreate, and favouriting flips is_favourite locally after a success reply.
 * Sharing opens a Umeng share board, and onActivityResult hands results back to UMShareAPI.
 */
package com.mivitec.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.mivitec.R;
import com.mivitec.beans.InfoEntity;
import com.mivitec.beans.PageInfoEntity;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.customview.CircleImageView;
import com.mivitec.http.Callback;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 文章详情
 */
@SuppressLint({ "InlinedApi", "NewApi" })
public class PageInfoWebActivity extends Activity {
	// Application context, not the activity; used for Picasso loads and the empty-comment toast.
	private Context context;
	private Button backbtn, share_btn;
	private CircleImageView user_head;
	private TextView my_nick, mcontitletv, mcontimetv;
	private TextView wping_edit;
	private ImageView collect_iv;
	// Screen width in pixels, set in initView and used as the comment popup's width, so initView
	// must run before initPingLunWindow.
	private int disWidth;
	// The "UserInfo" preferences file; islogin reads its "islogin" flag.
	private SharedPreferences usersp;
	private WebView mWebView;
	// Re-read on every onResume; its uid is sent with every request.
	private UserInfo userinfo;
	// Null until the first successful load, then replaced on each reload.
	public PageInfoEntity pageinfo;
	// Comes from the launching intent; it supplies document_id for loading and the picture and
	// title for sharing.
	public InfoEntity curInfoItemEntity;
	private TextView ping_num;
	private ImageView pl_iv;

	private String shareImgUrl;
	private int CurrentImgIndex = 0, CurrentImgPosation = 0;
	private ArrayList<String> imgUrlList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pageinfoweb);
		context = this.getApplicationContext();
		userinfo = Utils.getUserinfoFromSP(PageInfoWebActivity.this);
		usersp = this.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		// The launching intent must carry extras with a Serializable InfoEntity under
		// "CurrentEntity"; if getExtras() returned null this line would throw.
		curInfoItemEntity = (InfoEntity) (getIntent().getExtras()
				.getSerializable("CurrentEntity"));

		// This order matters: initView sets disWidth, which initPingLunWindow then uses as the
		// popup width.
		initView();
		initPingLunWindow();

		Config.OpenEditor=true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded here so that a uid saved by LoginActivity is used as soon as the user comes
		// back.
		userinfo = Utils.getUserinfoFromSP(PageInfoWebActivity.this);
		MobclickAgent.onResume(this);
		// Runs on every resume, including returns from login or the comment list, so the comment
		// count and favourite state are fetched again.
		loadPageInfo();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void initView() {
		backbtn = (Button) this.findViewById(R.id.back_btn);
		share_btn = (Button) this.findViewById(R.id.share_btn);
		user_head = (CircleImageView) this.findViewById(R.id.user_head);
		my_nick = (TextView) this.findViewById(R.id.my_nick);
		mcontitletv = (TextView) this.findViewById(R.id.content_title);
		mcontimetv = (TextView) this.findViewById(R.id.content_time);
		WindowManager wmManager = getWindowManager();
		Display display = wmManager.getDefaultDisplay();
		disWidth = display.getWidth();
		wping_edit = (TextView) this.findViewById(R.id.wping_edit);
		collect_iv = (ImageView) this.findViewById(R.id.collect_iv);
		ping_num = (TextView) this.findViewById(R.id.ping_num);
		pl_iv = (ImageView) this.findViewById(R.id.pl_iv);

		mWebView = (WebView) this.findViewById(R.id.webview);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUseWideViewPort(true);
		// Wide viewport plus overview mode start the page zoomed out to its full width,
		// SINGLE_COLUMN fits content to the screen, and zoom is switched off.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setDisplayZoomControls(false);

		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setLoadWithOverviewMode(true);

		backbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		user_head.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The editor's article list opens only once pageinfo is loaded with a non-empty
				// editor_id.
				if (pageinfo != null
						&& !TextUtils.isEmpty(pageinfo.editor_id)) {
					Intent intent = new Intent(PageInfoWebActivity.this,
							ArticleListActivity.class);
					intent.putExtra("editor_id", pageinfo.editor_id);
					startActivity(intent);
				}
			}
		});

		share_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The share board opens only once a share URL is known.
				if (pageinfo != null
						&& !TextUtils.isEmpty(pageinfo.shareurl)) {
					initialUM();
				}
			}
		});

		wping_edit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// islogin() runs first and opens LoginActivity when logged out, so a logged-out
				// tap always leads to login even before pageinfo loads.
				if(islogin() && pageinfo != null){
					showPingLunPopMenu();
				}

			}
		});

		pl_iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The comment list receives the whole loaded pageinfo as an extra.
				if (pageinfo == null) return;
				Intent intent = new Intent(PageInfoWebActivity.this,
						CommentListActivity.class);
				intent.putExtra("pageinfo", pageinfo);
				startActivity(intent);
			}
		});

		ping_num.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (pageinfo == null) return;
				Intent intent = new Intent(PageInfoWebActivity.this,
						CommentListActivity.class);
				intent.putExtra("pageinfo", pageinfo);
				startActivity(intent);
			}
		});
		collect_iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The button is disabled for 2000 ms so a double tap cannot send two toggle
				// requests that cancel each other.
				if(islogin() && pageinfo != null){
					collect();
					// 防止连续点击，2 秒后恢复
					collect_iv.setClickable(false);
					new Handler().postDelayed(new Runnable(){
						public void run(){
							collect_iv.setClickable(true);
						}
					}, 2000);
				}
				
			}
		});

	}

	/**
	 * 判断用户是否登录，如果没有登录，就返回登录界面。
	 */
	public Boolean islogin() {
		// A missing key counts as logged out.
		Boolean islogin = usersp.getBoolean("islogin", false);
		if (islogin) {

			return true;
		} else {
			// Returns false after starting login, so callers act only when the user is already
			// logged in.
			Intent i = new Intent(PageInfoWebActivity.this, LoginActivity.class);
			i.putExtra("vfcode", 1);
			startActivity(i);
			return false;
		}
	}

	public void loadPageInfo() {
		// With no network a toast is shown and pageinfo keeps whatever it held before.
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			Toast.makeText(this,
					this.getResources().getString(R.string.net_not_ailable),
					Toast.LENGTH_SHORT).show();
			return;
		}

		FormBody formbody = null;
		try {
			// Each field is passed through Des3.encode; if encoding throws, the stack trace is
			// printed and no request is sent.
			formbody = new FormBody.Builder()
					.add("uid", Des3.encode(userinfo.uid))
					.add("token", Des3.encode(""))
					.add("type", Des3.encode("ios"))
					.add("document_id", Des3.encode(curInfoItemEntity.document_id))
					.build();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		StringParser parser01 = new StringParser();
		Request request = new Request.Builder()
				.url(NetConstant.SERVER_HOST_GETDOCUMENT)
				.post(formbody).build();

		Call call = OkHttpClientManager.mOkHttpClient
				.newCall(request);
		// The Callback, given a StringParser, hands the response body as a String to onResponse,
		// which logs it and parses it.
		call.enqueue(new Callback<String>(parser01) {
			@Override
			public void onResponse(String result) {
				Log.d("HttpLog", result);
				relultjsonMsgParse(result);
			}
		});

	}

	@SuppressLint("InlinedApi")
	public void relultjsonMsgParse(String sb) {
		// A null parse result ends the method without any message.
		JSONObject result = JSONObject.parseObject(sb);
		if (result == null) {
			return;
		}
		int code = result.getIntValue("code");
		String msg = result.getString("msg");
		String jsonData = result.getString("data");
		// Only code 10000 counts as success; any other code shows the server's msg, and a missing
		// msg shows as "null".
		if (code == 10000) {
			pageinfo = JSON.parseObject(jsonData, PageInfoEntity.class);
			setHtml();
			ping_num.setText(pageinfo.comment + "");
			// "0" shows collect_n and any other non-empty value shows collect_p; a null or empty
			// is_favourite leaves the icon as it was.
			if (!TextUtils.isEmpty(pageinfo.is_favourite)) {
				if (pageinfo.is_favourite.equals("0")) {
					collect_iv.setImageResource(R.drawable.collect_n);
				} else {
					collect_iv.setImageResource(R.drawable.collect_p);
				}
			}
		} else {
			Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
		}
	}

	public void setHtml() {
		if (!TextUtils.isEmpty(pageinfo.headimgurl)) {
			Picasso.with(context).load(pageinfo.headimgurl)
					.placeholder(R.drawable.default_user_head)
					.error(R.drawable.default_user_head).into(user_head);
		}
		// Concatenating with "" turns a null field into the text "null" rather than throwing.
		my_nick.setText(pageinfo.editor + "");
		mcontitletv.setText(pageinfo.title + "");
		mcontimetv.setText(pageinfo.date + "");

		if (!TextUtils.isEmpty(pageinfo.content)) {
			// Double quotes become single quotes, CR and LF become spaces, and CDATA comment
			// markers are blanked; for example <a href="x"> becomes <a href='x'>. Null or empty
			// content leaves the WebView untouched.
			String endline = pageinfo.content.replace("\"", "'")
					.replace("\n", " ").replace("\r", " ")
					.replace("// <![CDATA[", " ").replace("// ]]>", " ");
			mWebView.loadDataWithBaseURL(null, endline, "text/html", "utf-8",
					null);
		}
	}

	// Comment popup state: the view and its listener are built once and reused.
	private PopupWindow mHuiFuWindow;
	private LinkedList<String> linkedList;
	private RelativeLayout huifupoplay;
	private Button sendbtn;
	private EditText pingedt;

	// The content view and send listener are built only while mHuiFuWindow is null, but a new
	// PopupWindow is made on every call.
	public void initPingLunWindow() {
		if (mHuiFuWindow == null) {
			huifupoplay = (RelativeLayout) getLayoutInflater().inflate(
					R.layout.pop_pinglun, null);
			sendbtn = (Button) huifupoplay.findViewById(R.id.send_btn);
			pingedt = (EditText) huifupoplay
					.findViewById(R.id.edit_huiping_content);
			pingedt.setText("");
			sendbtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Whether the text was empty or sent, focus is cleared and the popup closes,
					// so an empty send shows a toast and closes the popup.
					if (TextUtils.isEmpty(pingedt.getText().toString())) {
						Toast.makeText(context, "内容不能为空！ ", Toast.LENGTH_SHORT)
								.show();
					} else {
						// The text is read into the request here, before the popup closes.
						writePingLun();
					}
					pingedt.clearFocus();
					if (mHuiFuWindow != null && mHuiFuWindow.isShowing()) {
						mHuiFuWindow.dismiss();
					}
				}
			});
		}
		pingedt.setText("");
		// Full screen width and content height; focusable so the EditText can take keyboard input.
		mHuiFuWindow = new PopupWindow(huifupoplay, disWidth,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		// A background drawable (fully transparent colour 0) is set so touches outside dismiss the
		// popup.
		mHuiFuWindow.setBackgroundDrawable(new ColorDrawable(0));
		mHuiFuWindow.setOutsideTouchable(true);
		mHuiFuWindow.setTouchable(true);
		mHuiFuWindow.setFocusable(true);
		mHuiFuWindow.setAnimationStyle(R.style.PopupAnimationBottom);
		mHuiFuWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	public void showPingLunPopMenu() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard, so it opens if it is currently hidden.
		imm.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
		pingedt.setFocusable(true);
		pingedt.setText("");
		// Anchored to the page's root layout at the bottom; because the popup is screen-wide, the
		// right gravity has no visible effect.
		mHuiFuWindow.showAtLocation(
				(View) findViewById(R.id.paginfohome_lay),
				Gravity.BOTTOM | Gravity.RIGHT, 0, 0);

	}

	public void writePingLun() {
		// Same guard and request shape as loadPageInfo, with the popup text as content and
		// parent_id "0".
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			Toast.makeText(this,
					this.getResources().getString(R.string.net_not_ailable),
					Toast.LENGTH_SHORT).show();
			return;
		}

		FormBody formbody = null;
		try {
			formbody = new FormBody.Builder()
					.add("uid", Des3.encode(userinfo.uid))
					.add("token", Des3.encode(""))
					.add("document_id", Des3.encode(pageinfo.document_id))
					.add("parent_id", Des3.encode("0"))
					.add("content", Des3.encode(pingedt.getText().toString()))
					.build();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		StringParser parser01 = new StringParser();
		Request request = new Request.Builder()
				.url(NetConstant.SERVER_HOST_WRITECOMENT)
				.post(formbody).build();

		Call call = OkHttpClientManager.mOkHttpClient
				.newCall(request);
		call.enqueue(new Callback<String>(parser01) {
			@Override
			public void onResponse(String result) {
				Log.d("HttpLog", result);
				writepinglunjsonMsgParse(result);
			}
		});

	}

	@SuppressLint("InlinedApi")
	public void writepinglunjsonMsgParse(String sb) {
		JSONObject result = JSONObject.parseObject(sb);
		if (result == null) {
			return;
		}
		int code = result.getIntValue("code");
		String msg = result.getString("msg");
		String jsonData = result.getString("data");
		if (code == 10000) {
			Toast.makeText(PageInfoWebActivity.this, "评论成功", Toast.LENGTH_SHORT)
					.show();
			
			// Adds one to the local count, for example "12" becomes "13"; a non-numeric comment
			// value would make Integer.valueOf throw NumberFormatException.
			int num = (Integer.valueOf(pageinfo.comment)) + 1;
			pageinfo.comment = String.valueOf(num);
		} else {
			Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
		}
	}

	public void collect() {
		// Sends uid, token and document_id only; the server reply decides the new state, which
		// collectnjsonMsgParse applies.
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			Toast.makeText(this,
					this.getResources().getString(R.string.net_not_ailable),
					Toast.LENGTH_SHORT).show();
			return;
		}

		FormBody formbody = null;
		try {
			formbody = new FormBody.Builder()
					.add("uid", Des3.encode(userinfo.uid))
					.add("token", Des3.encode(""))
					.add("document_id", Des3.encode(pageinfo.document_id))
					.build();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		StringParser parser01 = new StringParser();
		Request request = new Request.Builder()
				.url(NetConstant.SERVER_HOST_COLLDOCUMENT)
				.post(formbody).build();

		Call call = OkHttpClientManager.mOkHttpClient
				.newCall(request);
		call.enqueue(new Callback<String>(parser01) {
			@Override
			public void onResponse(String result) {
				Log.d("HttpLog", result);
				collectnjsonMsgParse(result);
			}
		});
	}

	@SuppressLint("InlinedApi")
	public void collectnjsonMsgParse(String sb) {
		JSONObject result = JSONObject.parseObject(sb);
		if (result == null) {
			return;
		}
		int code = result.getIntValue("code");
		String msg = result.getString("msg");
		String jsonData = result.getString("data");
		if (code == 10000) {
			// On success the local flag flips: "0" becomes "1" with the collect_p icon, any other
			// non-empty value becomes "0" with collect_n, and an empty flag changes nothing.
			if (!TextUtils.isEmpty(pageinfo.is_favourite)) {
				if (pageinfo.is_favourite.equals("0")) {
					pageinfo.is_favourite = "1";
					collect_iv.setImageResource(R.drawable.collect_p);
				} else {
					pageinfo.is_favourite = "0";
					collect_iv.setImageResource(R.drawable.collect_n);
				}
			}
			// The success toast shows the server's data field as text.
			Toast.makeText(this, "" + jsonData, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
		}
	}

	// Called when a board entry is tapped; each matching branch builds and sends its own
	// ShareAction, all linking to pageinfo.shareurl and reporting to umShareListener.
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

			// The image and title come from the intent's entity, not from pageinfo; a null
			// picture_url or title becomes the text "null".
			UMImage image = new UMImage(PageInfoWebActivity.this, "" + curInfoItemEntity.picture_url);
			String title = "" + curInfoItemEntity.title;
			if (share_media.equals(SHARE_MEDIA.WEIXIN)) {
				new ShareAction(PageInfoWebActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
						.withMedia(image).withText("分享").withTitle(title)
						.withTargetUrl(pageinfo.shareurl).share();
			}

			if (share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
				new ShareAction(PageInfoWebActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
						.withMedia(image).withText("分享").withTitle(title)
						.withTargetUrl(pageinfo.shareurl).share();
			}

			// SINA and QZONE pass the title as the text and set no separate title.
			if (share_media.equals(SHARE_MEDIA.SINA)) {
				new ShareAction(PageInfoWebActivity.this).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener)
						.withMedia(image).withText(title)
						.withTargetUrl(pageinfo.shareurl).share();
			}

			if (share_media.equals(SHARE_MEDIA.QQ)) {
				new ShareAction(PageInfoWebActivity.this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
						.withMedia(image).withText("分享").withTitle(title)
						.withTargetUrl(pageinfo.shareurl).share();
			}

			if (share_media.equals(SHARE_MEDIA.QZONE)) {
				new ShareAction(PageInfoWebActivity.this).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
						.withMedia(image).withText(title)
						.withTargetUrl(pageinfo.shareurl).share();
			}

			if (share_media.equals(SHARE_MEDIA.EMAIL)) {
				// The email body repeats the share link after a fixed label.
				String text = "分享连接： " + pageinfo.shareurl;
				new ShareAction(PageInfoWebActivity.this).setPlatform(SHARE_MEDIA.EMAIL).setCallback(umShareListener)
						.withMedia(image).withText(text).withTitle(title)
						.withTargetUrl(pageinfo.shareurl).share();
			}

		}
	};

	private void initialUM() {

		// Only these three platforms appear on the board, in this order.
		SHARE_MEDIA[] list = new SHARE_MEDIA[]{
				SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.EMAIL
		};

		new ShareAction(this).setDisplayList(list).
				setShareboardclickCallback(shareBoardlistener)
				.open();
	}

	// Each outcome shows the platform name followed by a success, failure or cancel message.
	UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {

			Toast.makeText(PageInfoWebActivity.this, platform + " 分享成功啦",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(PageInfoWebActivity.this, platform + " 分享失败啦",
					Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(PageInfoWebActivity.this, platform + " 分享取消了",
					Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// super runs first, then every result is forwarded to UMShareAPI so the share SDK can
		// finish flows that return through this activity.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

}

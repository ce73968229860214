/*
 * Shows a web page in a WebView titled from intent extras, and lets the user share its link
 * through a bottom popup of five social platforms. onCreate reads the "Text", "wurl" and "picurl"
 * extras that the other methods use, then initView configures and loads the WebView and
 * initShareWindow builds the popup. showShareMenu depends on that order, since it uses sharepop.
 * Each share button starts a ShareAction with umShareListener as its callback, and
 * onActivityResult forwards results to UMShareAPI. The lifecycle callbacks pass pause, resume and
 * destroy on to the WebView and the analytics agent.
 */
package com.mivitec.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.mivitec.R;

public class CollegeWebActivity extends Activity {
	private Context context;
	private WebView webview;
	private String wurl;
	private TextView title_tv;
	private Button backbtn;
	private String text,picurl;
	private Button share_btn;//分享按钮
	private PopupWindow sharepop;
	private LinearLayout sharepoplay;
	private ImageView weixin_iv, cirle_iv, email_iv,  qq_iv, qzone_iv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getApplicationContext();
		setContentView(R.layout.act_collegeweb);
		text=getIntent().getStringExtra("Text");
		wurl=getIntent().getStringExtra("wurl");
		picurl=getIntent().getStringExtra("picurl");
		initView();
		Config.OpenEditor = true;
		initShareWindow();

	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	public void initView() {
		backbtn = (Button) findViewById(R.id.back_btn);
		share_btn=(Button)findViewById(R.id.share_btn);
		webview = (WebView) findViewById(R.id.webview);
		title_tv = (TextView) findViewById(R.id.title_tv);
		// Prefixing with an empty string turns a missing "Text" extra into the text "null"; the
		// share buttons use the same pattern.
		title_tv.setText(""+text);
		webview.getSettings();
		// Mixed-content mode exists only from Lollipop (API 21), so older devices skip this
		// setting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);

		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		settings.setUseWideViewPort(true);
		settings.setAllowFileAccess(false);
		settings.setSupportZoom(true);
		settings.setLoadWithOverviewMode(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(wurl);
		// Loading the link in the same view and returning true keeps navigation inside this
		// WebView instead of handing it to another app.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//被WebView加载的链接进行拦截，然后加载 WebView
				view.loadUrl(url);
				return true;
			}
		});

		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		share_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The share menu opens only when a page URL was supplied.
				if (!TextUtils.isEmpty(wurl)){
					showShareMenu();
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first and closes the activity only when there is no
		// page to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
	/**
	 * The analytics agent is paired with onPause below to track the screen session, and the
	 * WebView is resumed and paused together with the activity.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		webview.onResume();

	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		webview.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed with the activity so that it releases its resources.
		if (webview!=null){
			webview.destroy();
		}
	}
	//初始化分享
	public void initShareWindow() {
		// The popup spans the full screen width. The null check means its views and listeners are
		// built only on the first call.
		int screen_width = getWindowManager().getDefaultDisplay().getWidth();
		if (sharepop == null) {
			sharepoplay = (LinearLayout) getLayoutInflater().inflate(
					R.layout.share_containerbord, null);

			weixin_iv = (ImageView) sharepoplay.findViewById(R.id.weixin_iv);
			cirle_iv = (ImageView) sharepoplay.findViewById(R.id.cirle_iv);
			email_iv = (ImageView) sharepoplay.findViewById(R.id.email_iv);
			qq_iv = (ImageView) sharepoplay.findViewById(R.id.qq_iv);
			qzone_iv = (ImageView) sharepoplay.findViewById(R.id.qzone_iv);
			weixin_iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Each platform button builds the share image from picurl, shares text, title
					// and target URL, and then dismisses the popup. WeChat, WeChat Moments, QQ and
					// Qzone send the same content and differ only in platform.
					UMImage image = new UMImage(CollegeWebActivity.this.context, picurl);
					String sharstrtext=""+text;
					new ShareAction(CollegeWebActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
							.setCallback(umShareListener)
							.withMedia(image)
							.withText(sharstrtext)
							.withTitle(sharstrtext)
							.withTargetUrl(wurl)
							.share();
					sharepop.dismiss();
				}
			});
			cirle_iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					UMImage image = new UMImage(CollegeWebActivity.this.context, picurl);
					String sharstrtext=""+text;
					new ShareAction(CollegeWebActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
							.setCallback(umShareListener)
							.withMedia(image)
							.withText(sharstrtext)
							.withTitle(sharstrtext)
							.withTargetUrl(wurl)
							.share();
					sharepop.dismiss();
				}
			});
			email_iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					UMImage image = new UMImage(CollegeWebActivity.this.context, picurl);
					String sharstrtext=""+text;
					// Email differs: its body is the link after a label, while the title stays the
					// page text.
					String sharesub="分享连接： "+wurl;

					new ShareAction(CollegeWebActivity.this).setPlatform(SHARE_MEDIA.EMAIL)
							.setCallback(umShareListener)
							.withMedia(image)
							.withText(sharesub)
							.withTitle(sharstrtext)
							.withTargetUrl(wurl)
							.share();
					sharepop.dismiss();
				}
			});

			qq_iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					UMImage image = new UMImage(CollegeWebActivity.this.context, picurl);
					String sharstrtext=""+text;
					new ShareAction(CollegeWebActivity.this).setPlatform(SHARE_MEDIA.QQ)
							.setCallback(umShareListener)
							.withMedia(image)
							.withText(sharstrtext)
							.withTitle(sharstrtext)
							.withTargetUrl(wurl)
							.share();
					sharepop.dismiss();
				}
			});
			qzone_iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					UMImage image = new UMImage(CollegeWebActivity.this.context, picurl);
					String sharstrtext=""+text;
					new ShareAction(CollegeWebActivity.this).setPlatform(SHARE_MEDIA.QZONE)
							.setCallback(umShareListener)
							.withMedia(image)
							.withText(sharstrtext)
							.withTitle(sharstrtext)
							.withTargetUrl(wurl)
							.share();
					sharepop.dismiss();
				}
			});

			sharepop = new PopupWindow(sharepoplay, screen_width,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable is set so that touches outside the popup and the back key can
			// dismiss it; focusable lets the popup receive those events.
			sharepop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			sharepop.setAnimationStyle(R.style.popwin_anim_style);
			sharepop.setOutsideTouchable(true);
			sharepop.setTouchable(true);
			sharepop.setFocusable(true);
		}
	}

	// 显示分享菜单
	public void showShareMenu() {
		// The popup is shown at the bottom right of the hlay view with no offset; initShareWindow
		// must have run first, or sharepop is null.
		sharepop.showAtLocation((View) findViewById(R.id.hlay), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets the share SDK finish shares that return through another app's
		// activity.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	/** 分享回调 **/
	UMShareListener umShareListener = new UMShareListener() {
		// Success is silent, while errors and cancels show a toast with the platform name. The
		// listener is a field initialised with the activity, so it exists before any share button
		// uses it.
		@Override
		public void onResult(SHARE_MEDIA platform) {

		}


		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(CollegeWebActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(CollegeWebActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};
}

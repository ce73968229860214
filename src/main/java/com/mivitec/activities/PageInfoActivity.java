/*
 * Shows one article: on each resume it posts the article's document_id to the server, parses the
 * JSON reply into the shared pageinfo field, and renders its HTML body in a WebView. Injected
 * script routes image taps back through a JavaScript bridge to a full-screen gallery. Comment,
 * favourite and share actions all read the loaded pageinfo, and their buttons do nothing until a
 * successful load has set it. Each network call Des3-encodes its form fields, posts them with
 * OkHttp, and hands the reply string to a matching parse method. Only a reply code of 10000 is
 * handled as success; any other code is shown as a toast.
 */
package com.mivitec.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.mivitec.R;
import com.mivitec.beans.InfoEntity;
import com.mivitec.beans.PageInfoEntity;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.Constant;
import com.mivitec.common.NetConstant;
import com.mivitec.http.Callback;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Activity holding the article view, comment popup and share popup. Every button handler and
 * bridge callback reads the same pageinfo and imgUrlList fields.
 */
@SuppressLint({ "InlinedApi", "NewApi", "SetJavaScriptEnabled" })
public class PageInfoActivity extends Activity {
	// Stays null until relultjsonMsgParse succeeds, so every handler that uses it checks for null
	// first or is only reachable after a load.
	public PageInfoEntity pageinfo;
	// Taken from the launching intent's "CurrentEntity" extra; it supplies the document_id for
	// loading and the picture_url used as the share image.
	public InfoEntity curInfoItemEntity;
	private static String filePath;
	private int disWidth;
	private Context context;
	private WebView webview;
	private UserInfo userinfo;
	private TextView wping_edit,ping_num,htmltv;
	private Button backbtn, sendbtn,share_btn;
	private RelativeLayout huifupoplay;
	private EditText pingedt;
	private String shareImgUrl;
	private ImageView weixin_iv, cirle_iv, qq_iv, qzone_iv, email_iv,collect_iv,pl_iv;
	// 公用
	private PopupWindow mHuiFuWindow, sharepop;
	private LinearLayout sharepoplay;
	private LinkedList<String> linkedList;
	// The "UserInfo" preferences file; islogin reads its "islogin" flag each time, so a login
	// finished elsewhere takes effect without restarting this screen.
	private SharedPreferences usersp;
	// 获取html图片
	private int CurrentImgIndex = 0, CurrentImgPosation = 0;
	// Image URLs from the current article, in page order; openImage uses a URL's position here as
	// the gallery start index.
	private ArrayList<String> imgUrlList = new ArrayList<>();

	// Opens the image URL and reads it synchronously into a Drawable sized to its own pixels. Any
	// failure while opening or decoding returns null.
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			Drawable drawable;
			try {
				URL aryURI = new URL(source);
				InputStream is = aryURI.openStream();
				drawable = Drawable.createFromStream(is, "");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pageinfo);
		context = getApplicationContext();
		userinfo = Utils.getUserinfoFromSP(this);
		usersp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		Bundle mBundle = getIntent().getExtras();
		// getExtras() is dereferenced directly, so this screen must be started with an extras
		// bundle holding a serialized "CurrentEntity".
		curInfoItemEntity = (InfoEntity) mBundle.getSerializable("CurrentEntity");

		// initView must run before initPingLunWindow because it sets disWidth, which becomes the
		// comment popup's width.
		initView();
		initPingLunWindow();
		Config.OpenEditor = true; // 友盟分享前的编辑界面开启
		initShareWindow();
		Constant.PushJson = null;


	}

	public void onResume() {
		super.onResume();
		// Re-read on every resume so a uid obtained in LoginActivity is used by the next request.
		// loadPageInfo then refetches the article, which also refreshes the comment count and
		// favourite icon.
		userinfo = Utils.getUserinfoFromSP(this);

		MobclickAgent.onResume(this); // 友盟统计
		webview.onResume();
		loadPageInfo();

	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this); // 友盟统计
		webview.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is released here because it holds the JavaScript bridge, which refers back
		// to this activity.
		if (webview != null)
			webview.destroy();
	}

	public void initView() {
		backbtn = (Button) findViewById(R.id.back_btn);	
		share_btn = (Button) findViewById(R.id.share_btn);		
		// Screen width in pixels. The comment popup uses it so the popup spans the full display.
		disWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		wping_edit=(TextView) findViewById(R.id.wping_edit);
		collect_iv=(ImageView) findViewById(R.id.collect_iv);
		ping_num = (TextView) findViewById(R.id.ping_num);
		pl_iv= (ImageView) findViewById(R.id.pl_iv);
		webview = (WebView) findViewById(R.id.wb);
		htmltv = (TextView) findViewById(R.id.htmltv);

		// 返回按钮
		backbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
			
				finish();
			}
		});

		// 分享按钮
		share_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Map<String, String> map = new HashMap<>();
				map.put("type", "share");
				map.put("quantity", "3");
				MobclickAgent.onEvent(PageInfoActivity.this, "docshare",map);	
				// The share menu opens only after a load has given a non-empty shareurl, so the
				// share listeners can read pageinfo without a null check.
				if (pageinfo != null
						&& !TextUtils.isEmpty(pageinfo.shareurl)) {
					showShareMenu();
				} 
			}
		});
		wping_edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { // 写评论
				// islogin runs first and opens LoginActivity when the user is not logged in. With
				// the article still unloaded, it can open the login screen even though no popup
				// follows.
				if (islogin() && pageinfo != null){
					showPingLunPopMenu();
				}

			}
		});
		pl_iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { // 评论列表
				Map<String, String> map = new HashMap<>();
				map.put("type", "comment");
				map.put("quantity", "4");
				MobclickAgent.onEvent(PageInfoActivity.this, "doccomment",map);	
				// The analytics event is recorded before this check, so it is counted even when
				// the article has not loaded yet.
				if (pageinfo == null) return;
				Intent intent = new Intent(PageInfoActivity.this,
						CommentListActivity.class);
				intent.putExtra("pageinfo", pageinfo);
				startActivity(intent);
			}
		});
		// Same behaviour as the comment icon: the count label is a second way into the comment
		// list.
		ping_num.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { // 评论列表
				Map<String, String> map = new HashMap<>();
				map.put("type", "comment");
				map.put("quantity", "4");
				MobclickAgent.onEvent(PageInfoActivity.this, "doccomment",map);	
				if (pageinfo == null) return;
				Intent intent = new Intent(PageInfoActivity.this,
						CommentListActivity.class);
				intent.putExtra("pageinfo", pageinfo);
				startActivity(intent);
			}
		});
		collect_iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { // 收藏
				Map<String, String> map = new HashMap<>();
				map.put("type", "fav");
				map.put("quantity", "5");
				MobclickAgent.onEvent(PageInfoActivity.this, "docfav",map);
				if (islogin() && pageinfo != null) {
					collect();
					// Disables the icon for 2000 ms so rapid taps cannot send several toggle
					// requests before the first reply flips is_favourite.
					collect_iv.setClickable(false);
					new Handler().postDelayed(new Runnable(){
						public void run() {
							collect_iv.setClickable(true);
						}
					}, 2000);
				}
			}
		});
		
	}
	// Returns true when the stored "islogin" flag is set. Otherwise it starts LoginActivity with
	// vfcode 1 and returns false, so callers only need to skip their action.
	public Boolean islogin() {
		boolean hasLogined = usersp.getBoolean("islogin", false);
		if (hasLogined) {
			return true;	
		} else {
			Intent intent = new Intent(PageInfoActivity.this,LoginActivity.class);
			intent.putExtra("vfcode", 1);
			startActivity(intent);
			return false;
		}

	}
	// Requests the article for curInfoItemEntity. With no network it shows a toast and sends
	// nothing. If encoding any field throws, the request is dropped after printing the stack
	// trace.
	public void loadPageInfo() {
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			Toast.makeText(PageInfoActivity.this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return;
		}
		
		FormBody body=null;
		try {
			body = new FormBody.Builder()
					.add("uid", Des3.encode(userinfo.uid))
					.add("token", Des3.encode(""))
					.add("version",Des3.encode("2"))
					.add("type",Des3.encode("android"))
					.add("document_id", Des3.encode(curInfoItemEntity.document_id))					
					.build();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		StringParser stringParser = new StringParser();
		Request request = new Request.Builder().url(NetConstant.SERVER_HOST_GETDOCUMENT)
				.post(body)
				.build();
		// The call is queued asynchronously; the reply string goes through StringParser and then
		// to relultjsonMsgParse.
		OkHttpClientManager.mOkHttpClient
				.newCall(request)
				.enqueue(new Callback<String>(stringParser) {
					public void onResponse(String response) {
						Log.d("HttpLog", response);
						relultjsonMsgParse(response);
					}
				});
	}
	@SuppressLint("InlinedApi")
	public void relultjsonMsgParse(String jsonString) {

		// A reply that does not parse to an object leaves the screen as it was. A missing "code"
		// reads as 0 and so falls into the error toast.
		JSONObject jsonObject = JSONObject.parseObject(jsonString);
		if (jsonObject == null)
			return;
		int code = jsonObject.getIntValue("code");
		String msg = jsonObject.getString("msg");
		String data = jsonObject.getString("data");
		if (code == 10000) {
			pageinfo = JSON.parseObject(data,
					PageInfoEntity.class);			
			setHtml();
			// comment arrives as a string; prefixing "" makes a null count display as the text
			// null instead of throwing.
			ping_num.setText(""+pageinfo.comment);
			// "0" shows the unfavourited icon and any other non-empty value shows the favourited
			// one. An empty or missing value keeps whatever icon is already shown.
			if(!TextUtils.isEmpty(pageinfo.is_favourite)){
				if(pageinfo.is_favourite.equals("0")){
					collect_iv.setImageResource(R.drawable.collect_n);	
				}else{
					collect_iv.setImageResource(R.drawable.collect_p);					
				}
			}
		} else {
			// The server's msg text is shown as-is; when msg is absent the toast reads null.
			Toast.makeText(PageInfoActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
		}
	}

	public void setHtml() {
		if (!TextUtils.isEmpty(pageinfo.content)) {
			// showAllHtml clears imgUrlList, so the list must be refilled after it. Swapping these
			// two lines would leave the gallery empty.
			showAllHtml(pageinfo.content);
			imgUrlList = Utils.getHtmlImages(pageinfo.content);// 图片列表供 openImage 查看大图使用
		}
	}

	/**
	 * 展示富文本内容
	 * @param htmlStr
	 */
	@SuppressLint("JavascriptInterface")
	public void showAllHtml(String htmlStr) {
		CurrentImgIndex = 0;
		imgUrlList.clear();
		// Every closing html tag is removed and one is re-added after a script that sets body line
		// height to 1.7. For example, "<html><body>a</body></html>" becomes
		// "<html><body>a</body><script>…</script> \n </html>".
		htmlStr = htmlStr.replaceAll("</html>", "");
		htmlStr = htmlStr+ "<script>  document.body.style.lineHeight = 1.7 </script> \n "+ "</html>";
		if (!Utils.isEmpty(htmlStr)) {			
			webview.getSettings().setAppCacheEnabled(true);
			webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setDomStorageEnabled(true);
			// The bridge is registered as "Androidscript", the name both the injected click script
			// and the page itself use to reach openImage and doheadclick.
			webview.addJavascriptInterface(new JavascriptInterface(PageInfoActivity.this), "Androidscript");
			webview.setWebViewClient(new MyWebViewClient());
		
         // With a null base URL, relative links in the article have no origin to resolve against.
         // Cached copies are preferred over the network for resources the page loads.
         webview.loadDataWithBaseURL(null, getNewContent(htmlStr), "text/html", "UTF-8", null);			
		}
	}

	/**
	 * 注入js函数监听
	 */
	private void addImageClickListner() {
		// 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去
		webview.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  "
				+ "{    objs[i].onclick=function()  "
				+ "    {  "
				+ "        window.Androidscript.openImage(this.src);  "
				+ "    }  " + "}" + "})()");
	}

	/**
	 * js通信接口 通过js 监听来展示图片
	 * 
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		@android.webkit.JavascriptInterface
		public void openImage(String img) {
	
			// Matching is by exact string equality with the clicked img src. No match starts
			// nothing, and a URL listed twice starts the viewer once for each match.
			for (int index = 0; index < imgUrlList.size(); index++) {
				if (img.equals(imgUrlList.get(index))) {
					String[] urls = imgUrlList.toArray(new String[imgUrlList
							.size()]);
					Intent i = new Intent(context, ShowWebImageActivity.class);
					i.putExtra("urls", urls);
					i.putExtra("cposition", index);
					// NEW_TASK is added because the intent is built from the context passed to the
					// bridge, which may not be an activity.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PageInfoActivity.this.startActivity(i);
				}
			}
		}
		
		@android.webkit.JavascriptInterface
		public void doheadclick() {
			// Called from page script through the bridge; it does nothing until an article with a
			// non-empty editor_id has loaded.
			if (pageinfo!=null&&!TextUtils.isEmpty(pageinfo.editor_id)) {
				Intent intent = new Intent(PageInfoActivity.this,
						ArticleListActivity.class);
				intent.putExtra("editor_id", pageinfo.editor_id);
				startActivity(intent);
			}

		}
	}

	private class MyWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			// Runs after each page load, so reloading the article on resume attaches the image
			// handlers again.
			addImageClickListner();
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	private String getNewContent(String htmlStr){  
	    // Jsoup parses and re-serializes the HTML into a complete document. That puts the appended
	    // script inside the body rather than after the closing tag.
	    Document doc = Jsoup.parse(htmlStr);      
	    Log.d("VACK",doc.toString());
	    return  doc.toString();     
	}
	/*---------------文章的评论操作----start------------------*/
	@SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
	public void initPingLunWindow() {// 写评论窗口
		// The layout and the send handler are built only once, but a fresh PopupWindow wrapping
		// that same layout is created on every call.
		if (mHuiFuWindow == null) {
			huifupoplay = (RelativeLayout) this.getLayoutInflater().inflate(
					R.layout.pop_pinglun, null);
			sendbtn = (Button) huifupoplay.findViewById(R.id.send_btn);
			pingedt = (EditText) huifupoplay
					.findViewById(R.id.edit_huiping_content);
			pingedt.setText("");
			
			// 评论发送
			sendbtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if (TextUtils.isEmpty(pingedt.getText().toString())) {
						Toast.makeText(context, "内容不能为空！ ", Toast.LENGTH_SHORT)
								.show();

					} else {
						// writePingLun reads the text and builds its request before the popup is
						// dismissed below. Empty input gets only the toast, yet the popup still
						// closes.
						writePingLun(); 
					}
					pingedt.clearFocus();
					if (mHuiFuWindow != null && mHuiFuWindow.isShowing())
						mHuiFuWindow.dismiss();
				}
			});
		}
		pingedt.setText("");
		// The final true makes the popup focusable at creation, so the EditText can receive
		// keyboard input.
		mHuiFuWindow = new PopupWindow(huifupoplay,disWidth, LayoutParams.WRAP_CONTENT, true);
		mHuiFuWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mHuiFuWindow.setOutsideTouchable(true);
		mHuiFuWindow.setTouchable(true);
		mHuiFuWindow.setFocusable(true);
		mHuiFuWindow.setAnimationStyle(R.style.PopupAnimationBottom);// 设置动画样式
		// ADJUST_RESIZE keeps the input row above the soft keyboard instead of letting the
		// keyboard cover it.
		mHuiFuWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  

	}

	/**
	 * 展示弹出评论菜单
	 */
	public void showPingLunPopMenu() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Toggles the keyboard: it opens when hidden, and HIDE_NOT_ALWAYS lets an implicitly shown
		// keyboard be hidden.
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		pingedt.setFocusable(true); 
		// Clears text left from the previous comment before the popup opens at the bottom-right of
		// the root layout.
		pingedt.setText("");
		mHuiFuWindow.showAtLocation((View) findViewById(R.id.paginfohome_lay),
				Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
	}

	// 写评论的接口
	public void writePingLun() {
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, getResources().getString(R.string.net_not_ailable),
					Toast.LENGTH_SHORT).show();
			return;
		}
		FormBody body=null;
		try {
			body = new FormBody.Builder()
			.add("uid", Des3.encode(userinfo.uid))	
			.add("token", Des3.encode(""))	
			.add("document_id",Des3.encode(pageinfo.document_id))
			.add("parent_id", Des3.encode("0"))
			.add("content", Des3.encode(pingedt.getText().toString()))		
			.build();		
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		StringParser stringParser = new StringParser();
		Request request = new Request.Builder().url(NetConstant.SERVER_HOST_WRITECOMENT)
				.post(body)
				.build();
		OkHttpClientManager.mOkHttpClient
				.newCall(request)
				.enqueue(new Callback<String>(stringParser) {
					public void onResponse(String response) {
						Log.d("HttpLog", response);
						writepinglunjsonMsgParse(response);
					}
				});
	}

	@SuppressLint("InlinedApi")
	public void writepinglunjsonMsgParse(String jsonString) {

		JSONObject jsonObject = JSONObject.parseObject(jsonString);
		if (jsonObject == null)
			return;
		int code = jsonObject.getIntValue("code");
		String msg = jsonObject.getString("msg");
		String data = jsonObject.getString("data");
		if (code == 10000) {
			Toast.makeText(PageInfoActivity.this,"评论成功",Toast.LENGTH_SHORT).show();
			// Only the in-memory count moves, for example "12" becomes "13"; ping_num changes when
			// relultjsonMsgParse next sets it. A non-numeric count makes Integer.valueOf throw.
			int	num = Integer.valueOf(pageinfo.comment)+1;
			pageinfo.comment=String.valueOf(num);
		} else {
			Toast.makeText(PageInfoActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
		}
	}
	/*---------------------文章评论操作-----end-------------------*/
	/*---------------------文章收藏操作-----start-------------------*/
	public void collect() {
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			Toast.makeText(PageInfoActivity.this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return;
		}
		FormBody body=null;
		try {
			body = new FormBody.Builder()
			.add("uid", Des3.encode(userinfo.uid))	
			.add("token", Des3.encode(""))	
			.add("document_id",Des3.encode(pageinfo.document_id))
			.build();		
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		StringParser stringParser = new StringParser();
		Request request = new Request.Builder().url(NetConstant.SERVER_HOST_COLLDOCUMENT)
				.post(body)
				.build();
		OkHttpClientManager.mOkHttpClient
				.newCall(request)
				.enqueue(new Callback<String>(stringParser) {
					public void onResponse(String response) {
						Log.d("HttpLog", response);
						collectnjsonMsgParse(response);
					}
				});
	}

	@SuppressLint("InlinedApi")
	public void collectnjsonMsgParse(String jsonString) {

		JSONObject jsonObject = JSONObject.parseObject(jsonString);
		if (jsonObject == null)
			return;
		int code = jsonObject.getIntValue("code");
		String msg = jsonObject.getString("msg");
		String data = jsonObject.getString("data");
		if (code == 10000) {
			// The server performs the toggle, so the local flag is simply flipped: "0" becomes "1"
			// with the favourited icon, and any other value becomes "0". An empty flag leaves icon
			// and state unchanged.
			if(!TextUtils.isEmpty(pageinfo.is_favourite)){
				if(pageinfo.is_favourite.equals("0")){
					pageinfo.is_favourite="1";
					collect_iv.setImageResource(R.drawable.collect_p);	
				}else{
					pageinfo.is_favourite="0";
					collect_iv.setImageResource(R.drawable.collect_n);					
				}
			}
			// On success the toast shows the reply's data text rather than msg.
			Toast.makeText(PageInfoActivity.this,""+data,Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(PageInfoActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/*---------------------文章收藏操作-----end-------------------*/
	/*---------------------文章分享操作-----start------------------*/
	@SuppressWarnings("deprecation")
	public void initShareWindow() {
		int wh = getWindowManager().getDefaultDisplay()
				.getWidth();
		// All five share targets and the popup are built once; later calls only re-read the screen
		// width.
		if (sharepop == null) {
			sharepoplay = (LinearLayout) getLayoutInflater().inflate(
					R.layout.share_containerbord, null);
			weixin_iv = (ImageView) sharepoplay.findViewById(R.id.weixin_iv);
			cirle_iv = (ImageView) sharepoplay.findViewById(R.id.cirle_iv);
			email_iv = (ImageView) sharepoplay.findViewById(R.id.email_iv);
			qq_iv = (ImageView) sharepoplay.findViewById(R.id.qq_iv);
			qzone_iv = (ImageView) sharepoplay.findViewById(R.id.qzone_iv);
			// 微信分享
			weixin_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					UMImage image;
					// Falls back to the bundled app icon when the list entry had no picture URL.
					// The same choice repeats in each platform's handler.
					if (TextUtils.isEmpty(curInfoItemEntity.picture_url)) {
						image = new UMImage(context, R.drawable.app_icon);
					} else {
						image = new UMImage(PageInfoActivity.this,
								""+curInfoItemEntity.picture_url);
					}
					// Title and body text are both the article title; a null title becomes the
					// text null through the "" prefix.
					String title=""+pageinfo.title;
					String content=""+pageinfo.title;
					new ShareAction(PageInfoActivity.this)
							.setPlatform(SHARE_MEDIA.WEIXIN)
							.setCallback(umShareListener)
							.withMedia(image)
							.withText(content)
							.withTitle(title)
							.withTargetUrl(pageinfo.shareurl)
							.share();
					sharepop.dismiss();
				}
			});
			// 分享朋友圈
			cirle_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					UMImage image;
					if (TextUtils.isEmpty(curInfoItemEntity.picture_url)) {
						image = new UMImage(context, R.drawable.app_icon);
					} else {
						image = new UMImage(PageInfoActivity.this,
								""+curInfoItemEntity.picture_url);
					}
					String title=""+pageinfo.title;
					String content=""+pageinfo.title;
					new ShareAction(PageInfoActivity.this)
							.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
							.setCallback(umShareListener)
							.withMedia(image)
							.withText(content)
							.withTitle(title)
							.withTargetUrl(pageinfo.shareurl)
							.share();
						sharepop.dismiss();
					}
			});
			// 邮件分享
			email_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					UMImage image;
					if (TextUtils.isEmpty(curInfoItemEntity.picture_url)) {
						image = new UMImage(context, R.drawable.app_icon);
					} else {
						image = new UMImage(PageInfoActivity.this,
								""+curInfoItemEntity.picture_url);
					}
					String title=""+pageinfo.title;
					// Email uses the share link as its body text, unlike the other platforms,
					// which repeat the title.
					String content="分享连接： "+pageinfo.shareurl;
					new ShareAction(PageInfoActivity.this)
							.setPlatform(SHARE_MEDIA.EMAIL)
							.setCallback(umShareListener)
							.withMedia(image)
							.withText(content)
							.withTitle(title)
							.withTargetUrl(pageinfo.shareurl)
							.share();
						sharepop.dismiss();
					}
			});
			// QQ分享
			qq_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					UMImage image;
					if (TextUtils.isEmpty(curInfoItemEntity.picture_url)) {
						image = new UMImage(context, R.drawable.app_icon);
					} else {
						image = new UMImage(PageInfoActivity.this,
								""+curInfoItemEntity.picture_url);
					}
					String title=""+pageinfo.title;
					String content=""+pageinfo.title;
					new ShareAction(PageInfoActivity.this)
							.setPlatform(SHARE_MEDIA.QQ)
							.setCallback(umShareListener)
							.withMedia(image)
							.withText(content)
							.withTitle(title)
							.withTargetUrl(pageinfo.shareurl)
							.share();
						sharepop.dismiss();
						}
			});
			
			// QQ空间
			qzone_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					UMImage image;
					if (TextUtils.isEmpty(curInfoItemEntity.picture_url)) {
						image = new UMImage(context, R.drawable.app_icon);
					} else {
						image = new UMImage(PageInfoActivity.this,
								""+curInfoItemEntity.picture_url);
					}
					String title=""+pageinfo.title;
					String content=""+pageinfo.title;
					new ShareAction(PageInfoActivity.this)
							.setPlatform(SHARE_MEDIA.QZONE)
							.setCallback(umShareListener)
							.withMedia(image)
							.withText(content)
							.withTitle(title)
							.withTargetUrl(pageinfo.shareurl)
							.share();
					sharepop.dismiss();
						
				}
			});
			
			// Unlike the comment popup, this one is built without the focusable constructor flag,
			// so setFocusable is called afterwards to let outside taps and back dismiss it.
			sharepop = new PopupWindow(sharepoplay, wh, LayoutParams.WRAP_CONTENT);
			sharepop.setBackgroundDrawable(new ColorDrawable(0x00000000));
			sharepop.setAnimationStyle(R.style.popwin_anim_style);
			sharepop.setOutsideTouchable(true);
			sharepop.setTouchable(true);
			sharepop.setFocusable(true);
		}
	}

	public void showShareMenu() {
		// The popup is anchored to the root layout's bottom-right corner, with width equal to the
		// screen width measured in initShareWindow.
		sharepop.showAtLocation((View) findViewById(R.id.paginfohome_lay),
				Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
	}
	// Shared by all five share actions. Success does nothing, while failure and cancel show a
	// toast naming the platform.
	UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
		}
		
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(PageInfoActivity.this, platform + " 分享失败啦",
					Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(PageInfoActivity.this, platform + " 分享取消了",
					Toast.LENGTH_SHORT).show();
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results from the external share apps to the Umeng SDK, which delivers them to
		// umShareListener.
		UMShareAPI.get(PageInfoActivity.this).onActivityResult(requestCode,
				resultCode, data);
	}

	/*---------------------文章分享操作-----end-------------------*/
}

/*
 * Shows one editor's column: a paged list of articles fetched from the server for the editor_id
 * passed in the Intent, with the editor's name, avatar and follow-button label filled into a list
 * header from the same reply. loadInfoList posts a form whose fields each pass through
 * Des3.encode, and infojsonMsgParse merges each reply into info_list, advancing page until the
 * server reports is_last_page. Pulling down resets page to 1 and reloads, while pulling up asks
 * for the current page. The follow button needs the islogin flag in the "UserInfo" preferences,
 * and the share popup is built once in onCreate but only opens after a reply has supplied a share
 * URL.
 */
package com.mivitec.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.mivitec.R;
import com.mivitec.adapter.InfoListAdapter2;
import com.mivitec.beans.InfoEntity;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.customview.CircleImageView;
import com.mivitec.customview.PullToRefreshView;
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
 * Acts as both the header and footer refresh listener of the PullToRefreshView; page and
 * is_last_page are paging state shared by the refresh callbacks, loadInfoList and
 * infojsonMsgParse.
 */
@SuppressLint("ResourceAsColor")
public class ArticleListActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
		
	
	/**
	 * The same list object is handed to InfoListAdapter2 and is only cleared or appended in place,
	 * each time followed by notifyDataSetChanged, so the adapter never needs to be replaced.
	 */
	private List<InfoEntity> info_list = new ArrayList<InfoEntity>();
	public  InfoListAdapter2 infoadapter;
	private ListView contentlistView;

	
	private ViewGroup headView;
	private CircleImageView uhead;
	private TextView uname;
	private Context context;
	private Button backbtn;
	private PullToRefreshView pulltorefreshview;
	private static final int REFRESH_DATA_FINISH = 11;
	private static final int LOAD_DATA_FINISH = 10;
	
	/**
	 * Next page number to request, starting at 1; it grows only after a code-10000 reply that is
	 * not the last page. Example: page 1 arrives with is_last_page false, so page becomes 2.
	 */
	private int page =1;
	/**
	 * Once a reply sets this true, later replies no longer append to info_list and page stops
	 * growing, until a header refresh or loadData(0) sets it back to false.
	 */
	private Boolean is_last_page = false;
	private Button share_btn;
	private UserInfo userinfo;
	private SharedPreferences usersp;
	private TextView aboveText;
	private Button follow_btn;
	private String meditor_id;

	/**
	 * Created on the main thread, so a toast request sent from loadData's worker thread is shown
	 * on the UI thread; only what == 111 is acted on.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 111) {
				Toast.makeText(ArticleListActivity.this,ArticleListActivity.this.getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			}
		}
	};
	private PopupWindow sharepop;
	private LinearLayout sharepoplay;
	private ImageView weixin_iv,cirle_iv,email_iv;
	private ImageView dot1,dot2,dot3,dot4,dot5;
	private ImageView[] dots;
	private LinearLayout dotLay;
	private LayoutInflater imginflater;
	/**
	 * Overwritten by every parsed reply, whatever its code; share_btn ignores taps while it is
	 * null or empty.
	 */
	private String shareurl;
	private String editor;
	private String headimgurl;
	/**
	 * meditor_id must be read before loadInfoList because the request body includes it, and
	 * initView must run first because parsing a reply writes into the header views and the
	 * adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_acticlelist);
		context = getApplicationContext();
		userinfo=  Utils.getUserinfoFromSP(this.context);
		usersp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		
		this.meditor_id = getIntent().getStringExtra("editor_id");
		
		userinfo=  Utils.getUserinfoFromSP(this.context);
		imginflater = LayoutInflater.from(context);
		initView();
		page = 1;
		is_last_page = false;
		loadInfoList();
		initShareWindow();
		Config.OpenEditor =true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloading user info and preferences here lets a login finished in LoginActivity (opened
		// by islogin) be seen when this screen returns to the front.
		context = getApplicationContext();
		userinfo=  Utils.getUserinfoFromSP(this.context);
		usersp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	

	private void initView() {
		backbtn = (Button)findViewById(R.id.back_btn);
		pulltorefreshview = (PullToRefreshView)findViewById(R.id.main_pull_refresh_view);
		contentlistView = (ListView)findViewById(R.id.info_listview);
		share_btn = (Button)findViewById(R.id.share_btn);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Header with the editor's name, avatar and follow button; it becomes list row 0 and is
		// filled later by infojsonMsgParse.
		headView = (ViewGroup) inflater.inflate(R.layout.tophead, null);
		uname = (TextView) headView.findViewById(R.id.uname);
		uhead = (CircleImageView) headView.findViewById(R.id.uhead);
		follow_btn  = (Button) headView.findViewById(R.id.follow_btn);
		
		follow_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Login state is reread on every tap because it may have changed since onCreate;
				// when islogin returns false it has already opened LoginActivity, so nothing more
				// is done here.
				userinfo=  Utils.getUserinfoFromSP(context);
				usersp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
				if(!islogin()){
				}else{
					doAttention();
					// Blocks repeated taps for one second so a quick double tap sends a single
					// follow request.
					follow_btn.setClickable(false);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							follow_btn.setClickable(true);
						}
					}, 1 * 1000);
				
				}
			}
		});
		
		// The header is added before setAdapter, so every list position is shifted by one relative
		// to info_list.
		contentlistView.addHeaderView(headView);
		infoadapter = new InfoListAdapter2(context, info_list);
		contentlistView.setAdapter(infoadapter);
		pulltorefreshview.setOnHeaderRefreshListener(this);
		pulltorefreshview.setOnFooterRefreshListener(this);
	
		contentlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(info_list.size()>0)
				{
					// position 0 is the list header
					int mposition = position-1;
					Log.d("ZZZ", "mposition: "+mposition);
					// Example: tapping the first article gives position 1, so mposition is 0 and
					// info_list.get(0) is opened; tapping the header gives -1 and is ignored.
					if(mposition>-1)
					{
						Intent intent = new Intent();
						intent.setClass(context,PageInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("CurrentEntity", info_list.get(mposition));
						intent.putExtras(bundle);
						startActivity(intent);
					}

				}
				
			}
		});
		
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ArticleListActivity.this.finish();
			}
		});
		
		share_btn.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View view) {
				// shareurl arrives only with a parsed reply, so tapping share before the first
				// reply does nothing.
				if(!TextUtils.isEmpty(ArticleListActivity.this.shareurl))
				{
					showShareMenu();
				}
				
			}
		});
	}
	



	/**
	 * After a one-second delay, requests the current page without resetting it; completion is
	 * signalled right after the worker thread starts, not when the reply arrives.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		
		pulltorefreshview.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadData(1);
				pulltorefreshview.onFooterRefreshComplete();
				
				
			}
		}, 1000);	
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pulltorefreshview.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The list is emptied and the adapter told at once, so the old rows disappear
				// before the page-1 reply comes back.
				page = 1;
				is_last_page =false;
				info_list.clear();
				infoadapter.notifyDataSetChanged();
				loadData(0);
				pulltorefreshview.onHeaderRefreshComplete();
			}
		}, 1000);
	}
	
	/**
	 * Runs loadInfoList on a new thread: type 0 restarts from page 1, type 1 continues at page.
	 * Because loadInfoList only enqueues the call, the finish message is sent one second after the
	 * enqueue, not after the reply; any other type sends no message.
	 */
	public void loadData(final int type) {
		new Thread() {
			public void run() {
				switch (type) {
				case 0:
					page = 1;
					is_last_page = false;
					loadInfoList();
					break;
				case 1:

					loadInfoList();
					break;

				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (type == 0) {
					Message msg = handler.obtainMessage(REFRESH_DATA_FINISH);
					handler.sendMessage(msg);
				} else if (type == 1) {
					Message msg = handler.obtainMessage(LOAD_DATA_FINISH);
					handler.sendMessage(msg);
				}
			}
		}.start();

	}
	
	/**
	 * Builds the request for the current page and enqueues it asynchronously; the reply is handled
	 * by infojsonMsgParse. Without a network it only asks the handler for a toast.
	 */
	public void loadInfoList() {
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			handler.sendEmptyMessage(111);
		} else {
			
			FormBody formbody = null;
			
			try {
				// A user with a uid also sends uid and a token encoded from an empty string;
				// otherwise only editor_id and page go out.
				if(!TextUtils.isEmpty(userinfo.uid))
				{
					formbody = new FormBody.Builder().add("uid", Des3.encode(userinfo.uid)).
								add("token", Des3.encode("")).
								add("editor_id", Des3.encode(this.meditor_id)).
								add("page", Des3.encode(""+page)).build();
				}
				else
				{
					formbody = new FormBody.Builder().add("editor_id", Des3.encode(this.meditor_id)).
					add("page", Des3.encode(""+page)).build();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// A reply that comes after page has moved on from the one it asked for is dropped.
			final int requested = page;
			StringParser parser = new StringParser();
			String url = NetConstant.SERVER_HOST_SOURCELIST;

			Request request = new Request.Builder().url(url).post(formbody)
					.build();

			OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(
					new com.mivitec.http.Callback<String>(parser) {
						@Override
						public void onResponse(String response) {
							Log.d("HttpLog", response);
							if (requested == page) {
								infojsonMsgParse(response);
							}
						}

					});
		}

	}
	
	/**
	 * 解析json对象
	 * **/
	
	@SuppressLint("InlinedApi")
	public void infojsonMsgParse(String jsonStrMsg) {
		// Returns quietly when the text yields no JSON object; only code 10000 updates the header,
		// the list and the paging state.
		JSONObject jsonObject = JSONObject.parseObject(jsonStrMsg);

		if (jsonObject == null) {
			return;
		}

		int code = jsonObject.getIntValue("code");

		String msg = jsonObject.getString("msg");

		String data = jsonObject.getString("data");

		String tops = jsonObject.getString("tops");

		String editors = jsonObject.getString("editors");
		
		String is_attention = jsonObject.getString("is_attention");
		
		this.shareurl = jsonObject.getString("shareurl");

		if (code == 10000) {
			JSONObject editorobject =  JSONObject.parseObject(editors);
			editor = editorobject.getString("editor");
			headimgurl = editorobject.getString("headimgurl");
	
			// String concatenation turns a missing editor or is_attention into the text "null"
			// rather than failing.
			uname.setText(""+editor);
			follow_btn.setText(""+is_attention);
			if (!TextUtils.isEmpty(headimgurl)) {
				Picasso.with(context).load(headimgurl)
						.placeholder(R.drawable.default_user_head).error(R.drawable.default_user_head)
						.into(uhead);
			}
			
			// Example: a page-1 reply with 10 items and is_last_page false clears the list, adds
			// 10 and sets page to 2; a page-2 reply with is_last_page true appends its items and
			// leaves page at 2; any later reply appends nothing.
			List<InfoEntity> tempinfo_list = JSON.parseArray(data, InfoEntity.class);
			if(!is_last_page){
				if(page==1){
					info_list.clear();
				}
				if (tempinfo_list != null && tempinfo_list.size() > 0) {
					info_list.addAll(tempinfo_list);
				}
				infoadapter.notifyDataSetChanged();
			}
			is_last_page =jsonObject.getBoolean("is_last_page");
			if(!is_last_page){
				page++;
			}
		}
	}
	
	/**
	 * Posts uid, an empty token and editor_id; the server decides the new follow state and
	 * attenMsgParse shows its label on the button.
	 */
	public void doAttention() {
		if (!CLNetCheckUtil.isNetworkAvailable(this)) {
			handler.sendEmptyMessage(111);
		} else {
			
			FormBody formbody = null;
			
			try {
				formbody = new FormBody.Builder().add("uid", Des3.encode(userinfo.uid)).
							add("token", Des3.encode("")).
							add("editor_id", Des3.encode(this.meditor_id)).build();
			} catch (Exception e) {
				e.printStackTrace();
			}

			StringParser parser = new StringParser();
			String url = NetConstant.SERVER_HOST_DOATTEN;

			Request request = new Request.Builder().url(url).post(formbody)
					.build();

			OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(
					new com.mivitec.http.Callback<String>(parser) {
						@Override
						public void onResponse(String response) {
							Log.d("HttpLog", response);
							attenMsgParse(response);
						}

					});
		}

	}
	
	/**
	 * 解析json对象
	 * **/
	
	public void attenMsgParse(String jsonStrMsg) {
		JSONObject jsonObject = JSONObject.parseObject(jsonStrMsg);

		if (jsonObject == null) {
			return;
		}

		int code = jsonObject.getIntValue("code");

		String msg = jsonObject.getString("msg");

		String data = jsonObject.getString("data");
		
		// The button text is taken from data whatever the reply code.
		follow_btn.setText(""+data);
	}
	
	
	/**
	 * Sums each adapter row measured with unspecified size specs, plus one divider between each
	 * pair of rows. Example: 3 rows of 100 px with 2 px dividers give 300 + 2 × 2 = 304 px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
	    ListAdapter listAdapter = listView.getAdapter();
	    if (listAdapter == null) {
	        return;
	    }
	    int totalHeight = 0;
	    for (int i = 0,len = listAdapter.getCount(); i < len; i++) { //listAdapter.getCount()返回数据项的数目
	        View listItem = listAdapter.getView(i, null, listView);
	        listItem.measure(0, 0);  //计算子项View 的宽高
	        totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度
	    }
	 
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	    //listView.getDividerHeight()获取子项间分隔符占用的高度
	    //params.height最后得到整个ListView完整显示需要的高度
	    listView.setLayoutParams(params);
	}

	
	  /**
	   * Built only once, guarded by the null check; the popup is as wide as the screen. Each share
	   * button reads headimgurl, editor and shareurl at click time, so it always uses the latest
	   * parsed reply, and closes the popup after starting the share.
	   */
	  public void initShareWindow() 
	  { 
		  
		  int screenwidth = getWindowManager().getDefaultDisplay().getWidth();
		  if (sharepop == null) { 
			  sharepoplay = ( LinearLayout) getLayoutInflater().inflate(R.layout.share_containerbord, null);
			  weixin_iv = (ImageView)sharepoplay.findViewById(R.id.weixin_iv);
			  cirle_iv = (ImageView)sharepoplay.findViewById(R.id.cirle_iv);
			  email_iv = (ImageView) sharepoplay.findViewById(R.id.email_iv);
			  weixin_iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					UMImage image = new UMImage(ArticleListActivity.this, ""+headimgurl);//网络图片
			    	String title = editor+"专栏";
			       	String content = "使用科技行者APP，随时查看"+editor+"最新资讯";	       	
			    	new ShareAction(ArticleListActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback( umShareListener).
			        withMedia(image).withText(content).withTitle(title).withTargetUrl(shareurl).share();	
			    	sharepop.dismiss();
				}
			});
			  
			  cirle_iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						UMImage image = new UMImage(ArticleListActivity.this, ""+headimgurl);//网络图片
				    	String title = editor+"专栏";
				       	String content = "使用科技行者APP，随时查看"+editor+"最新资讯";
				    	new ShareAction(ArticleListActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback( umShareListener).
				    	withMedia(image).withText(content).withTitle(title).withTargetUrl(shareurl).share();	
				    	sharepop.dismiss();
					}
				});
			  
			  email_iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						 UMImage image = new UMImage(ArticleListActivity.this, ""+headimgurl);//网络图片
					     String title = editor+"专栏";
					     String content = "使用科技行者APP，随时查看"+editor+"最新资讯";
					     // The email variant also puts the link into the body text, after the
					     // column description.
					     String abescontent = content+",分享连接： "+shareurl;
						 new ShareAction(ArticleListActivity.this).setPlatform(SHARE_MEDIA.EMAIL).setCallback( umShareListener).
						 withMedia(image).withText(abescontent).withTitle(title).withTargetUrl(shareurl).share();	
						 sharepop.dismiss();
					}
				});
			  
			  sharepop = new PopupWindow(sharepoplay,screenwidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			  // The transparent background, outside touch and focus are set together so a tap
			  // outside the popup or the back key closes it.
			  sharepop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			  sharepop.setAnimationStyle(R.style.popwin_anim_style);
			  sharepop.setOutsideTouchable(true);
			  sharepop.setTouchable(true);
			  sharepop.setFocusable(true);
			  
		  }
		  
		  
	  }

	  /**
	   * Relies on initShareWindow having created sharepop, which onCreate does; the popup is
	   * anchored at the bottom right of the root layout.
	   */
	  public void showShareMenu()
	  {
		  sharepop.showAtLocation((View) findViewById(R.id.alhome_lay), Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
	  }
	  
	  /**
	   * A successful share gives no feedback; an error or a cancel shows a toast naming the
	   * platform.
	   */
	  UMShareListener umShareListener = new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				Toast.makeText(ArticleListActivity.this,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Toast.makeText(ArticleListActivity.this,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
			}
		};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results from the share platforms' activities to the share SDK, which completes
		// the share and calls umShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Checking has a side effect: when the flag is false it also opens LoginActivity with vfcode 1
	 * before returning false.
	 */
	public Boolean islogin() {
		Boolean islogin = usersp.getBoolean("islogin", false);
		if(islogin)
		{		
			return true;
		}
		else
		{
			Intent intent = new Intent(ArticleListActivity.this,LoginActivity.class);
			intent.putExtra("vfcode", 1);
			startActivity(intent);
			return false;
		}
	}

}

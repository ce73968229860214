/*
 * Shows the comments for the page entry passed in the "pageinfo" extra, fetched from the server
 * one page at a time, and lets the user post a comment on that entry or a reply to a comment.
 * loadCommentList sends Des3-encoded form fields and hands the reply to infojsonMsgParse. That
 * method appends rows to comment_list and advances page until the server reports is_last_page.
 * Pull-down refresh resets page, is_last_page and the list before reloading, while pull-up
 * requests the current page. Reply taps from CommentsAdapter arrive on handler as message 512 and
 * open the shared popup, whose send button calls writePingLun. writepinglunjsonMsgParse then puts
 * the new comment at the top of the list.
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
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.adapter.CommentsAdapter;
import com.mivitec.beans.CommentEntity;
import com.mivitec.beans.InfoEntity;
import com.mivitec.beans.PageInfoEntity;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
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
 * 评论列表页
 */
@SuppressLint({ "InlinedApi", "NewApi" })
public class CommentListActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
	// Message codes loadData sends about one second after it starts a request; handleMessage below
	// branches only on 512.
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;

	private Button 				backbtn,open_btn;
	private TextView 			wping_edit;
	private ListView 			contentlistview;
	
	// Supplies document_id for loading and top-level comments, and the title forwarded by
	// open_btn.
	public  PageInfoEntity       pageinfo;
	// The comment being replied to, set from message 512; the send button reads its document_id
	// and comment_id while isHuifu is true.
	public  CommentEntity 		commentEntity;
	// Backing list shared with CommentsAdapter; each change here is followed by
	// notifyDataSetChanged so the ListView matches it.
	private List<CommentEntity> comment_list = new ArrayList<CommentEntity>();
	private PullToRefreshView 	pulltorefreshview = null;
	private Context 			context;
	private SharedPreferences 	usersp;
	// Next page to request. It starts at 1 and is incremented by infojsonMsgParse after each page
	// the server does not mark as last.
	private int                  page = 1;
	// Once true, infojsonMsgParse stops appending rows until a pull-down refresh sets it back to
	// false.
	private Boolean              is_last_page = false;
	private UserInfo  userinfo;
	
	//-----------------
	private PopupWindow mHuiFuWindow;
	private RelativeLayout huifupoplay;
	private Button sendbtn;
	private EditText pingedt;
	private CommentsAdapter commentadapter;
	// Chooses between reply and top-level comment for the send button: the handler sets it true,
	// and wping_edit sets it false.
	private Boolean isHuifu = false;
	// List position carried in arg2 of a reply message.
	private int cpostion;
	// Screen width, used as the popup width so the input bar spans the display.
	private int disWidth;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_commentlist);
		context = getApplicationContext();
		userinfo = Utils.getUserinfoFromSP(CommentListActivity.this);

		usersp = this.getSharedPreferences("UserInfo", MODE_PRIVATE);
		// The rest of the activity dereferences pageinfo without a check, so the extra must be
		// present.
		pageinfo = (PageInfoEntity) getIntent().getSerializableExtra("pageinfo");
		disWidth = getWindowManager().getDefaultDisplay().getWidth();
		
        initView();
		// Must run before showPingLunPopMenu, which uses the pingedt and mHuiFuWindow created
		// here.
		initPingLunWindow();
    
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-read on each resume so a login finished in LoginActivity supplies the uid used by the
		// request below.
		userinfo = Utils.getUserinfoFromSP(CommentListActivity.this);		
		MobclickAgent.onResume(this);
		// Requests whatever page `page` currently holds.
		loadCommentList();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化界面
	 */
	public void initView() {
		backbtn = (Button) findViewById(R.id.back_btn);
		open_btn = (Button) findViewById(R.id.open_btn);
		wping_edit = (TextView)findViewById(R.id.wping_edit);
		pulltorefreshview = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		contentlistview = (ListView) findViewById(R.id.pl_listview);
		
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		open_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only document_id and title are copied from pageinfo; PageInfoActivity receives
				// the entity under "CurrentEntity".
				InfoEntity not_have_msg_entity = new InfoEntity();
				not_have_msg_entity.document_id = pageinfo.document_id;
				not_have_msg_entity.title = pageinfo.title;
				not_have_msg_entity.title = pageinfo.title;
				not_have_msg_entity.title = pageinfo.title;
				Intent intent = new Intent();
				intent.setClass(context, PageInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("CurrentEntity", not_have_msg_entity);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		wping_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login state comes from the "islogin" flag in the "UserInfo" preferences.
				// Without it, LoginActivity opens with vfcode 1 instead of the popup.
				if (Boolean.valueOf(usersp.getBoolean("islogin", false))) {
					isHuifu = false;
					showPingLunPopMenu();
				} else {
					Intent intent = new Intent(CommentListActivity.this, LoginActivity.class);
					intent.putExtra("vfcode",1);
					startActivity(intent);
				}
			}
		});
		
		// The adapter gets the handler so its rows can post reply messages (what 512) back to this
		// activity.
		commentadapter = new CommentsAdapter(context, handler, comment_list);
		contentlistview.setAdapter(commentadapter);
		pulltorefreshview.setOnHeaderRefreshListener(this);
		pulltorefreshview.setOnFooterRefreshListener(this);
	}
	
	/**上拉加载的时候调用的方法*/
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits one second, then requests the current page. onFooterRefreshComplete runs as soon
		// as the worker thread starts, not when the response arrives.
		pulltorefreshview.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData(1);
				pulltorefreshview.onFooterRefreshComplete();
			}
		}, 1000);
	}
	
	/**下拉刷新的时候调用的方法*/
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pulltorefreshview.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Rewinds to page 1 and empties the list so the reload starts fresh. For example,
				// after pages 1–3 have loaded, page is 4, and here it becomes 1.
				page = 1;
				is_last_page = false;
				comment_list.clear();
				commentadapter.notifyDataSetChanged();
				loadData(0);
				pulltorefreshview.onHeaderRefreshComplete();
			}
		}, 1000);
	}
	
	/**加载数据*/
	public void loadData(final int type) {
		// The network call inside is enqueued asynchronously, so the one-second sleep and the
		// finish message do not wait for the response.
		new Thread() {
			@Override
			public void run() {
				// Type 0 restarts from page 1 into the list the refresh emptied. Type 1 requests the
				// current page. Any other value requests nothing and posts no message.
				switch (type) {
				case 0:
					page = 1;
					is_last_page = false;
					loadCommentList();
					break;
				case 1:
					loadCommentList();
					break;
				default:
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				//通知UI线程加载完成
				if(type==0){
					Message m = handler.obtainMessage(REFRESH_DATA_FINISH);
					handler.sendMessage(m);
				}else if(type==1){
					Message m = handler.obtainMessage(LOAD_DATA_FINISH);
					handler.sendMessage(m);
				}
			}
		}.start();
	}
	
	/**
	 * 处理列表中点击回复的消息（what == 512）：已登录则弹出回复窗口，否则跳转登录
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// For 512, obj holds the CommentEntity being answered and arg2 its list position.
			if (msg.what == 512) {
				commentEntity = null;
				commentEntity = (CommentEntity) msg.obj;
				cpostion = msg.arg2;
				if (Boolean.valueOf(usersp.getBoolean("islogin", false))) {
					isHuifu = true;
					showPingLunPopMenu();
				} else {
					Intent intent = new Intent(CommentListActivity.this, LoginActivity.class);
					intent.putExtra("vfcode",1);
					startActivity(intent);
				}
			}
		}
	};

	  //////////////////////////////////////////////////////////////////////////
	 //                      获取评论列表和评论方法                               //
	//////////////////////////////////////////////////////////////////////////

	/**获取基本评论列表*/
	public void loadCommentList() {
		// The toast goes through runOnUiThread because this method is also reached from loadData's
		// worker thread.
		if (!CLNetCheckUtil.isNetworkAvailable(CommentListActivity.this)) {
			runOnUiThread(new Runnable() {
				@Override public void run() {
			Toast.makeText(CommentListActivity.this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		FormBody paramsbody = null;
		try {
			// Every field is Des3-encoded. If encoding throws, the method returns and sends
			// nothing.
			paramsbody = new FormBody.Builder()
					      .add("uid", Des3.encode(userinfo.uid))
						  .add("token", Des3.encode(""))
						  .add("document_id", Des3.encode(pageinfo.document_id))
						  
						  .add("page", Des3.encode("" + page))
						  .build();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// A reply that comes after page has moved on from the one it asked for is dropped.
		final int requested = page;
		StringParser parser = new StringParser();
		Request request = new Request.Builder()
				.url(NetConstant.SERVER_HOST_SHOWCOMMENTS)
				.post(paramsbody)
				.build();
		OkHttpClientManager.mOkHttpClient
				.newCall(request)
				.enqueue(new com.mivitec.http.Callback<String>(parser) {
					@Override
					public void onResponse(String response) {
						Log.d("HttpLog", response);
						if (requested == page) {
							infojsonMsgParse(response);
						}
					}
				});
	}	
	
	
	/**解析评论列表*/
	@SuppressLint("InlinedApi")
	public void infojsonMsgParse(String response) {
		JSONObject object = JSONObject.parseObject(response);
		if (object == null)
			return;
		final int code = object.getIntValue("code");
		final String msg = object.getString("msg");
		final String data = object.getString("data");
		// 10000 is the success code; any other code shows the server's msg as a toast.
		switch (code) {
		case 10000:
			List<CommentEntity> latesbook_list = JSON.parseArray(data, CommentEntity.class);
			// Rows are added only while the previous response was not the last page. For example,
			// a page 2 response with is_last_page false appends its rows and moves page to 3. A
			// response with true leaves page unchanged, and later responses append nothing.
			if(!is_last_page){
				if (latesbook_list != null) {
					comment_list.addAll(latesbook_list);
				}
				commentadapter.notifyDataSetChanged();
			}
			is_last_page = object.getBoolean("is_last_page");
			if(!is_last_page){
			  page++;
			}
			break;
		default:
			Toast.makeText(CommentListActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	 //                        弹出评论或回复的窗口                                //
	//////////////////////////////////////////////////////////////////////////
	/**
	 * 初始化评论窗口
	 */
	public void initPingLunWindow() {
		// The layout and the send listener are created only once; every call still builds a new
		// PopupWindow around that same layout.
		if (mHuiFuWindow == null) {
			LayoutInflater inflate = getLayoutInflater();
			huifupoplay = (RelativeLayout) inflate.inflate(R.layout.pop_pinglun, null);
			sendbtn = (Button) huifupoplay.findViewById(R.id.send_btn);
			pingedt = (EditText) huifupoplay.findViewById(R.id.edit_huiping_content);
			pingedt.setText("");
			sendbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Empty input shows a toast and sends nothing; the popup is dismissed in both
					// cases.
					if (TextUtils.isEmpty(pingedt.getText().toString())) {
						Toast.makeText(context, "内容不能为空！ ", Toast.LENGTH_SHORT).show();
					} else {
						// A reply posts under the target comment's document and uses its
						// comment_id as parent; a top-level comment uses parent "0".
						if(isHuifu){
						writePingLun(commentEntity.document_id,commentEntity.comment_id);
						}else{
						writePingLun(pageinfo.document_id,"0");
						}
					}
					pingedt.clearFocus();
					if (mHuiFuWindow != null && mHuiFuWindow.isShowing()) {
						mHuiFuWindow.dismiss();
					}
				}
			});
		}
		pingedt.setText("");
		// A focusable popup as wide as the screen lets the EditText take the keyboard. The
		// transparent background lets outside touches dismiss it.
		mHuiFuWindow = new PopupWindow(huifupoplay, disWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mHuiFuWindow.setBackgroundDrawable(new ColorDrawable(0));
		mHuiFuWindow.setOutsideTouchable(true);
		mHuiFuWindow.setTouchable(true);
		mHuiFuWindow.setFocusable(true);
		mHuiFuWindow.setAnimationStyle(R.style.PopupAnimationBottom);
		// ADJUST_RESIZE keeps the input bar above the soft keyboard.
		mHuiFuWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);		
	}

	/**显示评论窗口*/
	public void showPingLunPopMenu() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the keyboard and clears any old text before showing the popup at the bottom of
		// paginfohome_lay.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		pingedt.setFocusable(true);
		pingedt.setText("");
		mHuiFuWindow.showAtLocation((View) findViewById(R.id.paginfohome_lay), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
	}
	
	
////////////////////////////////////////////////////////////////////
	
	/**文章/回复 评论*/
	public void writePingLun(String document_id,String parent_id) {
		if (!CLNetCheckUtil.isNetworkAvailable(CommentListActivity.this)) {
			Toast.makeText(CommentListActivity.this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return;
		}
		FormBody paramsbody = null;
		try {
			// The content is read from pingedt at call time, before showPingLunPopMenu clears it
			// for the next use.
			paramsbody = new FormBody.Builder()
					.add("uid", Des3.encode(userinfo.uid))
					.add("token", Des3.encode(""))
					.add("document_id",Des3. encode(document_id))
					.add("parent_id", Des3.encode(parent_id))
					.add("content", Des3.encode(pingedt.getText().toString()))
					.build();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		StringParser parser = new StringParser();
		Request request = new Request.Builder()
				.url(NetConstant.SERVER_HOST_WRITECOMENT)
				.post(paramsbody)
				.build();
		OkHttpClientManager.mOkHttpClient
				.newCall(request)
				.enqueue(new com.mivitec.http.Callback<String>(parser) {
					@Override
					public void onResponse(String response) {
						Log.d("HttpLog", response);
						writepinglunjsonMsgParse(response);
					}
				});
	}
	
	/**解析评论结果，并把新评论插到列表顶部*/
	@SuppressLint("InlinedApi")
	public void writepinglunjsonMsgParse(String response) {
		JSONObject object = JSONObject.parseObject(response);
		if (object == null)
			return;
		final int code = object.getIntValue("code");
		final String msg = object.getString("msg");
		final String data = object.getString("data");
		switch (code) {
		case 10000:
			// Builds a new list with the new comment first, followed by the old rows, then copies
			// it back so the adapter keeps the same list object. For example, [A, B] plus a new
			// comment C gives [C, A, B], and the list scrolls to row 0.
			CommentEntity latesbook_list = JSON.parseObject(data,CommentEntity.class);
			Toast.makeText(CommentListActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
			List<CommentEntity> c_list1= new ArrayList<CommentEntity>();
			c_list1.add(0, latesbook_list);
			for (int i=0;i<comment_list.size();i++) {
				c_list1.add(comment_list.get(i));
			}
			comment_list.clear();
			comment_list.addAll(c_list1);
			commentadapter.notifyDataSetChanged();
			contentlistview.setSelection(0);
			break;
		default:
			Toast.makeText(CommentListActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open popup first and finishes only when none is showing; both paths
		// consume the key by returning false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mHuiFuWindow != null && mHuiFuWindow.isShowing()) {
				mHuiFuWindow.dismiss();
			} else {
				finish();
			}
		  return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	

}

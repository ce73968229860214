/*
 * Shows one meeting's detail page: three swipeable tabs plus a bottom bar for favouriting the
 * meeting, opening its on-site or online link, and sharing it. onCreate reads the MeetingEntity
 * passed in the intent, clears the static meetingInfo, and builds the views, the three-fragment
 * pager and the share popup. Each onResume posts the meeting id to the server; a reply with code
 * 10000 is parsed into meetingInfo, fresh fragments go to the adapter, and setBottom redraws the
 * bar. The favourite and registration requests post the same encoded uid and meeting id, and a
 * successful registration reloads the page. Actions that need an account go through islogin(),
 * which opens the login screen instead of acting.
 */
package com.mivitec.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.mivitec.R;
import com.mivitec.adapter.MyFragmentPagerAdapter;
import com.mivitec.beans.MeetingEntity;
import com.mivitec.beans.MeetingInfo;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.Constant;
import com.mivitec.common.NetConstant;
import com.mivitec.fragment.TopGuestsFragment;
import com.mivitec.fragment.TopScheduleFragment;
import com.mivitec.fragment.TopSurveyFragment;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.Request;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class MeetingPageActivity extends FragmentActivity implements OnClickListener{
	
	private RadioGroup radiogroup;
	private Button backbtn,share_btn;
	private RadioButton top1rb,top2rb,top3rb;
	private ViewPager centerPager;
	private ArrayList<Fragment> fragmentList;
	private MyFragmentPagerAdapter mAdapter;
	// Index of the shown tab, 0 to 2. Tab clicks and onPageSelected both keep it in step with the
	// pager.
	public int curfrag=0;
	private LinearLayout collect_lay;
	private FrameLayout scene_lay,online_lay;
	// Static, so it is shared by every instance. getMeetingInfo() returns whatever was loaded
	// last. Each page empties it at creation and it stays null until that page's first successful
	// load, so collect() and submmit() send this page's curMeetItemEntity.meeting_id.
	private static MeetingInfo meetingInfo;
	private TextView scene_ok,online_ok,scene_tv,scene_rptv,online_tv,online_rptv,redpt;
	private ImageView collect_iv,scene_iv,online_iv,scene_hb,online_hb,drvider_iv1,drvider_iv2;
	private Context context;
	private MeetingEntity curMeetItemEntity;
	// Radio button ids in pager order, so ids[position] turns a pager page into the tab to check.
	// Its length must match the three fragments added in setPageAdapter.
	private int[] ids={R.id.top1,R.id.top2,R.id.top3};
	private UserInfo userinfo;
	// Built once by initShareWindow and only displayed by showShareMenu.
	private PopupWindow sharepop;
	// Holds the "islogin" flag that islogin() reads.
	private SharedPreferences usersp;
	private LinearLayout sharepoplay;
	private ImageView weixin_iv,cirle_iv,email_iv;
	
	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_meetingpage);
		context=this.getApplicationContext();
		userinfo=Utils.getUserinfoFromSP(MeetingPageActivity.this);
		usersp = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras with a MeetingEntity under "CurrentEntity". Its
		// meeting_id is what every request in this class sends.
		curMeetItemEntity=(MeetingEntity) bundle.getSerializable("CurrentEntity");
		// Must happen before any listener can fire. While the value is null, taps on the share,
		// scene and online areas do nothing.
		meetingInfo=null;
		// initView has to run before setPageAdapter, which uses centerPager and radiogroup found
		// here.
		initView();
		setPageAdapter();
		Config.OpenEditor=true;
		initShareWindow();
		Constant.PushJson=null;
	}
	
	public void initView(){
		
		radiogroup= (RadioGroup) this.findViewById(R.id.radioGroup);
		backbtn=(Button) this.findViewById(R.id.back_btn);
		share_btn=(Button) this.findViewById(R.id.share_btn);
		top1rb=(RadioButton) this.findViewById(R.id.top1);
		top2rb=(RadioButton) this.findViewById(R.id.top2);
		top3rb=(RadioButton) this.findViewById(R.id.top3);
		centerPager=(ViewPager) this.findViewById(R.id.vPager_Sc);
		collect_lay=(LinearLayout) this.findViewById(R.id.collect_lay);
		collect_iv=(ImageView) this.findViewById(R.id.collect_iv);
		
		scene_lay=(FrameLayout) this.findViewById(R.id.scene_lay);
		online_lay=(FrameLayout) this.findViewById(R.id.online_lay);
		scene_ok=(TextView) this.findViewById(R.id.scene_ok);
		online_ok=(TextView) this.findViewById(R.id.online_ok);
		
		scene_tv=(TextView) this.findViewById(R.id.scene_tv);
		scene_rptv=(TextView) this.findViewById(R.id.scene_rptv);
		online_tv=(TextView) this.findViewById(R.id.online_tv);
		online_rptv=(TextView) this.findViewById(R.id.online_rptv);
		redpt=(TextView) this.findViewById(R.id.redpt);
		
		scene_iv=(ImageView) this.findViewById(R.id.scene_iv);
		online_iv=(ImageView) this.findViewById(R.id.online_iv);
		scene_hb=(ImageView) this.findViewById(R.id.scene_hb);
		online_hb=(ImageView) this.findViewById(R.id.online_hb);
		drvider_iv1=(ImageView) this.findViewById(R.id.drvider_iv1);
		drvider_iv2=(ImageView) this.findViewById(R.id.drvider_iv2);
		backbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				MeetingPageActivity.this.finish();
			}
		});
		// The popup opens only after a load has set meetingInfo with a non-empty shareurl. The
		// share buttons can therefore read meetingInfo without a null check.
		share_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(meetingInfo!=null && !TextUtils.isEmpty(meetingInfo.shareurl)){
					showShareMenu();
				}
			}
		});
		// If islogin() fails, it has already started the login screen, so no request is sent and
		// the layout stays clickable.
		collect_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(islogin()){
					collect();
					collect_lay.setClickable(false);
					// collect_lay is made unclickable for 2000 ms after each collect request and
					// then re-enabled.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							collect_lay.setClickable(true);
						}
					}, 2000);
				}
				
			}
		});
		// Opens line_down.url in MeetingOnlineActivity. A missing line_down or a null url is
		// ignored silently, while a url that fails checkUrl shows a toast.
		scene_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(islogin()){
					if(meetingInfo!=null && meetingInfo.line_down!=null){
						if(meetingInfo.line_down.url != null){
							if(checkUrl(meetingInfo.line_down.url)){
								Log.d("HttpLog", meetingInfo.line_down.url);
								Intent intent=new Intent(MeetingPageActivity.this,MeetingOnlineActivity.class);
								intent.putExtra("meetingurl", meetingInfo.line_down.url);
								startActivity(intent);
							}else{
								Toast.makeText(context, "网址错误", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				
			}
		});
		// Same flow as the scene area, but it uses line_up.
		online_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				if(islogin()){
					if(meetingInfo!=null && meetingInfo.line_up!=null){
						if(meetingInfo.line_up.url != null){
							if(checkUrl(meetingInfo.line_up.url)){
								Intent intent= new Intent(MeetingPageActivity.this,MeetingOnlineActivity.class);
								intent.putExtra("meetingurl", meetingInfo.line_up.url);
								startActivity(intent);
							}else{
								Toast.makeText(context, "网址错误", Toast.LENGTH_SHORT).show();
							}
							
						}
					}
				}
				
			}
		});
		// The three tab buttons go to this activity's onClick, which moves the pager.
		top1rb.setOnClickListener(this);
		top2rb.setOnClickListener(this);
		top3rb.setOnClickListener(this);
	}
	
	public boolean checkUrl(String url){
		if(TextUtils.isEmpty(url)){
			return false;
		}
		if(url.contains("http")||url.contains("https")){
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume, so a login finished on the screen that islogin() opened
		// supplies the uid for the next request.
		userinfo=Utils.getUserinfoFromSP(MeetingPageActivity.this);
		MobclickAgent.onResume(this);
		// The page reloads each time it returns to the front, so the bar and fragments show the
		// server's current state, for example after coming back from login.
		loadPageInfo();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onClick(View item) {
		// Only the three tab ids are handled. When the page changes, setCurrentItem also triggers
		// onPageSelected, which sets curfrag again and checks the matching radio button.
		switch (item.getId()) {
		case R.id.top1:
			centerPager.setCurrentItem(0);
			curfrag=0;
			break;
		case R.id.top2:
			centerPager.setCurrentItem(1);
			curfrag=1;
			break;
		case R.id.top3:
			centerPager.setCurrentItem(2);
			curfrag=2;
			break;
		}
	}
	// Lets other classes read the last loaded meeting. It is null on a new page until its first
	// successful load.
	public static MeetingInfo getMeetingInfo() {
		return meetingInfo;
		
	}
	
	// The order of the adds fixes the page indexes: TopSurveyFragment is 0, TopScheduleFragment is
	// 1 and TopGuestsFragment is 2, matching ids.
	private void setPageAdapter() {
		/** 设置中间部分滑动效果 **/
		fragmentList = new ArrayList<Fragment>();
		TopSurveyFragment topsur = new TopSurveyFragment();
		TopScheduleFragment topsch = new TopScheduleFragment();
		TopGuestsFragment topgues = new TopGuestsFragment();
		fragmentList.add(topsur);
		fragmentList.add(topsch);
		fragmentList.add(topgues);
		
		mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),fragmentList);
		centerPager.setAdapter(mAdapter);
		centerPager.setCurrentItem(0);
		centerPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

			@Override
			public void onPageSelected(int position) {
				// The adapter holds three fragments, so position is 0 to 2 and stays inside ids.
				radiogroup.check(ids[position]);
				curfrag = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) { }
		});
	}
	
	public void loadPageInfo(){
		// With no network, only a toast shows, and meetingInfo keeps whatever it held before.
		if (!CLNetCheckUtil.isNetworkAvailable(MeetingPageActivity.this)) {
			Toast.makeText(MeetingPageActivity.this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return;
		}
		FormBody body = null;
		try {
			// Each value is passed through Des3.encode, including the empty token and the fixed
			// version "2". userinfo must already hold a uid.
			body = new FormBody.Builder()
					.add("uid", Des3.encode(userinfo.uid))
					.add("token", Des3.encode(""))
					.add("version", Des3.encode("2"))
					.add("meeting_id", Des3.encode(curMeetItemEntity.meeting_id))
					.build();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		StringParser parser=new StringParser();
		Request request = new Request.Builder()
			    .url(NetConstant.SERVER_HOST_MEETING)
			    .post(body)
			    .build();
			// The call runs asynchronously. The response string goes to relultjsonMsgParse, which
			// is the only place meetingInfo is set from the server.
			OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new com.mivitec.http.Callback<String>(parser) {
				@Override
				public void onResponse(String response) {
					Log.d("MEET", response);
					relultjsonMsgParse(response);
				}
			});
	}
	
	@SuppressLint("InlinedApi")
	public void relultjsonMsgParse(String response){
		com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(response);
		// A null parse result ends handling with no change to the page.
		if (jsonObject == null) {
			return;
		} else {
			// A missing code reads as 0, so it takes the error branch. A missing msg makes the
			// toast read "null", because "" + null gives that text.
			int code = jsonObject.getIntValue("code");
			String msg = jsonObject.getString("msg");
			String data =jsonObject.getString("data");
			if (code == 10000) {
				// The "data" field holds the meeting object as JSON text, and it is bound to
				// MeetingInfo here.
				meetingInfo=JSON.parseObject(data, MeetingInfo.class);
				// meetingInfo is assigned before the new fragment instances reach the adapter, so
				// getMeetingInfo() already returns this reply's data for them.
				fragmentList = new ArrayList<Fragment>();
				TopSurveyFragment topsur = new TopSurveyFragment();
				TopScheduleFragment topsch = new TopScheduleFragment();
				TopGuestsFragment topgues = new TopGuestsFragment();
				fragmentList.add(topsur);
				fragmentList.add(topsch);
				fragmentList.add(topgues);
				mAdapter.setFragments(fragmentList);
				// setBottom relies on the non-null meetingInfo assigned just above.
				setBottom();
			}else{
				Toast.makeText(MeetingPageActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
				return;
			}
			return;
		}
	}
	
	@SuppressLint("NewApi")
	public void setBottom(){
		// An empty is_favourite leaves the icon as it was. "0" shows the not-collected icon, and
		// any other value shows the collected one.
		if(!TextUtils.isEmpty(meetingInfo.is_favourite)){
			if(meetingInfo.is_favourite.equals("0")){
				collect_iv.setImageResource(R.drawable.icon_collect_n);
			}else{
				collect_iv.setImageResource(R.drawable.icon_collect_p);
			}
		}
		// Only the on-site entry exists. The online area and the shared redpt badge are hidden.
		if(meetingInfo.line_down!=null && meetingInfo.line_up==null){
			Log.d("MEET", "111111");
			scene_lay.setVisibility(View.VISIBLE);
			online_lay.setVisibility(View.GONE);
			redpt.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(meetingInfo.line_down.text)){
				scene_ok.setVisibility(View.VISIBLE);
				scene_ok.setText(meetingInfo.line_down.text);
			}else{
				scene_ok.setVisibility(View.GONE);
			}
			// A non-empty redpacket turns the single button red, shows the amount on it and hides
			// both dividers. Without one, the default background shows divider 1 only.
			if(!TextUtils.isEmpty(meetingInfo.redpacket)){
				scene_lay.setBackgroundColor(Color.parseColor("#e0463c"));
				scene_rptv.setVisibility(View.VISIBLE);
				scene_rptv.setText(meetingInfo.redpacket);
				scene_hb.setVisibility(View.VISIBLE);
				drvider_iv1.setVisibility(View.GONE);
				drvider_iv2.setVisibility(View.GONE);
			}else{
				scene_lay.setBackgroundResource(R.drawable.bottom_bg);
				scene_rptv.setVisibility(View.GONE);
				scene_hb.setVisibility(View.GONE);
				drvider_iv1.setVisibility(View.VISIBLE);
				drvider_iv2.setVisibility(View.GONE);
			}
		}
		// Only the online entry exists, which mirrors the block above. Without a redpacket,
		// divider 2 shows instead of divider 1.
		if(meetingInfo.line_down==null && meetingInfo.line_up!=null){
			Log.d("MEET", "222222");
			scene_lay.setVisibility(View.GONE);
			online_lay.setVisibility(View.VISIBLE);
			redpt.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(meetingInfo.line_up.text)){
				online_ok.setVisibility(View.VISIBLE);
				online_ok.setText(meetingInfo.line_up.text);
			}else{
				online_ok.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(meetingInfo.redpacket)){
				online_lay.setBackgroundColor(Color.parseColor("#e0463c"));
				online_rptv.setVisibility(View.VISIBLE);
				online_rptv.setText(meetingInfo.redpacket);
				online_hb.setVisibility(View.VISIBLE);
				drvider_iv1.setVisibility(View.GONE);
				drvider_iv2.setVisibility(View.GONE);
			}else{
				online_lay.setBackgroundResource(R.drawable.bottom_bg);
				online_rptv.setVisibility(View.GONE);
				online_hb.setVisibility(View.GONE);
				drvider_iv1.setVisibility(View.GONE);
				drvider_iv2.setVisibility(View.VISIBLE);
			}
		}
		// Both entries show. A redpacket here is shown once in the redpt badge rather than on each
		// button, and both dividers show only when there is no redpacket.
		if(meetingInfo.line_down!=null && meetingInfo.line_up!=null){
			Log.d("MEET", "333333");
			scene_lay.setVisibility(View.VISIBLE);
			online_lay.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(meetingInfo.line_up.text)){
				online_ok.setVisibility(View.VISIBLE);
				online_ok.setText(meetingInfo.line_up.text);
			}else{
				Log.d("MEET", "66");
				online_ok.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(meetingInfo.line_down.text)){
				scene_ok.setVisibility(View.VISIBLE);
				scene_ok.setText(meetingInfo.line_down.text);
			}else{
				scene_ok.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(meetingInfo.redpacket)){
				scene_lay.setBackgroundColor(Color.parseColor("#e0463c"));
				scene_rptv.setVisibility(View.GONE);
				scene_hb.setVisibility(View.GONE);
				online_lay.setBackgroundColor(Color.parseColor("#e0463c"));
				online_rptv.setVisibility(View.GONE);
				online_hb.setVisibility(View.GONE);
				redpt.setVisibility(View.VISIBLE);
				redpt.setText(meetingInfo.redpacket);
				drvider_iv1.setVisibility(View.GONE);
				drvider_iv2.setVisibility(View.GONE);
			}else{
				scene_lay.setBackgroundResource(R.drawable.bottom_bg);
				scene_rptv.setVisibility(View.GONE);
				scene_hb.setVisibility(View.GONE);
				online_lay.setBackgroundResource(R.drawable.bottom_bg);
				online_rptv.setVisibility(View.GONE);
				online_hb.setVisibility(View.GONE);
				drvider_iv1.setVisibility(View.VISIBLE);
				drvider_iv2.setVisibility(View.VISIBLE);
			}
		}
	}
	
	// Posts the uid, token and meeting id, without the version field, to the favourite endpoint.
	// The reply alone decides the icon in collectnjsonMsgParse, so the local state is not changed
	// first.
	public void collect(){
		if (!CLNetCheckUtil.isNetworkAvailable(MeetingPageActivity.this)) {
			Toast.makeText(MeetingPageActivity.this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return;
		}
		FormBody body = null;
		try {
			body = new FormBody.Builder()
					.add("uid", Des3.encode(userinfo.uid))
					.add("token", Des3.encode(""))
					.add("meeting_id", Des3.encode(curMeetItemEntity.meeting_id))
					.build();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		StringParser parser=new StringParser();
		Request request = new Request.Builder()
			    .url(NetConstant.SERVER_HOST_MEETINGCOLL)
			    .post(body)
			    .build();
			OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new com.mivitec.http.Callback<String>(parser) {
				@Override
				public void onResponse(String response) {
					Log.d("HttpLog", response);
					collectnjsonMsgParse(response);
				}
			});
	}
	
	@SuppressLint("InlinedApi")
	public void collectnjsonMsgParse(String response){
		com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(response);
		if (jsonObject == null) {
			return;
		} else {
			// A missing code reads as 0 and shows msg, as in the page load.
			int code = jsonObject.getIntValue("code");
			String msg = jsonObject.getString("msg");
			String data =jsonObject.getString("data");
			if (code == 10000) {
				// is_favourite is read from the top level of the response, not from "data". "1"
				// marks the meeting collected and any other non-empty value marks it not
				// collected. The local meetingInfo, once loaded, is updated too, so it agrees with
				// the icon without a reload.
				String collectrs=jsonObject.getString("is_favourite");
				if(!TextUtils.isEmpty(collectrs)){
					if(collectrs.equals("1")){
						if(meetingInfo!=null) meetingInfo.is_favourite="1";
						collect_iv.setImageResource(R.drawable.icon_collect_p);
					}else{
						if(meetingInfo!=null) meetingInfo.is_favourite="0";
						collect_iv.setImageResource(R.drawable.icon_collect_n);
					}
				}
				// On success, the data field is the toast text. If it is absent, the toast reads
				// "null".
				Toast.makeText(MeetingPageActivity.this, "" + data, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(MeetingPageActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
				return;
			}
			return;
		}
	}
	
	// Registers the user for the meeting, sending the given partway encoded like the ids. On
	// success, jsonMsgParse reloads the page so the bar reflects the new state.
	public void submmit(String partway){
		if (!CLNetCheckUtil.isNetworkAvailable(MeetingPageActivity.this)) {
			Toast.makeText(MeetingPageActivity.this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return;
		}
		FormBody body = null;
		try {
			body = new FormBody.Builder()
					.add("uid", Des3.encode(userinfo.uid))
					.add("token", Des3.encode(""))
					.add("meeting_id", Des3.encode(curMeetItemEntity.meeting_id))
					.add("partway", Des3.encode(partway))
					.build();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		StringParser parser=new StringParser();
		Request request = new Request.Builder()
			    .url(NetConstant.SERVER_HOST_MEETINGAUDOREGS)
			    .post(body)
			    .build();
			// A transport failure ends here without any message to the user.
			OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new com.mivitec.http.Callback<String>(parser) {
				@Override
				public void onFailure(IOException e) {
				}
				@Override
				public void onResponse(String response) {
					Log.d("HttpLog", response);
					jsonMsgParse(response);
				}
			});
	}
	
	@SuppressLint("InlinedApi")
	public void jsonMsgParse(String response){
		com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(response);
		if (jsonObject == null) {
			return;
		} else {
			int code = jsonObject.getIntValue("code");
			String msg = jsonObject.getString("msg");
			String data =jsonObject.getString("data");
			if (code == 10000) {
				Toast.makeText(MeetingPageActivity.this, "报名成功", Toast.LENGTH_SHORT).show();
				// A reload goes through loadPageInfo, so it is skipped with a toast if the network
				// dropped in the meantime.
				loadPageInfo();
			}else{
				Toast.makeText(MeetingPageActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
				return;
			}
			return;
		}
	}
	
	public void initShareWindow(){
		// The popup spans the full display width.
		int width=this.getWindowManager().getDefaultDisplay().getWidth();
		// The null check means later calls return without rebuilding the popup or adding listeners
		// again.
		if(sharepop==null){
			sharepoplay=(LinearLayout) getLayoutInflater().inflate(R.layout.share_containerbord, null);
			weixin_iv=(ImageView) sharepoplay.findViewById(R.id.weixin_iv);
			cirle_iv=(ImageView) sharepoplay.findViewById(R.id.cirle_iv);
			email_iv=(ImageView) sharepoplay.findViewById(R.id.email_iv);
			weixin_iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Each share button reads meetingInfo at click time. Prefixing with "" turns a
					// null picture_url or title into the text "null" instead of passing null.
					UMImage thumb=new UMImage(MeetingPageActivity.this,""+meetingInfo.picture_url);
					String title=""+meetingInfo.title;
					new ShareAction(MeetingPageActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
					.setCallback(umShareListener)
					.withMedia(thumb)
					.withText(title)
					.withTitle(title)
					.withTargetUrl(meetingInfo.shareurl)
					.share();
					sharepop.dismiss();
				}
			});
			cirle_iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					UMImage thumb=new UMImage(MeetingPageActivity.this,""+meetingInfo.picture_url);
					String title=""+meetingInfo.title;
					new ShareAction(MeetingPageActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
					.setCallback(umShareListener)
					.withMedia(thumb)
					.withText(title)
					.withTitle(title)
					.withTargetUrl(meetingInfo.shareurl)
					.share();
					sharepop.dismiss();
				}
			});
			email_iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					UMImage thumb=new UMImage(MeetingPageActivity.this,""+meetingInfo.picture_url);
					String title=""+meetingInfo.title;
					// The email share carries the link in its body text as well as in the target
					// url.
					String desc="分享连接： "+meetingInfo.shareurl;
					new ShareAction(MeetingPageActivity.this).setPlatform(SHARE_MEDIA.EMAIL)
					.setCallback(umShareListener)
					.withMedia(thumb)
					.withText(desc)
					.withTitle(title)
					.withTargetUrl(meetingInfo.shareurl)
					.share();
					sharepop.dismiss();
				}
			});
			sharepop=new PopupWindow(sharepoplay,width,LayoutParams.WRAP_CONTENT);
			// A non-null transparent background, together with the outside-touch and focus
			// settings below, lets a touch outside the popup or the back key dismiss it.
			sharepop.setBackgroundDrawable(new ColorDrawable(0)); 
			sharepop.setAnimationStyle(R.style.popwin_anim_style);
			sharepop.setOutsideTouchable(true);
			sharepop.setTouchable(true);
			sharepop.setFocusable(true);
		}
	}
	
	public void showShareMenu(){
		// Anchors the popup at the bottom right of the page's root layout with no offset. sharepop
		// must already exist, which onCreate ensures.
		sharepop.showAtLocation((View) this.findViewById(R.id.paginfohome_lay), Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from activities started by the share library are passed on to UMShareAPI so it
		// can complete the share.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	// Shared by every ShareAction in this class. Success does nothing, while a cancel or error
	// shows a toast with the platform name.
	UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(MeetingPageActivity.this,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(MeetingPageActivity.this,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}
	};
	
	// Picks one share action per platform. SINA and QZONE send the title as text with no title
	// field, EMAIL sends the link in the body, and the other platforms send a fixed short text
	// with the title.
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			UMImage thumb=new UMImage(MeetingPageActivity.this,""+meetingInfo.picture_url);
			String title=""+meetingInfo.title;
			if(share_media.equals(SHARE_MEDIA.WEIXIN)){
				new ShareAction(MeetingPageActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
				.setCallback(umShareListener)
				.withMedia(thumb)
				.withText("分享")
				.withTitle(title)
				.withTargetUrl(meetingInfo.shareurl)
				.share();
			}
			if(share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)){
				new ShareAction(MeetingPageActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
				.setCallback(umShareListener)
				.withMedia(thumb)
				.withText("分享")
				.withTitle(title)
				.withTargetUrl(meetingInfo.shareurl)
				.share();
			}
			if(share_media.equals(SHARE_MEDIA.SINA)){
				new ShareAction(MeetingPageActivity.this).setPlatform(SHARE_MEDIA.SINA)
				.setCallback(umShareListener)
				.withMedia(thumb)
				.withText(title)
				.withTargetUrl(meetingInfo.shareurl)
				.share();
			}
			if(share_media.equals(SHARE_MEDIA.QQ)){
				new ShareAction(MeetingPageActivity.this).setPlatform(SHARE_MEDIA.QQ)
				.setCallback(umShareListener)
				.withMedia(thumb)
				.withText("分享")
				.withTitle(title)
				.withTargetUrl(meetingInfo.shareurl)
				.share();
			}
			if(share_media.equals(SHARE_MEDIA.QZONE)){
				new ShareAction(MeetingPageActivity.this).setPlatform(SHARE_MEDIA.QZONE)
				.setCallback(umShareListener)
				.withMedia(thumb)
				.withText(title)
				.withTargetUrl(meetingInfo.shareurl)
				.share();
			}
			if(share_media.equals(SHARE_MEDIA.EMAIL)){
				String descurl="分享连接： "+meetingInfo.shareurl;
				new ShareAction(MeetingPageActivity.this).setPlatform(SHARE_MEDIA.EMAIL)
				.setCallback(umShareListener)
				.withMedia(thumb)
				.withText(descurl)
				.withTitle(title)
				.withTargetUrl(meetingInfo.shareurl)
				.share();
			}
		}
	};
	
	// Reads the stored "islogin" flag, which defaults to false when it is unset. When the flag is
	// false, it starts LoginActivity with extra vfcode 1 and returns false, and the calling action
	// is dropped, so the user taps again after logging in.
	public Boolean islogin(){
		Boolean islogin=usersp.getBoolean("islogin", false);
		if(islogin){
			return true;
		}else{
			Intent intent = new Intent(MeetingPageActivity.this,LoginActivity.class);
			intent.putExtra("vfcode", 1);
			startActivity(intent);
			return false;
		}
	}
	
}

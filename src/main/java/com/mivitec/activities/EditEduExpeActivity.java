/*
 * Lets the user create or edit one education record, or delete an existing one. onCreate reads the
 * record and its position from the launching Intent, fills the form, and builds one shared date
 * popup whose wheels write into currtdate. The isintime and isouttime flags are set by the start
 * and end rows before the popup is shown, and they decide which text view the Done button fills.
 * Saving validates the form, turns the shown dates into epoch seconds, passes each field through
 * Des3.encode and posts it with OkHttp. On code 10000 it returns the server's data string as the
 * edustr extra with RESULT_OK; deleting follows the same post-and-parse path with only the record
 * id.
 */
package com.mivitec.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.beans.Education;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.ComAlertDialog;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;
import com.mivitec.wheelview.datepicker.OnWheelScrollListener;
import com.mivitec.wheelview.datepicker.WheelView;
import com.mivitec.wheelview.datepicker.adapter.NumericWheelAdapter;

import java.io.IOException;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;

/**
 * 修改教育经历
 *
 */
@SuppressLint("InlinedApi")
public class EditEduExpeActivity extends Activity {

	
	
	/**
	 * Application context, used only to read the stored user info; toasts and dialogs use the
	 * activity itself.
	 */
	private Context context;
	
	private Button backbtn;
	private Button delete_btn;
	
	/**
	 * Row holding the delete button; it is shown only when a record was passed in, so delete()
	 * always has an eductioninfo to read its eid from.
	 */
	private RelativeLayout delete_lay;
	private TextView begintime_tv;
	private TextView endtime_tv;
	private TextView save_tv;//保存
	private RelativeLayout begintime_lay;
	private RelativeLayout endtime_lay;
	private EditText major_edt;
	private EditText shcool_edt;
	private EditText education_edt;
	private EditText digest_edt;
	
	/**
	 * One popup, built once in initDateWindow, is reused for both the start and end dates.
	 */
	private PopupWindow datepop;//日期选择
	private LinearLayout datepoplay;
	private String mcurYear="2015";
	private String mcurMonth="08";
	private String mcurDay="30";
	private SimpleDateFormat dformatter=new SimpleDateFormat("yyyy-MM-dd");
	private LayoutInflater inflater = null; 
	
	private WheelView year;//年份
	private WheelView month;//月份
	private WheelView day;//日期
	/**
	 * The hour and minute wheels are built and wired to the scroll listener but hidden, so only
	 * year, month and day make up the picked date.
	 */
	private WheelView hour;//小时
	private WheelView minute;//分钟
	public TextView nowtv;
	/**
	 * Last date the wheels settled on, as yyyy-MM-dd; scrollListener writes it, and it reaches a
	 * text view only when Done is pressed.
	 */
	private String currtdate="";//当前选中的日期
	
	private UserInfo userinfo;
	/**
	 * The record being edited, or null when adding. Null hides the delete row and makes saveCard
	 * send eid "0".
	 */
	private Education eductioninfo;
	/**
	 * Set to -1 when the Intent carries no edupostion extra.
	 */
	private int edupostion;//修改的是第几条教育经历
	
	/**
	 * Tells which date row opened the popup. Each row's click handler sets exactly one of the two
	 * flags to true before showDateMenu; the Done target and the visibility of the Now button
	 * follow them.
	 */
	public Boolean isintime=false; //入学
	public Boolean isouttime=false; //毕业
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_editeduexp);
		inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context = this.getApplicationContext();
		// The stored user's uid is sent with every save and delete request.
		userinfo=Utils.getUserinfoFromSP(context);
		
		eductioninfo=(Education) this.getIntent().getSerializableExtra("eductioninfo");
		edupostion=this.getIntent().getIntExtra("edupostion", -1);
		
		initView();
		// The popup and its wheels are built here, so showDateMenu can show it and run
		// scrollListener against wheels that already exist.
		initDateWindow();
	}
	
	public void initView(){
		
		backbtn = (Button) findViewById(R.id.back_btn);
		delete_btn = (Button) findViewById(R.id.delete_btn);
		delete_lay = (RelativeLayout) findViewById(R.id.delete_lay);
		endtime_tv = (TextView) findViewById(R.id.endtime_tv);
		begintime_tv = (TextView) findViewById(R.id.begintime_tv);
		save_tv = (TextView) findViewById(R.id.save_tv);
		begintime_lay = (RelativeLayout) findViewById(R.id.begintime_lay);
		endtime_lay = (RelativeLayout) findViewById(R.id.endtime_lay);
		major_edt = (EditText) findViewById(R.id.major_edt);
		shcool_edt = (EditText) findViewById(R.id.shcool_edt);
		education_edt = (EditText) findViewById(R.id.education_edt);
		digest_edt = (EditText) findViewById(R.id.digest_edt);
		
		if(eductioninfo!=null){
			shcool_edt.setText(""+eductioninfo.school);
			education_edt.setText(""+eductioninfo.eduback);
			major_edt.setText(""+eductioninfo.profession);
			digest_edt.setText(""+eductioninfo.digest);
			delete_lay.setVisibility(View.VISIBLE);
			
			if(!TextUtils.isEmpty(eductioninfo.entertime)){
				// entertime is stored in epoch seconds, so it is multiplied by 1000 for Date. For
				// example, 86400 becomes 86400000 ms, one day after the epoch, and is formatted in
				// the device time zone.
				Date date=new Date(Long.parseLong(eductioninfo.entertime)*1000);
				SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
				String registertime =""+sdf.format(date);
				begintime_tv.setText(""+registertime);
			}
			
			if(!TextUtils.isEmpty(eductioninfo.leavetime)){
				// A leavetime of "1" or "0" marks a record that is still ongoing and is shown as
				// 至今; saveCard sends 1 for that case.
				if(eductioninfo.leavetime.equals("1")||eductioninfo.leavetime.equals("0")){
					endtime_tv.setText("至今");
				}else{
					Date date=new Date(Long.parseLong(eductioninfo.leavetime)*1000);
					SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
					String registertime =""+sdf.format(date);
					endtime_tv.setText(""+registertime);
				}
				
			}
			
		}else{
			delete_lay.setVisibility(View.GONE);
		}
		
		// The on-screen back button, like the hardware back key, asks for confirmation before
		// leaving without saving.
		backbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showUpdateDialogMust();
			}
		});
		
		delete_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delete();
			}
		});
		
		// Both rows share one popup, so each click first records which row should receive the
		// picked date.
		begintime_lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isintime=true;
				isouttime=false;
				showDateMenu();
			}
		});
		
		endtime_lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isintime=false;
				isouttime=true;
				showDateMenu();
			}
		});
		
		save_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// After a valid form, the save button is disabled for two seconds, so quick
				// repeated taps send at most one save per two seconds.
				if(verifi()){
					saveCard();
					save_tv.setClickable(false);
					new Handler().postDelayed(new Runnable(){
				        public void run() {
				        	save_tv.setClickable(true);
				        } 
				    },2000);
				}
			}
		});
	}
	
	public void showUpdateDialogMust(){
		// The first listener closes the activity without saving and the second only dismisses the
		// dialog. Touches outside are ignored, so the user must pick one of the two.
		ComAlertDialog mdialog=new ComAlertDialog(EditEduExpeActivity.this,new ComAlertDialog.onDialogClickListener() {
			@Override
			public void onClick(Dialog dialog) {
				EditEduExpeActivity.this.finish();
			}
		},"您还没有保存，确定取消编辑么？",new ComAlertDialog.onDialogClickListener() {
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		mdialog.setCanceledOnTouchOutside(false);
		mdialog.show();
	}
	
	/* 捕灰系统返回键 */  
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
          
        // Skipping super.onKeyDown keeps the default back handling from running, so the activity
        // closes only through the confirmation dialog.
        if( keyCode==KeyEvent.KEYCODE_BACK ){
        	showUpdateDialogMust();
        	return false;
        }  
        return super.onKeyDown(keyCode, event);  
    }
	
	
	/**
	 * Checks only for empty text, in form order, and stops with a toast at the first missing
	 * field; digest is optional. Date order is checked later, in saveCard.
	 */
	public boolean verifi(){
		String school=shcool_edt.getText().toString();
		String eduback=education_edt.getText().toString();
		String major=major_edt.getText().toString();
		String entertime=begintime_tv.getText().toString();
		String leavetime=endtime_tv.getText().toString();
		
		if(TextUtils.isEmpty(school)){
			Toast.makeText(this, "学校不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(TextUtils.isEmpty(eduback)){
			Toast.makeText(this, "学历不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(TextUtils.isEmpty(major)){
			Toast.makeText(this, "专业不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(TextUtils.isEmpty(entertime)){
			Toast.makeText(this, "请设置入学时间", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(TextUtils.isEmpty(leavetime)){
			Toast.makeText(this, "请设置毕业时间", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void saveCard(){
		String HOSTURL=NetConstant.SERVER_HOST_PERSONSDOEDUCATION;
		// The network is checked before anything is read or built, so nothing is sent while
		// offline.
		if(!CLNetCheckUtil.isNetworkAvailable(EditEduExpeActivity.this)){
			Toast.makeText(EditEduExpeActivity.this, EditEduExpeActivity.this.getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return;
		}
		
		String school=shcool_edt.getText().toString();
		String eduback=education_edt.getText().toString();
		String major=major_edt.getText().toString();
		String digest=digest_edt.getText().toString();
		// A new record is sent with eid "0"; an existing record sends its own eid.
		String eid="0";
		if(eductioninfo != null){
			eid=eductioninfo.eid;
		}
		
		long entertime;
		long leavetime;
		
		// Dates are parsed back from the text views, so what the user sees is what gets sent.
		String entertime_tv = begintime_tv.getText().toString().trim();  
		String leavetime_tv = endtime_tv.getText().toString().trim(); 

	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");  
	    // Both start at 0, which is the value sent for any date that fails to parse below.
	    entertime = leavetime = 0;  
	    // With a real end date, the start must be strictly earlier: equal or later dates (check >=
	    // 0) show an error and abort. For example, a start one day before the end gives check =
	    // -86400, which passes.
	    if(!leavetime_tv.equals("至今")){
	    	try{  
		        entertime = format.parse(entertime_tv).getTime() / 1000; 
		        leavetime = format.parse(leavetime_tv).getTime() / 1000;
		        long check = entertime-leavetime;
		        if(check>=0){
		        	Toast.makeText(EditEduExpeActivity.this, "时间设置有误", Toast.LENGTH_SHORT).show();
		        	return;
		        }
		    }catch(ParseException e){  
		        e.printStackTrace();  
		    }  
	    }else{  
	        try {  
	            entertime = format.parse(entertime_tv).getTime() / 1000;  
	        } catch (ParseException e) {  
	            e.printStackTrace();  
	        }
	        // An ongoing record sends leavetime 1, the same value that initView reads back as 至今.
	        leavetime = 1;  
	    }
		
		FormBody formBody;
		try {
			// Every value, including the empty token, goes through Des3.encode before it is added
			// to the form.
			formBody = new FormBody.Builder()
	        .add("uid", Des3.encode(userinfo.uid))
	        .add("token", Des3.encode(""))
	        .add("eid", Des3.encode(eid))
	        .add("school", Des3.encode(school))
	        .add("eduback", Des3.encode(eduback))
	        .add("entertime", Des3.encode(String.valueOf(entertime)))
	        .add("leavetime", Des3.encode(String.valueOf(leavetime)))
	        .add("profession", Des3.encode(major))
	        .add("digest", Des3.encode(digest))
	        .build();
		} catch (Exception e1) {
			e1.printStackTrace();
			formBody = null;
		}
		
		StringParser mStringParser = new StringParser();
		Request request = new Request.Builder()
        .url(HOSTURL)
        .post(formBody)
        .build();

        // The request runs asynchronously through the shared client, and a response is handed to
        // jsonMsgParse as text.
        OkHttpClientManager.mOkHttpClient
				.newCall(request)
				.enqueue(new com.mivitec.http.Callback<String>(mStringParser) {
			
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
	
	/**
	 * Looks up a MIME type from the file name's extension through the JDK file name map. When the
	 * map knows none, for example for a name with no extension, it falls back to
	 * application/octet-stream.
	 */
	private MediaType guessMimeType(final String fileName) {
	    final String contentType = URLConnection.getFileNameMap().getContentTypeFor(fileName);
	    return MediaType.parse(contentType == null ? "application/octet-stream" : contentType);
	}
	
	
	/**
	 * 删除教育经历
	 */
	public void delete(){
		// Posts the uid, an empty token and the record's eid. It is reachable only from the delete
		// button, which is visible only when eductioninfo is non-null.
		String HOSTURL=NetConstant.SERVER_HOST_DELETEEDUCATION;
		if(!CLNetCheckUtil.isNetworkAvailable(EditEduExpeActivity.this)){
			Toast.makeText(EditEduExpeActivity.this, EditEduExpeActivity.this.getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
			return;
		}
		
		FormBody formBody = null;
		try {
			formBody = new FormBody.Builder()
	        .add("uid", Des3.encode(userinfo.uid))
	        .add("token", Des3.encode(""))
	        .add("eid", Des3.encode(eductioninfo.eid))
	        .build();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		StringParser mStringParser = new StringParser();
		Request request = new Request.Builder()
        .url(HOSTURL)
        .post(formBody)
        .build();

        // The reply goes to jsonParse, which returns to the caller the same way a save does.
        OkHttpClientManager.mOkHttpClient
				.newCall(request)
				.enqueue(new com.mivitec.http.Callback<String>(mStringParser) {
			
					@Override
					public void onResponse(String response) {
						Log.d("HttpLog",response);
						jsonParse(response);
					}
		
					@Override
					public void onFailure(IOException e) {
						
					}
		});
	}
	
	/**
	 * 解析json
	 */
	@SuppressLint("InlinedApi")
	public void jsonParse(String data){
		// Reads code, msg and data from the JSON reply, and returns silently when parsing yields
		// null. Code 10000 returns data as the edustr extra with RESULT_OK and closes the screen;
		// any other code only shows msg. A missing code reads as 0 through getIntValue, so it
		// counts as failure.
		JSONObject obj = JSONObject.parseObject(data);
		if(obj==null)return;
		
		int code=0;
		String msg=null;
		
		code=obj.getIntValue("code");
		msg=obj.getString("msg");
		// The parameter is reused to hold the data field of the reply.
		data=obj.getString("data");
		if(code==10000){
			String edustr=""+data;
			Intent it =new Intent();
			it.putExtra("edustr", edustr);
			this.setResult(RESULT_OK, it);
			finish();
		}else{
			Toast.makeText(EditEduExpeActivity.this, ""+msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 解析json
	 */
	@SuppressLint("InlinedApi")
	public void jsonMsgParse(String data){
		// Same handling as jsonParse, applied to save replies.
		JSONObject obj = JSONObject.parseObject(data);
		if(obj==null)return;
		
		int code=0;
		String msg=null;
		
		code=obj.getIntValue("code");
		msg=obj.getString("msg");
		data=obj.getString("data");
		if(code==10000){
			String edustr=""+data;
			Intent it =new Intent();
			it.putExtra("edustr", edustr);
			this.setResult(RESULT_OK, it);
			finish();
		}else{
			Toast.makeText(EditEduExpeActivity.this, ""+msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 初始化时间选择windows
	 */
	public void initDateWindow(){
		// The popup spans the full display width.
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		// The null check lets repeated calls reuse the existing popup and its wheels.
		if(datepop==null){
			datepoplay=(LinearLayout) getLayoutInflater().inflate(R.layout.pop_date, null);
			LinearLayout pop_timibg_lay = (LinearLayout) datepoplay.findViewById(R.id.timelay);
			// The time section of the popup layout is hidden; only the date wheels from
			// getDataPick are added.
			pop_timibg_lay.setVisibility(View.GONE);
			((LinearLayout)datepoplay.findViewById(R.id.datepackerlay)).addView(getDataPick());
			
			TextView cancletv,donetv;
			
			cancletv = (TextView) datepoplay.findViewById(R.id.areapop_cancle);
			donetv = (TextView) datepoplay.findViewById(R.id.areapop_done);
			nowtv = (TextView) datepoplay.findViewById(R.id.areapop_now);
			nowtv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Now sets the end date to 至今 directly, without using currtdate. It is visible
					// only when the end row opened the popup.
					endtime_tv.setText("至今");
					if(datepop!=null){
						datepop.dismiss();
					}
				}
			});
			
			cancletv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					datepop.dismiss();
				}
			});
			
			donetv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Done copies currtdate into whichever row opened the popup. If neither flag
					// is set, nothing is written.
					if(isintime){
						begintime_tv.setText(currtdate);
					}
					if(isouttime){
						endtime_tv.setText(currtdate);
					}
					if(datepop!=null){
						datepop.dismiss();
					}
				}
			});
			datepop = new PopupWindow(datepoplay, width,LayoutParams.WRAP_CONTENT);
			// A transparent background, combined with outside-touchable and focusable, lets a tap
			// outside or the back key dismiss the popup.
			datepop.setBackgroundDrawable(new ColorDrawable(0));
			datepop.setAnimationStyle(R.style.popwin_anim_style);
			datepop.setOutsideTouchable(true);
	        datepop.setTouchable(true);
	        datepop.setFocusable(true);
		}
	}
	
	/**
	 * 显示时间选择器
	 */
	public void showDateMenu(){
		// Only the end date offers Now, because only leavetime has an ongoing value.
		if(isintime){
			nowtv.setVisibility(View.GONE);
		}
		if(isouttime){
			nowtv.setVisibility(View.VISIBLE);
		}
		// The pending date is the one the wheels show, today's on the first open or the last pick.
		scrollListener.onScrollingFinished(day);
		// The popup is anchored to the root layout at its bottom-right corner with no offset.
		datepop.showAtLocation((View) findViewById(R.id.jobexproot_lay), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
	}
	
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            
        }
        // Runs when any wheel stops, and once from showDateMenu. It rebuilds the day adapter for
        // the chosen year and month, then formats currtdate. Year items start at 1950, so item 65
        // gives 2015. Month and day items are zero-based and padded to two digits, so month item 1
        // gives 02.
        public void onScrollingFinished(WheelView wheel) {
            int n_year = year.getCurrentItem() + 1950;
            int n_month = month.getCurrentItem() + 1;
            initDay(n_year,n_month);
            
            String monthstr=String.format("%02d", (month.getCurrentItem() + 1));
            String daystr=String.format("%02d", (day.getCurrentItem() + 1));
            
            currtdate=""+(year.getCurrentItem() + 1950)+"-"+monthstr+"-"+daystr;
            
        }
    };
    
    /**
     * Builds the year, month and day wheels and sets them to today, so the first currtdate the
     * popup yields is today's date. norYear and curYear hold the same value.
     */
    private View getDataPick() {
        Calendar c = Calendar.getInstance();
        int norYear = c.get(Calendar.YEAR);
        int curYear = c.get(Calendar.YEAR);
        int curMonth = c.get(Calendar.MONTH) + 1;
        int curDate = c.get(Calendar.DATE);
        
        View view = inflater.inflate(R.layout.wheel_date_picker, null);
        year = (WheelView) view.findViewById(R.id.year);
        // The year range ends at the current year, so no future year can be picked.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this, 1950, norYear);
        numericWheelAdapter1.setLabel("年");
        year.setViewAdapter(numericWheelAdapter1);
        year.setCyclic(true);
        year.addScrollingListener(scrollListener);

        month = (WheelView) view.findViewById(R.id.month);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this, 1, 12,"%02d");
        numericWheelAdapter2.setLabel("月");
        month.setViewAdapter(numericWheelAdapter2);
        month.setCyclic(true);
        month.addScrollingListener(scrollListener);
        
        day = (WheelView) view.findViewById(R.id.day);
        // The day wheel is sized for the current month; it needs the day field assigned just
        // above.
        initDay(curYear,curMonth);
        day.setCyclic(true);
        day.addScrollingListener(scrollListener);

        hour = (WheelView) view.findViewById(R.id.hour);
        NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(this, 1, 23, "%02d");
        numericWheelAdapter4.setLabel("时");
        hour.setViewAdapter(numericWheelAdapter4);
        hour.setCyclic(true);
        hour.addScrollingListener(scrollListener);
        hour.setVisibility(View.GONE);
        
        minute = (WheelView) view.findViewById(R.id.minute);
        NumericWheelAdapter numericWheelAdapter5 = new NumericWheelAdapter(this, 1, 59, "%02d");
        numericWheelAdapter5.setLabel("分");
        minute.setViewAdapter(numericWheelAdapter5);
        minute.setCyclic(true);
        minute.addScrollingListener(scrollListener);
        minute.setVisibility(View.GONE);

        year.setVisibleItems(7);
        month.setVisibleItems(7);
        day.setVisibleItems(7);
        
        hour.setVisibleItems(7);
        minute.setVisibleItems(7);
        
        // Indices are offsets from each adapter's first value: year minus 1950, and month or day
        // minus 1.
        year.setCurrentItem(curYear - 1950);
        month.setCurrentItem(curMonth - 1);
        day.setCurrentItem(curDate - 1);

        return view;
    }

    /**
     * Returns the days in a month: 31 for months 1, 3, 5, 7, 8, 10 and 12, and 30 for the other
     * months. February gets 29 when year % 4 == 0, else 28; for example, getDay(2016, 2) gives 29
     * and getDay(2015, 2) gives 28.
     */
    private int getDay(int year, int month) {  
        int day = 30;  
        boolean flag = false;  
        switch (year % 4) {  
        case 0:  
            flag = true;  
            break;  
        default:  
            flag = false;  
            break;  
        }  
        switch (month) {  
        case 1:  
        case 3:  
        case 5:  
        case 7:  
        case 8:  
        case 10:  
        case 12:  
            day = 31;  
            break;  
        case 2:  
            day = flag ? 29 : 28;  
            break;  
        default:  
            day = 30;  
            break;  
        }  
        return day;  
    }  
  
    /**
     * month runs from 1 to 12. A new adapter replaces the old one on every
     * call.
     */
    private void initDay(int year, int month) {  
    	// The range ends at getDay's count, so February in a year not divisible by 4 holds 01 to
    	// 28.
    	NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(this, 1, getDay(year, month), "%02d");
        numericWheelAdapter3.setLabel("日");
        day.setViewAdapter(numericWheelAdapter3);
    }  
    
    //调用onPause、onResume以准确统计时长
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
}

/*
 * Lets the user edit an existing project record or fill in a new one, then save it to or delete it
 * from the server. The record arrives as the "Progect" extra, and initView copies its fields into
 * the form. A single date popup serves both the begin and end fields. The isintime and isouttime
 * flags pick which field its Done button fills, and the wheel scroll listener keeps currtdate
 * current. Saving checks the form with verifi, posts a form through the shared OkHttp client, and
 * on code 10000 returns the response data as an activity result and finishes. Deleting works the
 * same way.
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
import com.mivitec.beans.Project;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.http.Callback;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.ComAlertDialog;
import com.mivitec.utils.ComAlertDialog.onDialogClickListener;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;
import com.mivitec.wheelview.datepicker.OnWheelScrollListener;
import com.mivitec.wheelview.datepicker.WheelView;
import com.mivitec.wheelview.datepicker.adapter.NumericWheelAdapter;

import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;

/**
 * 项目修改界面
 */
@SuppressLint({ "InlinedApi", "DefaultLocale" }) public class EditProgectActivity extends Activity {
	private Button backbtn;
	private Button delete_btn;
	private RelativeLayout delete_lay;

	private TextView jobexpe_tv;
	private TextView save_tv;
	private TextView begintime_tv;
	private TextView endtime_tv;
	private RelativeLayout begintime_lay;
	private RelativeLayout endtime_lay;
	private EditText digest_edt;
	private EditText progectname_edt;

	private Project progectinfo;
	private Context context;
	private UserInfo userinfo;
	private int progectpostion;

	private PopupWindow datepop;
	private LinearLayout datepoplay;
	private WheelView year;
	private WheelView month;
	private WheelView day;
	private WheelView hour;
	private WheelView time;
	private WheelView minute;

	// Time changed
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

		// Rebuilds the day wheel for the selected year and month, then writes the selection into
		// currtdate as yyyy-MM-dd. The wheel argument is ignored, so showDateMenu can call this
		// directly. For example, month item 1 is month 2: initDay gives 29 days if the year is
		// divisible by 4, otherwise 28, and day item 4 gives "05".
		@Override public void onScrollingFinished(WheelView wheel) {
			// Year item 0 stands for 1950, matching the first value of the year adapter built in
			// getDataPick.
			int year_num = year.getCurrentItem() + 1950;
			int month_num = month.getCurrentItem() + 1;
			initDay(year_num, month_num);

			String str_month = String.format("%02d", month.getCurrentItem() + 1);
			String str_day = String.format("%02d", day.getCurrentItem() + 1);

			currtdate = (year.getCurrentItem() + 1950) + "-" + str_month + "-" + str_day;
		}

		@Override public void onScrollingStarted(WheelView wheel) {
		}
	};

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_editprogect);

		// The inflater must be set before initDateWindow runs, because getDataPick inflates the
		// wheel layout with it.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context = getApplicationContext();
		userinfo = Utils.getUserinfoFromSP(context);
		// 获取编辑的项目信息
		progectinfo = (Project) getIntent().getSerializableExtra("Progect");
		progectpostion = getIntent().getIntExtra("progectpostion", -1);
		initView();
		initDateWindow();
	}

	/**
	 * 页面布局
	 */
	@SuppressLint("SimpleDateFormat") public void initView() {
		backbtn = (Button) findViewById(R.id.back_btn);
		delete_btn = (Button) findViewById(R.id.delete_btn);
		delete_lay = (RelativeLayout) findViewById(R.id.delete_lay);
		endtime_tv = (TextView) findViewById(R.id.endtime_tv);
		begintime_tv = (TextView) findViewById(R.id.begintime_tv);
		jobexpe_tv = (TextView) findViewById(R.id.jobexpe_tv);
		save_tv = (TextView) findViewById(R.id.save_tv);
		begintime_lay = (RelativeLayout) findViewById(R.id.begintime_lay);
		endtime_lay = (RelativeLayout) findViewById(R.id.endtime_lay);
		// 项目描述（摘要）
		digest_edt = (EditText) findViewById(R.id.digest_edt);
		// 项目名称
		progectname_edt = (EditText) findViewById(R.id.progectname_edt);

		// 获得页面上显示的相应数值
		if (progectinfo != null) {
			// 角色名称
			if (null != progectinfo.works) {
				jobexpe_tv.setText(progectinfo.works + "");
			}
			// 摘要
			if (null != progectinfo.digest) {
				digest_edt.setText(progectinfo.digest + "");
			}
			// 项目名称
			if (null != progectinfo.title) {
				progectname_edt.setText(progectinfo.title + "");
			}

			// A record with a pid already exists on the server, so only then can it be deleted. A
			// new record gets no delete row.
			if (null != progectinfo.pid) {
				delete_lay.setVisibility(View.VISIBLE);
			} else {
				delete_lay.setVisibility(View.GONE);
			}
			// 开始时间
			if (!TextUtils.isEmpty(progectinfo.begintime)) {
				// begintime is stored as seconds since the epoch, so it is multiplied by 1000 to
				// get the milliseconds Date expects. For example, "86400" becomes 86400000 ms, one
				// day after the epoch. A non-numeric value makes Long.parseLong throw
				// NumberFormatException.
				Date dateinsert = new Date(Long.parseLong(progectinfo.begintime) * 1000);
				SimpleDateFormat formatinsert = new SimpleDateFormat("yyyy-MM-dd");
				begintime_tv.setText(formatinsert.format(dateinsert) + "");
			}
			// 结束时间 "1"或"0"为特殊值，表示 "至今"
			if (!TextUtils.isEmpty(progectinfo.endtime)) {
				// The server uses "1" or "0" to mean an open-ended project. saveCard sends 1 when
				// the field reads 至今, so this value survives a load and save.
				if (progectinfo.endtime.equals("1") || progectinfo.endtime.equals("0")) {
					endtime_tv.setText("至今");
				} else {
					Date dateinsert = new Date(Long.parseLong(progectinfo.endtime) * 1000);
					SimpleDateFormat formatinsert = new SimpleDateFormat("yyyy-MM-dd");
					endtime_tv.setText(formatinsert.format(dateinsert) + "");
				}
			}
		}
		// 点击返回按钮
		backbtn.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// Leaving by the back button goes through the same discard confirmation as the
				// hardware back key.
				showUpdateDialogMust();
			}
		});
		// 点击删除按钮
		delete_btn.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// 删除功能
				delete();
			}
		});
		// 点击开始时间
		begintime_lay.setOnClickListener(new OnClickListener() {

			@Override public void onClick(View v) {
				// Marks the popup as picking the begin date, so Done writes to begintime_tv and
				// the 至今 option is hidden.
				isintime = true;
				isouttime = false;
				showDateMenu();
			}
		});

		// 点击结束时间
		endtime_lay.setOnClickListener(new OnClickListener() {

			@Override public void onClick(View v) {
				isintime = false;
				isouttime = true;
				showDateMenu();
			}
		});

		// 保存按钮
		save_tv.setOnClickListener(new OnClickListener() {

			@Override public void onClick(View arg0) {
				// 保存前先验证
				boolean tag = verifi();
				// After a valid save, the button is disabled for 2000 ms, so repeated taps in that
				// window send no second request. The Handler is created on the UI thread and
				// re-enables it there.
				if (tag) {
					saveCard();
					save_tv.setClickable(false);
					new Handler().postDelayed(new Runnable() {
						@Override public void run() {
							save_tv.setClickable(true);
						}
					}, 2000);
				}
			}
		});
	}

	/**
	 * 提示用户保存页面提示弹框
	 */
	public void showUpdateDialogMust() {
		ComAlertDialog alertDialog = new ComAlertDialog(EditProgectActivity.this, new onDialogClickListener() {

			// Confirming leaves the activity without saving and without setting a result.
			@Override public void onClick(Dialog alertDialog) {
				EditProgectActivity.this.finish();
			}
		}, "您还没有保存，确定取消编辑么？", new onDialogClickListener() {
			@Override public void onClick(Dialog alertDialog) {
				alertDialog.dismiss();
			}
		});
		alertDialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
		alertDialog.show();
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and the dialog shown instead. Returning false without calling super
		// keeps the key from finishing the activity itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showUpdateDialogMust();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 保存前的验证项目名称 开始时间 结束时间三项是必填项 如 没填写 Toast 给出提示
	 * 
	 * @return 是否填写的空项
	 */
	public boolean verifi() {
		// Checks the fields in order: name, begin, end. The first empty one gets a toast. Text
		// made only of spaces counts as filled.
		String projectname = progectname_edt.getText().toString();
		String begintime = begintime_tv.getText().toString();
		String endtime = endtime_tv.getText().toString();
		if (TextUtils.isEmpty(projectname)) {
			Toast.makeText(EditProgectActivity.this, "项目名称不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else if (TextUtils.isEmpty(begintime)) {
			Toast.makeText(EditProgectActivity.this, "输入开始时间", Toast.LENGTH_SHORT).show();
			return false;
		} else if (TextUtils.isEmpty(endtime)) {
			Toast.makeText(EditProgectActivity.this, "输入结束时间", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 提交数据的网络请求
	public void saveCard() {
		// With no network, nothing is sent and the form stays as it is.
		if (!CLNetCheckUtil.isNetworkAvailable(EditProgectActivity.this)) {
			Toast.makeText(EditProgectActivity.this, getResources().getString(R.string.net_not_ailable),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String projectname = progectname_edt.getText().toString();
		String projectdigest = digest_edt.getText().toString();
		String begintime = begintime_tv.getText().toString().trim();
		String endtime = endtime_tv.getText().toString().trim();
		Log.d("ZZZ", "begintime: " + begintime + "   endtime: " + endtime);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long time1 = 0l, time2 = 0l;

		// With a concrete end date, both dates are parsed to epoch seconds and the begin must be
		// strictly earlier. Equal dates give time1 - time2 = 0 and are rejected. If parsing fails,
		// the trace is printed and the time stays 0.
		if (!endtime.equals("至今")) {
			try {
				Date d1 = sdf.parse(begintime);
				time1 = d1.getTime();
				time1 = time1 / 1000;
				Date d2 = sdf.parse(endtime);
				time2 = d2.getTime();
				time2 = time2 / 1000;
				if (time1 - time2 >= 0) {
					Toast.makeText(EditProgectActivity.this, "时间设置有误", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			// An open-ended project only needs the begin date parsed; its end is sent as 1.
			try {
				Date d1 = sdf.parse(begintime);
				time1 = d1.getTime();
				time1 = time1 / 1000;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 结束时间为"至今"时传1
			time2 = 1;
		}
		// 项目id为空时传"0"
		String tmpid = "0";
		// New records have no pid and are sent with "0", which is how the save endpoint receives
		// both creates and updates.
		if (progectinfo != null && progectinfo.pid != null) {
			tmpid = progectinfo.pid;
		}
		Log.d("ZZZ", "begintime: " + time1 + "   endtime: " + time2);

		FormBody form = null;
		try {
			/** 项目保存的网络请求数据 **/
			form = new FormBody.Builder()
					.add("uid", Des3.encode(userinfo.uid))
					.add("token", Des3.encode(""))
					.add("pid", Des3.encode(tmpid))
					.add("title", Des3.encode(projectname))
					.add("begintime", Des3.encode(time1 + ""))
					.add("endtime", Des3.encode(time2 + ""))
					.add("workid", Des3.encode(progectinfo.workid))
					.add("digest", Des3.encode(projectdigest)).build();
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringParser parser = new StringParser();
		// 保存项目的接口
		Request request = new Request.Builder().url(NetConstant.SERVER_HOST_PERSONSDOPROGECT).post(form).build();
		Call call = OkHttpClientManager.mOkHttpClient.newCall(request);
		call.enqueue(new Callback<String>(parser) {

			@Override public void onFailure(IOException e) {
			}

			@Override public void onResponse(String response) {
				Log.d("HttpLog", response);
				jsonMsgParse(response);
			}
		});
	}

	/**
	 * 根据文件后缀名获得对应的MIME类型。
	 */
	private MediaType guessMimeType(String path) {
		// Looks up the content type from the file name's extension and falls back to
		// application/octet-stream when the map has none.
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		String contentTypeFor = fileNameMap.getContentTypeFor(path);
		if (contentTypeFor == null) {
			contentTypeFor = "application/octet-stream"; // 没有指定时，就用这个吧
		}
		return MediaType.parse(contentTypeFor);
	}

	// 解析保存项目网络请求的返回
	@SuppressLint("InlinedApi") public void jsonMsgParse(String response) {
		// If the body does not parse to a JSON object, the method returns silently and the screen
		// stays open.
		JSONObject object = JSONObject.parseObject(response);

		if (null == object) {
			return;
		}
		int code = object.getIntValue("code");
		String msg = object.getString("msg");
		String indata = object.getString("data");

		// 10000 is the success code. The raw data string goes back to the caller under
		// "projectstr"; a null data value becomes the text "null" through the string
		// concatenation.
		if (code == 10000) {
			// 保存成功，回传数据
			String str = "" + indata;
			Intent intent = new Intent();
			intent.putExtra("projectstr", str);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			// For any other code, the server's msg is shown as is.
			Toast.makeText(EditProgectActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
		}
	}

	// 删除项目的网络请求
	public void delete() {
		if (!CLNetCheckUtil.isNetworkAvailable(EditProgectActivity.this)) {
			Toast.makeText(EditProgectActivity.this, getResources().getString(R.string.net_not_ailable),
					Toast.LENGTH_SHORT).show();
			return;
		}

		FormBody form = null;
		try {
			/** 项目删除的网络请求数据 **/
			form = new FormBody.Builder().add("uid", Des3.encode(userinfo.uid)).add("token", Des3.encode(""))
					.add("pid", Des3.encode(progectinfo.pid)).build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringParser parser = new StringParser();

		// 删除项目的接口
		Request request = new Request.Builder().url(NetConstant.SERVER_HOST_DELETEPROGECT).post(form).build();
		Call call = OkHttpClientManager.mOkHttpClient.newCall(request);
		call.enqueue(new Callback<String>(parser) {

			@Override public void onFailure(IOException e) {
			}

			@Override public void onResponse(String response) {
				Log.d("HttpLog", response);
				jsonParse(response);
			}
		});
	}

	// 解析删除项目网络后的返回文字解析
	@SuppressLint("InlinedApi") public void jsonParse(String response) {
		JSONObject object = JSONObject.parseObject(response);

		if (null == object) {
			return;
		}
		int code = object.getIntValue("code");
		String msg = object.getString("msg");
		String indata = object.getString("data");

		// On success, the data string goes back under "pjstr" with RESULT_OK, so the caller can
		// remove the matching entry from its list.
		if (code == 10000) {
			String str = "" + indata;

			/***************** 把删除的项目的数据回传，自动删除列表中对应的项目 ************************/
			Intent intent = new Intent();
			intent.putExtra("pjstr", str);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			Toast.makeText(EditProgectActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
		}
	}

	// 选择开始和结束时间相关
	private String mcurYear = "2015";
	private String mcurMonth = "08";
	private String mcurDay = "30";
	private LayoutInflater inflater = null;
	public TextView nowtv;
	// Holds the last wheel selection as yyyy-MM-dd. The scroll listener writes it, and the Done
	// button copies it into the chosen field.
	private String currtdate = "";
	private String curtimevalue = "";
	// Exactly one of these two flags is true after a date row is tapped. Together they decide
	// which field Done fills and whether 至今 is offered.
	public Boolean isintime = false;
	public Boolean isouttime = false;

	/**
	 * 弹出框页面布局
	 */
	public void initDateWindow() {
		// The popup is as wide as the display.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// The popup and its wheels are built once. Later openings reuse them, so the wheels keep
		// their last position.
		if (datepop == null) {

			datepoplay =
					(LinearLayout) EditProgectActivity.this.getLayoutInflater().inflate(R.layout.pop_date, null);
			LinearLayout timelay = (LinearLayout) datepoplay.findViewById(R.id.timelay);
			// The time row is hidden, so only year, month and day can be picked.
			timelay.setVisibility(View.GONE);
			LinearLayout datepackerlay = (LinearLayout) datepoplay.findViewById(R.id.datepackerlay);
			// 添加日期选择控件
			datepackerlay.addView(getDataPick());

			TextView cancle = (TextView) datepoplay.findViewById(R.id.areapop_cancle);
			TextView done = (TextView) datepoplay.findViewById(R.id.areapop_done);
			nowtv = (TextView) datepoplay.findViewById(R.id.areapop_now);

			// 至今 always goes into the end field. It is only visible while the end date is being
			// picked.
			nowtv.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					endtime_tv.setText("至今");
					if (datepop != null) {
						datepop.dismiss();
					}
				}
			});

			cancle.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					datepop.dismiss();
				}
			});
			done.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					// Writes currtdate into whichever field the flags chose. showDateMenu
					// refreshes currtdate first, so Done works even without scrolling.
					if (isintime) {
						begintime_tv.setText(currtdate);
					}
					if (isouttime) {
						endtime_tv.setText(currtdate);
					}
					if (datepop != null) {
						datepop.dismiss();
					}
				}
			});

			datepop = new PopupWindow(datepoplay, width, LayoutParams.WRAP_CONTENT);
			// The transparent background, together with focusable and outside-touchable, lets a
			// tap outside the popup or the back key dismiss it.
			datepop.setBackgroundDrawable(new ColorDrawable(0));
			datepop.setAnimationStyle(R.style.popwin_anim_style);
			datepop.setOutsideTouchable(true);
			datepop.setTouchable(true);
			datepop.setFocusable(true);
		}
	}

	/**
	 * 显示日期菜单
	 */
	@SuppressLint("SimpleDateFormat") public void showDateMenu() {
		// The 至今 option is hidden when picking the begin date and shown when picking the end date.
		if (isintime) {
			nowtv.setVisibility(View.GONE);
		}
		if (isouttime) {
			nowtv.setVisibility(View.VISIBLE);
		}
		// Calling the listener directly recomputes currtdate from the wheels' current positions
		// before the popup appears.
		scrollListener.onScrollingFinished(day);
		// Shows the popup at the bottom of the screen, anchored to the form's root layout.
		datepop.showAtLocation((View) findViewById(R.id.jobexproot_lay), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
	}

	// Builds the year wheel from 1950 to the current year, the month wheel from 1 to 12, and a day
	// wheel sized by initDay, then selects today. For example, the current year is selected at
	// index curYear - 1950, and the current day of the month at index curDate - 1.
	private View getDataPick() {
		Calendar c = Calendar.getInstance();
		int norYear = c.get(Calendar.YEAR);
		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;// 通过Calendar算出的月数要+1
		int curDate = c.get(Calendar.DATE);
		View view = inflater.inflate(R.layout.wheel_date_picker, null);
		year = (WheelView) view.findViewById(R.id.year);
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this, 1950, norYear);
		numericWheelAdapter1.setLabel("年");
		year.setViewAdapter(numericWheelAdapter1);
		// Cyclic wheels wrap around, so scrolling past the last year lands on 1950.
		year.setCyclic(true);// 是否可循环滑动
		year.addScrollingListener(scrollListener);

		month = (WheelView) view.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this, 1, 12, "%02d");
		numericWheelAdapter2.setLabel("月");
		month.setViewAdapter(numericWheelAdapter2);
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);

		day = (WheelView) view.findViewById(R.id.day);
		initDay(curYear, curMonth);
		day.setCyclic(true);
		day.addScrollingListener(scrollListener);

		// The hour and minute wheels are set up but hidden, so they play no part in currtdate.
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

		year.setVisibleItems(7);// 设置显示行数
		month.setVisibleItems(7);
		day.setVisibleItems(7);
		hour.setVisibleItems(7);
		minute.setVisibleItems(7);

		year.setCurrentItem(curYear - 1950);
		month.setCurrentItem(curMonth - 1);
		day.setCurrentItem(curDate - 1);

		return view;
	}

	/**
	 * @return 指定年月的天数
	 */
	private int getDay(int year, int month) {
		// Returns the number of days in a month of a given year. A year counts as leap whenever it
		// is divisible by 4, so February gives 29 for such years and 28 otherwise. Months 1, 3, 5,
		// 7, 8, 10 and 12 give 31, and every other value gives 30.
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
	 * 按年月刷新日滚轮的天数
	 * 
	 * @param year
	 * @param month
	 */
	private void initDay(int year, int month) {
		// Replaces the day wheel's adapter with one running from 01 to the month length, so the
		// wheel shows 28 to 31 entries.
		NumericWheelAdapter numericWheelAdapter =
				new NumericWheelAdapter(this, 1, getDay(year, month), "%02d");
		numericWheelAdapter.setLabel("日");
		day.setViewAdapter(numericWheelAdapter);
	}

	@Override public void onResume() {
		super.onResume();
		// Tells the analytics agent that this page was resumed; onPause reports it paused.
		MobclickAgent.onResume(this);
	}

	@Override public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

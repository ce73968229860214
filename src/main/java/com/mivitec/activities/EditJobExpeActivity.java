/*
 * Lets the user create, edit or delete one work-experience entry: company, position, city,
 * description, and start and end dates. The screen is filled from a Work object passed in the
 * Intent. Dates come from a popup wheel picker. Saving and deleting send DES3-encoded form fields
 * to the server. A success reply hands the returned data back to the caller as the "workstr"
 * extra, then finishes. The two flags isintime and isouttime are shared between the date-row
 * handlers, showDateMenu and the popup's Done button, and decide which text view gets the picked
 * date.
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
import com.mivitec.beans.UserInfo;
import com.mivitec.beans.Work;
import com.mivitec.common.NetConstant;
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

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;

@SuppressLint("InlinedApi")
public class EditJobExpeActivity extends Activity {

	private Context context;
	private EditText commpany_edt, position_edt, digest_edt;
	private Button backbtn, delete_btn;
	private int workpostion;

	private RelativeLayout delete_lay, begintime_lay, endtime_lay, citylay;
	private TextView endtime_tv, begintime_tv, city_tv, save_tv;
	private int addnew;
	private Work workinfo;
	private UserInfo userinfo;

	private WheelView year;
	private WheelView month;
	private WheelView day;
	private WheelView hour, minute, time;
	private String mcurYear = "2015";
	private String mcurMonth = "08";
	private String mcurDay = "30";
	private LinearLayout datepoplay;
	private PopupWindow datepop;
	private LayoutInflater inflater = null;
	private String currtdate = "";
	/**
	 * These are set in pairs by the start-date and end-date row handlers, so at most one of them
	 * is true while the popup is open. Done writes currtdate only into the row whose flag is set.
	 */
	public Boolean isintime = false;;
	public Boolean isouttime = false;;
	public TextView nowtv;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_jobexp);
		inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		context = getApplicationContext();
		userinfo = Utils.getUserinfoFromSP(context);
		// A null Work means a new entry. In that case saveCard sends workid "0", and none of the
		// fields are prefilled.
		workinfo = (Work) getIntent().getSerializableExtra("Work");
		workpostion = getIntent().getIntExtra("workpostion", -1);
		addnew = getIntent().getIntExtra("addnew", -1);
		// initView must run before initDateWindow. The popup handlers write into begintime_tv and
		// endtime_tv, which only exist after initView looks them up.
		initView();
		initDateWindow();
	}

	public void initView() {
		backbtn = (Button) findViewById(R.id.back_btn);
		delete_btn = (Button) findViewById(R.id.delete_btn);

		delete_lay = (RelativeLayout) findViewById(R.id.delete_lay);
		endtime_tv = (TextView) findViewById(R.id.endtime_tv);
		begintime_tv = (TextView) findViewById(R.id.begintime_tv);
		city_tv = (TextView) findViewById(R.id.city_tv);
		save_tv = (TextView) findViewById(R.id.save_tv);

		begintime_lay = (RelativeLayout) findViewById(R.id.begintime_lay);
		endtime_lay = (RelativeLayout) findViewById(R.id.endtime_lay);
		citylay = (RelativeLayout) findViewById(R.id.city_lay);

		commpany_edt = (EditText) findViewById(R.id.commpany_edt);
		position_edt = (EditText) findViewById(R.id.position_edt);
		digest_edt = (EditText) findViewById(R.id.digest_edt);
		// This first visibility choice only stands when workinfo is null. When a Work was passed
		// in, the block below sets the delete row's visibility again, based solely on whether
		// workid is non-null.
		if (addnew == 1) {
			delete_lay.setVisibility(View.GONE);
		} else {
			delete_lay.setVisibility(View.VISIBLE);
		}

		if (workinfo != null) {
			commpany_edt.setText("" + workinfo.company);
			position_edt.setText("" + workinfo.position);
			city_tv.setText("" + workinfo.city);
			digest_edt.setText("" + workinfo.digest);

			delete_lay.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(workinfo.intime)) {
				// The server stores dates as Unix seconds in a string, so the value is multiplied
				// by 1000 to get the milliseconds that Date expects. For example, "1440892800"
				// becomes 1440892800000 ms, formatted in the device's time zone.
				Date date = new Date(Long.parseLong(workinfo.intime) * 1000);
				String str = new SimpleDateFormat("yyyy-MM-dd").format(date);
				begintime_tv.setText("" + str);
			}
			if (!TextUtils.isEmpty(workinfo.outtime)) {
				// An outtime of "1" or "0" is shown as the "present" marker instead of a date.
				// saveCard also sends 1 when no end date is parsed.
				if (workinfo.outtime.equals("1")|| workinfo.outtime.equals("0")) {
					endtime_tv.setText("至今");
				} else {
					Date date = new Date(Long.parseLong(workinfo.outtime) * 1000);
					String str = new SimpleDateFormat("yyyy-MM-dd").format(date);
					endtime_tv.setText("" + str);
				}
			}
			if (workinfo.workid != null) {
				delete_lay.setVisibility(View.VISIBLE);
			} else {
				delete_lay.setVisibility(View.GONE);
			}

		}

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

		begintime_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isintime = true;
				isouttime = false;
				showDateMenu();
			}
		});

		endtime_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isintime = false;
				isouttime = true;
				showDateMenu();
			}
		});

		citylay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditJobExpeActivity.this,CityChooseActivity.class);
				intent.putExtra("ActCode", 1);
				EditJobExpeActivity.this.startActivityForResult(intent, 1106);
			}
		});

		save_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// After a valid save, the button is disabled for 2000 ms. This stops repeated taps
				// from queuing several identical requests while the first is in flight.
				if (verifi()) {
					saveCard();
					save_tv.setClickable(false);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							save_tv.setClickable(true);
						}
					}, 2000);
				}
			}
		});

	}

	/**
	 * The first listener closes the screen without saving. The second only closes the dialog and
	 * keeps the edits. Touching outside is disabled, so the user must pick one of the two.
	 */
	public void showUpdateDialogMust(){
		ComAlertDialog updateDialog=new ComAlertDialog(EditJobExpeActivity.this,new onDialogClickListener() {
			@Override
			public void onClick(Dialog dialog) {
			EditJobExpeActivity.this.finish();
			}
		},"您还没有保存，确定取消编辑么？",new onDialogClickListener() {
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.show();
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false after showing the dialog means the default back handling, which would
		// finish the activity, never runs. Leaving without saving must go through the dialog's
		// confirm button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showUpdateDialogMust();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Checks run in field order and stop at the first empty one, so only one toast shows per
	 * attempt. The description field is not required.
	 */
	public boolean verifi() {
		String company = commpany_edt.getText().toString();
		String position = position_edt.getText().toString();
		String city = city_tv.getText().toString();
		String begintime = begintime_tv.getText().toString();
		String endtime = endtime_tv.getText().toString();
		if (TextUtils.isEmpty(company)) {
			Toast.makeText(EditJobExpeActivity.this, "公司不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtils.isEmpty(position)) {
			Toast.makeText(EditJobExpeActivity.this, "职位不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtils.isEmpty(city)) {
			Toast.makeText(EditJobExpeActivity.this, "城市不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtils.isEmpty(begintime)) {
			Toast.makeText(EditJobExpeActivity.this, "输入开始时间", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtils.isEmpty(endtime)) {
			Toast.makeText(EditJobExpeActivity.this, "输入结束时间", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// 1106 matches the request code used when CityChooseActivity is started from the city
			// row. Only an OK result from that request updates the city text.
			if (requestCode == 1106) {
				String cityname = data.getStringExtra("city");
				city_tv.setText("" + cityname);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void saveCard() {
		if (!CLNetCheckUtil.isNetworkAvailable(EditJobExpeActivity.this)) {
			Toast.makeText(EditJobExpeActivity.this,getResources().getString(R.string.net_not_ailable),Toast.LENGTH_SHORT).show();
			return;
		}

		String company = commpany_edt.getText().toString();
		String position = position_edt.getText().toString();
		String city = city_tv.getText().toString();
		String digest = digest_edt.getText().toString();
		// SimpleDateFormat.parse(String) reads from the start of the text and ignores what follows
		// the match. The appended clock times therefore do not change the parsed values; only the
		// yyyy-MM-dd prefix counts.
		String begintime = begintime_tv.getText().toString().trim() + " 11:00:00";
		String endtime = endtime_tv.getText().toString().trim() + " 10:00:00";

		// 1 is the value sent when a date is not parsed. initView shows an outtime of 1 as the
		// "present" marker.
		long intime = 1;
		long outtime = 1;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		if (!endtime.equals("至今")) {
			try {
				intime = sdf.parse(begintime).getTime() / 1000;
				outtime = sdf.parse(endtime).getTime() / 1000;
				// A start date on or after the end date gives a difference of zero or more, and
				// the save is refused. For example, a start of 2015-08-30 and an end of 2015-08-30
				// gives 0 and is rejected, while a start of 2015-08-30 and an end of 2016-01-01
				// gives a negative difference and continues.
				long dittime = intime - outtime;
				if (dittime >= 0) {
					Toast.makeText(EditJobExpeActivity.this, "时间设置有误",
							Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (ParseException e) {
				// When parsing fails, the exception is only printed. Whichever of intime and
				// outtime were not yet assigned keep their default of 1, and the request is still
				// sent with that value.
				e.printStackTrace();
			}
		} else {
			try {
				intime = sdf.parse(begintime).getTime() / 1000;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// "0" is sent as the workid for an entry that did not come from an existing Work. A Work
		// that was passed in has its own workid sent, even when that workid is null.
		String workid = "0";
		if (workinfo != null) {
			workid = workinfo.workid;
		}

		FormBody formBody = null;
		try {
			formBody = new FormBody.Builder().add("uid", Des3.encode(userinfo.uid)).add("token", Des3.encode(""))
					.add("workid", Des3.encode(workid)).add("company", Des3.encode(company))
					.add("position", Des3.encode(position)).add("intime", Des3.encode("" + intime))
					.add("outtime", Des3.encode("" + outtime)).add("city", Des3.encode(city))
					.add("digest", Des3.encode(digest)).build();
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringParser stringParser = new StringParser();
		Request addRequest = new Request.Builder().url(NetConstant.SERVER_HOST_PERSONSDOWORK).post(formBody).build();
		// The reply arrives through the project's Callback with a StringParser, and onResponse
		// hands the raw text to jsonMsgParse. A network failure leaves the screen as it is, with
		// no message.
		OkHttpClientManager.mOkHttpClient.newCall(addRequest).enqueue(new com.mivitec.http.Callback<String>(stringParser) {
			@Override
			public void onResponse(String response) {
				Log.d("HttpLog", response);
				jsonMsgParse(response);

			}

			@Override
			public void onFailure(IOException e) {
			}

		});
	}

	/**
	 * Looks up a MIME type from the file name's extension using the JDK's built-in table. When the
	 * extension is unknown, it falls back to application/octet-stream.
	 */
	private MediaType guessMimeType(String fileName) {
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		String contentType = fileNameMap.getContentTypeFor(fileName);
		if (contentType == null) {
			contentType = "application/octet-stream";
		}
		return MediaType.parse(contentType);
	}

	@SuppressLint("InlinedApi")
	public void jsonMsgParse(String response) {
		 JSONObject jsonObject = JSONObject.parseObject(response);
         if (jsonObject == null) {
             return;
         }
         int code = jsonObject.getIntValue("code");
         String msg = jsonObject.getString("msg");
         String data = jsonObject.getString("data");
         // 10000 is the success code checked here and in jsonParse. The "" + data step turns a
         // missing data field into the text "null", so the caller always receives a non-null
         // "workstr" extra.
         if (code == 10000) {
             String tempjson = "" + data;
             Intent msgintent = new Intent();
             msgintent.putExtra("workstr", tempjson);
             setResult(RESULT_OK, msgintent);
             finish();
         } else {
             Toast.makeText(EditJobExpeActivity.this, msg + "",Toast.LENGTH_SHORT).show();
         }
	}

	public void delete() {
		if (!CLNetCheckUtil.isNetworkAvailable(EditJobExpeActivity.this)) {
			Toast.makeText(EditJobExpeActivity.this,getResources().getString(R.string.net_not_ailable),Toast.LENGTH_SHORT).show();
			return;
		}
		FormBody formBody = null;
		try {
			// The delete request sends only the user id, an encoded empty token and this entry's
			// workid. The delete row is shown for a passed-in Work only when its workid is
			// non-null.
			formBody = new FormBody.Builder().add("uid", Des3.encode(userinfo.uid)).add("token", Des3.encode("")).add("workid", Des3.encode(workinfo.workid)).build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringParser stringParser = new StringParser();
		Request addRequest = new Request.Builder().url(NetConstant.SERVER_HOST_DELETEOWORK).post(formBody).build();
		OkHttpClientManager.mOkHttpClient.newCall(addRequest).enqueue(new com.mivitec.http.Callback<String>(stringParser) {
			@Override
			public void onResponse(String response) {
				Log.d("HttpLog", response);
				jsonParse(response);
			}

			@Override
			public void onFailure(IOException e) {
			}

		});
	}

	/**
	 * Reads the delete reply exactly as jsonMsgParse reads the save reply. On success it returns
	 * "workstr" to the caller and finishes; on any other code it shows the server's msg.
	 */
	@SuppressLint("InlinedApi")
	public void jsonParse(String response) {
		 JSONObject jsonObject = JSONObject.parseObject(response);
         if (jsonObject == null) {
             return;
         }
         int code = jsonObject.getIntValue("code");
         String msg = jsonObject.getString("msg");
         String data = jsonObject.getString("data");
         if (code == 10000) {
             String tempjson = "" + data;
             Intent msgintent = new Intent();
             msgintent.putExtra("workstr", tempjson);
             setResult(RESULT_OK, msgintent);
             finish();
         } else {
             Toast.makeText(EditJobExpeActivity.this, msg + "",Toast.LENGTH_SHORT).show();
         }
	}


	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		// Rebuilds currtdate from the three wheel positions after any wheel stops. The day wheel's
		// adapter is also replaced, so its length matches the chosen month. For example, year item
		// 65, month item 7 and day item 29 give 1950+65, "08" and "30", which is "2015-08-30".
		public void onScrollingFinished(WheelView wheel) {
			int n_year = year.getCurrentItem() + 1950;// 年
			int n_month = month.getCurrentItem() + 1;// 月
			initDay(n_year, n_month);
			String month = String.format("%02d", EditJobExpeActivity.this.month.getCurrentItem() + 1);
			String day = String.format("%02d", EditJobExpeActivity.this.day.getCurrentItem() + 1);
			String temdate =  year.getCurrentItem() + 1950 + "-" + month + "-" + day;
			currtdate = "" + temdate;
		}
	};

	/**
	 * The popup is built only once, guarded by the datepop null check. Later calls reuse the same
	 * view and wheels, so they keep the last chosen position.
	 */
	@SuppressLint("InflateParams") public void initDateWindow(){
		int width = getWindowManager().getDefaultDisplay().getWidth();
		if (datepop == null) {
			datepoplay = (LinearLayout) this.getLayoutInflater().inflate(R.layout.pop_date,null);
			LinearLayout timelay = (LinearLayout) datepoplay.findViewById(R.id.timelay);
			timelay.setVisibility(View.GONE);
			LinearLayout pickerlay = (LinearLayout) datepoplay.findViewById(R.id.datepackerlay);
			pickerlay.addView(getDataPick());

			TextView cancle = (TextView) datepoplay.findViewById(R.id.areapop_cancle);
			TextView done = (TextView) datepoplay.findViewById(R.id.areapop_done);
			nowtv = (TextView) datepoplay.findViewById(R.id.areapop_now);

			nowtv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// "Now" always writes to the end-date row. showDateMenu makes this button
					// visible only when the end date is being picked.
					endtime_tv.setText("至今");
					if (datepop != null) {
						datepop.dismiss();
					}

				}
			});

			cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					datepop.dismiss();
				}
			});
			done.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isintime) {
						begintime_tv.setText("" + currtdate);
					}

					if (isouttime) {
						endtime_tv.setText("" + currtdate);
					}
					if (datepop != null) {
						datepop.dismiss();
					}

				}
			});
			
			datepop = new PopupWindow(datepoplay, width, LayoutParams.WRAP_CONTENT);
			datepop.setBackgroundDrawable(new ColorDrawable(0));
			datepop.setAnimationStyle(R.style.popwin_anim_style);
			datepop.setOutsideTouchable(true);
			datepop.setTouchable(true);
			datepop.setFocusable(true);
		}
	}

	/**
	 * This depends on initDateWindow having run, because both nowtv and datepop are assigned
	 * there. Calling onScrollingFinished up front fills currtdate from the wheels' current
	 * positions, so pressing Done without scrolling still yields the displayed date.
	 */
	public void showDateMenu(){
		if (isintime) {
			nowtv.setVisibility(View.GONE);
		}
		if (isouttime) {
			nowtv.setVisibility(View.VISIBLE);
		}
		scrollListener.onScrollingFinished(day);
		datepop.showAtLocation((View) findViewById(R.id.jobexproot_lay),Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
	}

	private View getDataPick() {
		Calendar c = Calendar.getInstance();
		int norYear = c.get(Calendar.YEAR);
		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;// 通过Calendar算出的月数要+1
		int curDate = c.get(Calendar.DATE);

		View view = inflater.inflate(R.layout.wheel_date_picker, null);
		year = (WheelView) view.findViewById(R.id.year);
		// The year wheel runs from 1950 to the current year. Item index = year − 1950, which the
		// listener reverses by adding 1950.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this, 1950, norYear);
		numericWheelAdapter1.setLabel("年");
		year.setViewAdapter(numericWheelAdapter1);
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

		hour = (WheelView) view.findViewById(R.id.hour);
		NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(this, 1, 23, "%02d");
		numericWheelAdapter3.setLabel("时");
		hour.setViewAdapter(numericWheelAdapter3);
		hour.setCyclic(true);
		hour.addScrollingListener(scrollListener);
		// The hour and minute wheels get adapters and listeners but are hidden. Only year, month
		// and day feed currtdate.
		hour.setVisibility(View.GONE);

		minute = (WheelView) view.findViewById(R.id.minute);
		NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(this, 1, 59, "%02d");
		numericWheelAdapter4.setLabel("分");
		minute.setViewAdapter(numericWheelAdapter4);
		minute.setCyclic(true);
		minute.addScrollingListener(scrollListener);
		minute.setVisibility(View.GONE);

		// 设置显示行数
		year.setVisibleItems(7);
		month.setVisibleItems(7);
		day.setVisibleItems(7);

		hour.setVisibleItems(7);
		minute.setVisibleItems(7);

		// The wheels start at today's date. Each value is turned into a zero-based item index.
		year.setCurrentItem(curYear - 1950);
		month.setCurrentItem(curMonth - 1);
		day.setCurrentItem(curDate - 1);

		return view;
	}

	/**
	 * Returns how many days a month has. Leap years are taken as any year divisible by 4. Within
	 * the picker's range from 1950, the only century year before 2100 is 2000, which is a leap
	 * year, so the rule agrees with the calendar there. For example, 2016 month 2 gives 29 and
	 * 2015 month 2 gives 28.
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

	private void initDay(int n_year, int n_month) {
		// A new adapter replaces the day wheel's list, ranging from 1 to the month's length. It
		// shows two-digit values with the day label.
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(EditJobExpeActivity.this, 1, getDay(n_year, n_month), "%02d");
		numericWheelAdapter.setLabel("日");
		day.setViewAdapter(numericWheelAdapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Session tracking for the analytics library. This call and the one in onPause must stay
		// paired so each visit is counted with its duration.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

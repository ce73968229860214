/*
 * Lets the user pick either a date range (kCode 1) or a category (kCode 2) and returns the choice
 * to the caller through setResult. onCreate puts an "全部" entry with id "0" in front of the
 * categories passed as "Allclass". setData turns both label arrays into SimpleAdapter rows, and
 * initViews binds the list matching kcode. A row tap turns the position into result extras and
 * finishes. updateInfo and relultjsonMsgParse post a city change, then save and return the city on
 * success.
 */
package com.mivitec.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.beans.MeetingClass;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 日期/类别选择页
 */
public class DayAndClassActivity extends Activity {
	private Button back_btn;
	private TextView title;
	private ListView clistView;
	private SimpleAdapter adapter;
	private UserInfo userinfo;

	//1--日期，2--类别
	public int kcode = 1;
	/**
	 * Position i here matches the day counts sent in onItemClick: 0, 3, 7 and 30.
	 */
	public String[] day = new String[] { "全部", "最近三天", "最近一周","最近一个月" };
	
	    private List<MeetingClass>allclass;
		/**
		 * Stays empty unless Allclass has entries; otherwise index i holds allclass[i].class_name,
		 * so list positions line up with allclass.
		 */
		public String[] classfiy = new String[] {};
		// ListView中要显示的数据都封装在这个daylist里面
		private List<HashMap<String, String>> daylist = new ArrayList<HashMap<String, String>>();
		// ListView中要显示的数据都封装在这个classlist里面
		private List<HashMap<String, String>> classlist = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_dayclass);
		userinfo = Utils.getUserinfoFromSP(DayAndClassActivity.this);
		// Defaults to the date list when the caller sends no kCode.
		kcode = getIntent().getIntExtra("kCode", 1);
		allclass = (List<MeetingClass>) getIntent().getSerializableExtra("Allclass");
		// With a null or empty Allclass, the category list shows no rows.
		if(allclass !=null &&allclass.size()>0){
			MeetingClass mc = new MeetingClass();
			mc.class_id ="0";
			mc.class_name ="全部";
			allclass.add(0, mc);
			classfiy = new String[allclass.size()];
			for(int i=0;i<allclass.size();i++){
				classfiy[i] = allclass.get(i).class_name;
			}
		}
		setData();
		initViews();
	}
	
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

	/**
	 * 在主界面显示数据前，初始化View视图
	 */
	private void initViews() {
		back_btn = (Button) findViewById(R.id.back_btn);
		title=(TextView)findViewById(R.id.title_layout_catalog);
		clistView = (ListView) findViewById(R.id.country_lvcountry);
		String[] from = { "name" };
		int[] to = { R.id.iitem};

		// kcode 1 shows the date rows; any other value shows the category rows.
		if (kcode == 1) {
		adapter = new SimpleAdapter(DayAndClassActivity.this, daylist, 
		R.layout.dayclass_item, from, to);
		} else {
			adapter = new SimpleAdapter(DayAndClassActivity.this, classlist,
					R.layout.dayclass_item, from, to);
		}

		clistView.setAdapter(adapter);

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		clistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				// The date choice returns the label and the day count as a string; for example,
				// position 2 gives "最近一周" and "7".
				if(kcode==1){
					i.putExtra("daystr", day[position]+"");	
				switch(position){
				case 0:
					i.putExtra("day", "0");	
					break;
				case 1:
					i.putExtra("day", "3");	
					break;
				case 2:
					i.putExtra("day", "7");	
					break;
				case 3:
					i.putExtra("day", "30");	
					break;
				}
				}
				// The category choice returns the id and name from the same index; position 0
				// gives the prepended "0" entry.
				if(kcode==2){
					i.putExtra("class", allclass.get(position).class_id+"");	
					i.putExtra("classstr", classfiy[position]+"");	
					
				}
				Log.d("ZZZ", "position= "+position);
				// When kcode is neither 1 nor 2, the result intent carries no extras.
				setResult(RESULT_OK, i);
				finish();
			}
		});
		
	}

	
	 //加载数据
	  private void setData() {
	       // Both row lists are built whatever kcode is, each row keyed "name" to match the
	       // adapter's from array.
	       for (int i = 0; i < day.length; i++) {
			HashMap<String, String> temp = new HashMap<String, String>();
			temp.put("name", day[i]);
			daylist.add(temp);
			}
			for (int i = 0; i < classfiy.length; i++) {
			HashMap<String, String> temp = new HashMap<String, String>();
			temp.put("name", classfiy[i]);
			classlist.add(temp);
		}
	}
	  
		//////////////////////////////////////////////////////////////////////////
		 //                          修改所在城市                                //
		//////////////////////////////////////////////////////////////////////////
		
		public void updateInfo(final String city){
			if (!CLNetCheckUtil.isNetworkAvailable(DayAndClassActivity.this)) {
				Toast.makeText(DayAndClassActivity.this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
				return;
			}
			FormBody paramsbody = null;
			try {
				// The city is sent Des3-encoded together with the user's uid and a token field.
				paramsbody = new FormBody.Builder()
						      .add("uid", Des3.encode(userinfo.uid))
							  .add("token", Des3.encode(""))
							  .add("city", Des3.encode(city))
							  .build();
			} catch (Exception e) {
				e.printStackTrace();
			}
			StringParser parser = new StringParser();
			Request request = new Request.Builder()
					.url(NetConstant.SERVER_HOST_CHANGCITY)
					.post(paramsbody)
					.build();
			OkHttpClientManager.mOkHttpClient
					.newCall(request)
					.enqueue(new com.mivitec.http.Callback<String>(parser) {
						@Override
						public void onResponse(String response) {
							Log.d("HttpLog", response);
							relultjsonMsgParse(response,city);
						}
					});
		} 
		
		
		@SuppressLint("InlinedApi")
		public void relultjsonMsgParse(String response, final String city) {
			JSONObject object = JSONObject.parseObject(response);
			if (object == null)
				return;
			final int code = object.getIntValue("code");
			final String msg = object.getString("msg");
			final String data = object.getString("data");
			switch (code) {
			// On success, the city is written to the "UserInfo" preferences with a synchronous
			// commit, then returned with RESULT_OK before finishing.
			case 10000:
								
				SharedPreferences psp= getSharedPreferences("UserInfo", MODE_PRIVATE);
				SharedPreferences.Editor editor = psp.edit();
				editor.putString("city", city);
				editor.commit();

				Intent i = new Intent();
				i.putExtra("city", city);	
				setResult(RESULT_OK, i);
				finish();
				break;
			default:
				// Failure codes show the server's msg and leave the page open.
				Toast.makeText(DayAndClassActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
				break;
			}
		}

}

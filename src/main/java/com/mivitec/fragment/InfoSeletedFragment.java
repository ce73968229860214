/*
 * Shows a pull-to-refresh, paged list of entries under a header whose gallery rotates banner
 * entries, and fills both from one server reply. On view creation it restores the last cached
 * page-1 reply, requests page 1, and starts a shared timer that posts a gallery step to the
 * handler every three seconds. Each request sends page and document_id encoded with Des3.
 * infojsonMsgParse puts the reply's "tops" into the banner list and its "data" into the entry
 * list, then keeps the reply's document_id and is_last_page for the next request. Refresh and
 * load-more run on a worker thread that posts a finish message to the handler one second later,
 * and taps open a document page or a web page depending on each entry's type.
 */
package com.mivitec.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.activities.PageInfoActivity;
import com.mivitec.activities.CollegeWebActivity;
import com.mivitec.adapter.GalleryAdapter;
import com.mivitec.adapter.InfoListAdapter2;
import com.mivitec.app.Application;
import com.mivitec.beans.InfoEntity;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.Constant;
import com.mivitec.common.NetConstant;
import com.mivitec.customview.CommonListView;
import com.mivitec.customview.MyGallery;
import com.mivitec.http.Callback;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;
import okhttp3.Request;

@SuppressLint("ResourceAsColor")
public class InfoSeletedFragment extends Fragment implements View.OnClickListener {
	/**
	 * Application context, so the adapters and inflater do not hold on to the hosting activity.
	 */
	private Context context;
	/**
	 * Holds the last page-1 reply under "InfoSeletedList_Json", which is written by loadInfoList
	 * and read by initcache.
	 */
	private SharedPreferences CacheSP;
	private UserInfo userinfo;


	/**
	 * ListView
	 */
	private CommonListView contentlistView;
	/**
	 * Adapter over info_list, so the list must be changed in place and followed by
	 * notifyDataSetChanged.
	 */
	public InfoListAdapter2 infoadapter;
	/**
	 * Entries from the reply's "data" array, shown below the two header rows of the list.
	 */
	private List<InfoEntity> info_list = new ArrayList<InfoEntity>();
	/**
	 * Banner entries from the reply's "tops" array, shared by the gallery adapter, the dots and
	 * both gallery listeners.
	 */
	private List<InfoEntity> focuse_list = new ArrayList<InfoEntity>();

	/**
	 * Next page to request, starting at 1; infojsonMsgParse increments it only while the reply
	 * says more pages follow.
	 */
	private int page = 1;
	/**
	 * Copied from each reply; while true, further replies add nothing to info_list and the finish
	 * messages show the list's foot tips.
	 */
	private Boolean is_last_page=false;
	/**
	 * Sent with every request and replaced by the reply's document_id, so each page request
	 * carries the value from the previous reply; "0" starts a fresh sequence.
	 */
	private String document_id ="0";
	/**
	 * The page whose request is not yet answered, 0 when none is.
	 */
	private int loading_page = 0;

	/**
	 * Message ids for the handler; they only need to differ from one another.
	 */
	private static final int LOAD_DATA_FINISH = 0x000a;
	private static final int REFRESH_DATA_FINISH = 0x000b;

	private static final int HANDLER_AUTO_GALLERY_SWITCH = 0x0084;
	private static final int HANDLER_NET_NOT_AILABLE = 0x0083;

	private ViewGroup headView;

	/**
	 * 顶部滚动广告
	 */
	public MyGallery topGallery;
	public GalleryAdapter galleryAdpter;

	private TextView aboveText;
	private LinearLayout bottomlay;

	private ImageView dot1;
	private ImageView dot2;
	private ImageView dot3;
	private ImageView dot4;
	private ImageView dot5;
	private LinearLayout dotLay;
	private ImageView[] dots;

	private LayoutInflater imginflater;

	/**
	 * Step counter that the timer thread increments on every tick and never resets; the handler
	 * reduces it modulo the banner count.
	 */
	private int autoCurrIndex = 0;



	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// initView must run before initcache, because initcache notifies the adapters that
		// initView creates.
		context=getActivity().getApplicationContext();
		CacheSP=Utils.getCacheSP(context);
		userinfo=Utils.getUserinfoFromSP(context);

		imginflater= LayoutInflater.from(context);

		View v = inflater.inflate(R.layout.fragment_info, container, false);

		initView(v);
		initcache();

		page=1;
		is_last_page=false;
		document_id ="0";
		loadInfoList();

		// The timer lives in a static field, so a timer left from an earlier view is cancelled
		// before a new one starts, and at most one keeps ticking.
		if (Constant.topTimer2 != null) {
			Constant.topTimer2.cancel();
			Constant.topTimer2 = null;
		}
		Constant.topTimer2 = new Timer();
		// The timer fires on its own thread after a three-second delay and then every three
		// seconds, so it only posts the current step to the handler rather than touching the
		// gallery itself.
		Constant.topTimer2.schedule(new TimerTask() {

			@Override
			public void run() {

				Message mss = new Message();
				mss.what = HANDLER_AUTO_GALLERY_SWITCH;
				mss.arg1 = autoCurrIndex;

				autoCurrIndex++;

				handler.sendMessage(mss);

			}
		}, 3000, 3000);
		return v;
	}


	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The carousel goes with the view, so its timer stops here; the next view starts another.
		if (Constant.topTimer2 != null) {
			Constant.topTimer2.cancel();
			Constant.topTimer2 = null;
		}
	}

	/**
	 * Fills both lists from the cached page-1 reply so content shows before the network answers;
	 * page and document_id are left alone, so the fresh request still starts at page 1.
	 */
	public void initcache() {
		if(CacheSP!=null){

			String list_json = CacheSP.getString("InfoSeletedList_Json", null);
			Log.d("AACache","list_json: " + list_json);

			if (!TextUtils.isEmpty(list_json)) {
				JSONObject json=JSONObject.parseObject(list_json);
				int code=json.getIntValue("code");
				String info_str =json.getString("data");
				String top_str = json.getString("tops");

				// A cached reply is used only when its code equals 10000, the same test
				// infojsonMsgParse applies.
				if (code == 10000) {

					List<InfoEntity> tops = JSON.parseArray(top_str, InfoEntity.class);
					focuse_list.clear();
					if (tops != null && tops.size() > 0) {
							focuse_list.addAll(tops);
					}
					galleryAdpter.notifyDataSetChanged();

					List<InfoEntity> infos = JSON.parseArray(info_str, InfoEntity.class);
					info_list.clear();
					if (infos != null) {
						info_list.addAll(infos);
					}
					infoadapter.notifyDataSetChanged();
				}
			}
		}

	}


	
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		// The dot row carries an Integer tag that holds the gallery position to show.
		case R.id.dot_ll:
			
			setCurView((Integer) v.getTag());
			 break;
		default:
			break;
		}
	}

	private void initView(View v) {

		contentlistView = (CommonListView) v.findViewById(R.id.info_listview);

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and added as a list header, which is why list positions are
		// offset before indexing info_list.
		headView = (ViewGroup) mInflater.inflate(
				R.layout.header_con,null);

		dotLay = (LinearLayout) headView.findViewById(R.id.dot_ll);
		bottomlay = (LinearLayout) headView.findViewById(R.id.bottomlay);


		aboveText = (TextView) headView.findViewById(R.id.above_text);

		contentlistView.addHeaderView(headView);

		LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		topGallery = (MyGallery) headView
				.findViewById(R.id.image_wall_gallery);
		galleryAdpter = new GalleryAdapter(context, focuse_list);
		topGallery.setAdapter(galleryAdpter);
		topGallery.setSelection(0);



		infoadapter = new InfoListAdapter2(context, info_list);
		contentlistView.setAdapter(infoadapter);
		contentlistView.setOnRefreshListener(new CommonListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page=1;
				is_last_page=false;
				document_id ="0";
				// Refresh starts again from page 1, whose reply replaces the loaded entries.
				loadData(0);
			}
		});
		contentlistView.setOnLoadListener(new CommonListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {// 加载更多
				loadData(1);
			}
		});

		contentlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The range check keeps taps on the header rows, and on the footer if the list has
				// one, from indexing past info_list; for example, position 2 opens entry 0.
				if (info_list.size() > 0) {
					// the list has two header rows before the first entry
					int mposition = position - 2;

					Log.d("ZZZ", "mposition: "+mposition);

					if (mposition >= 0 && mposition < info_list.size()) {

						InfoEntity item=info_list.get(mposition);

						String type=item.type;

						String form_id=item.form_id;

						if (type != null && type.equals("document")) {

							HashMap<String, String> map = new HashMap<String, String>();
							// The analytics event carries the entry's document_id under the key
							// "type".
							map.put("type", info_list.get(mposition).document_id);
							map.put("quantity", "2");
							MobclickAgent.onEvent(getActivity(), "docs", map);

							Intent intent = new Intent();
							intent.setClass(context, PageInfoActivity.class);
							Bundle data = new Bundle();
							data.putSerializable("CurrentEntity", (Serializable) info_list.get(mposition));
							intent.putExtras(data);
							startActivity(intent);
						}

						if (type != null && type.equals("advert")) {

							Intent intent = new Intent(getActivity(), CollegeWebActivity.class);
							intent.putExtra("Text", "" + item.advert_title);
							intent.putExtra("wurl", item.advert_url);
							startActivity(intent);
						}
					}
				}
			}
		});
		topGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				if (focuse_list.size() > 0) {
					// The gallery can report positions past the list size, so the position is
					// wrapped: with three entries, position 5 opens entry 2.
					position = position % focuse_list.size();
					String type = focuse_list.get(position).type;
					if (type.equals("document")) {

						Intent intent = new Intent();
						intent.setClass(context, PageInfoActivity.class);
						Bundle data = new Bundle();
						data.putSerializable("CurrentEntity", (Serializable) focuse_list.get(position));
						intent.putExtras(data);
						startActivity(intent);

					} else if (type.equals("advert")) {
						Intent intent = new Intent();
						intent.setClass(context, CollegeWebActivity.class);
						intent.putExtra("Code", 4);
						intent.putExtra("Text", "" + focuse_list.get(position).advert_title);
						intent.putExtra("wurl", focuse_list.get(position).advert_url);
						startActivity(intent);
					}
				}
			}
		});


		// 滑动改变
		topGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (focuse_list != null && focuse_list.size() > 0) {
					position = position % focuse_list.size();

					// Advert entries hide the caption bar; any other type shows its title in
					// aboveText.
					if (focuse_list.get(position).type.equals("advert")) {

						bottomlay.setVisibility(View.GONE);

					} else {
						bottomlay.setVisibility(View.VISIBLE);
						aboveText.setVisibility(View.VISIBLE);
						aboveText.setText(""
								+ focuse_list.get(position).title);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	/**
	 * Collects the five dot views in order and highlights the first one.
	 */
	private void initDots(View v) {

		dot1 = (ImageView) v.findViewById(R.id.dot_1);
		
		dot2 = (ImageView) v.findViewById(R.id.dot_2);
		
		dot3 = (ImageView) v.findViewById(R.id.dot_3);

		dot4 = (ImageView) v.findViewById(R.id.dot_4);
		dot5 = (ImageView) v.findViewById(R.id.dot_5);

		dots = new ImageView[5];
		dots[0] = dot1;
		dots[1] = dot2;
		dots[2] = dot3;
		dots[3] = dot4;
		dots[4] = dot5;
		changeDot(0);
	}

	/**
	 * Shows one dot per banner entry and highlights the dot at position: with three entries, dots
	 * 0 to 2 show with the normal image, dots 3 and 4 are hidden, and dots[position] gets the
	 * pressed image.
	 */
	public void changeDot(int position) {
		
		int count = 5;
		if (focuse_list.size() <= 5) {
			count = focuse_list.size();
		}
	
		for (int i = 4; i > count; i--) {


			dots[i].setVisibility(View.GONE);
		}

		for (int i = 0; i < focuse_list.size(); i++) {
			dots[i].setVisibility(View.VISIBLE);
			dots[i].setBackgroundResource(R.drawable.dot_n);

		}

		dots[position].setBackgroundResource(R.drawable.dot_p);

		int last=focuse_list.size()-1;
		for (int i = 4; i >=0 ; i--) {

			if(i>last){

				dots[i].setVisibility(View.GONE);
			}else{
				dots[i].setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * Positions outside 0 to 4 are ignored, matching the five dots.
	 */
	public void setCurView(int position) {
		if (position < 0 || position >=5) {
			return;
		}
		topGallery.setSelection(position);

	}


	// 获取ListView数据
	public void loadData(final int type) {
		// Runs on a worker thread; type 0 restarts from page 1 and type 1 asks for the next page,
		// and any other value sends no request and no finish message.
		new Thread() {
			public void run() {
				switch (type) {
				case 0:
					page=1;
					is_last_page=false;
					document_id ="0";
					loadInfoList();
					break;
				case 1:
					loadInfoList();
					break;
				default:
					break;
				}

				try {
					// 延迟更新，防止刷新执行过快，用户没看到被刷新
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// loadInfoList only enqueues the request, so this finish message follows the
				// one-second pause, not the server's reply.
				if (type == 0) {
					Message msg = handler.obtainMessage(REFRESH_DATA_FINISH);
					handler.sendMessage(msg);
				} else if (type == 1) {
					Message msg = handler.obtainMessage(LOAD_DATA_FINISH);
					handler.sendMessage(msg);
				}
			};
		}.start();
	}

	/**
	 * Checks the network, skips a page whose request is still open, then posts the encoded form to
	 * the index endpoint; a reply to page 1 is cached before it is parsed.
	 */
	public void loadInfoList() {
		
		if(!CLNetCheckUtil.isNetworkAvailable(getActivity())){
			handler.sendEmptyMessage(HANDLER_NET_NOT_AILABLE);
			return;
		}
		// A page already asked for is not asked for again before its answer comes.
		if (page == loading_page) {
			return;
		}
		// Cleared to 0 by both the response and the failure callbacks, so a failed page can be
		// asked for again.
		loading_page = page;

		FormBody formbody=null;

		try {
			formbody=new FormBody.Builder()
					.add("version", Des3.encode("2"))
					.add("page", Des3.encode(page+""))
					.add("document_id",Des3.encode(document_id))
					.build();
		} catch (Exception e1) {
			e1.printStackTrace();
		}


		StringParser parser = new StringParser();

		Request request = new Request.Builder().url(NetConstant.SERVER_HOST_INDEX2).post(formbody).build();
		OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new Callback<String>(parser) {

			@Override
			public void onResponse(String response) {
				Log.d("HttpLog", response);
				loading_page = 0;

				// Only page-1 replies are cached, because initcache replaces the lists and needs
				// the first page.
				if (page == 1) {
					SharedPreferences.Editor mEdit = CacheSP.edit();
					mEdit.putString("InfoSeletedList_Json", response);
					mEdit.commit();
				}

				infojsonMsgParse(response);

			}

			@Override
			public void onFailure(IOException e) {
				loading_page = 0;
				super.onFailure(e);
			}
		});  
	}
	
	/**
	 * Parses a reply, ignoring any whose code is not 10000: the banners are always replaced, page
	 * 1 replaces the entries while later pages append, and nothing is added once is_last_page was
	 * set by an earlier reply.
	 */
	@SuppressLint("InlinedApi")
	public void infojsonMsgParse(String response) {

		JSONObject json=JSONObject.parseObject(response);

		if(json==null){
			return;
		}

		int code=json.getIntValue("code");
		String info_str =json.getString("data");
		String top_str = json.getString("tops");

		if (code == 10000) {

			List<InfoEntity> tops = JSON.parseArray(top_str, InfoEntity.class);


			// The caption is cleared first, so an empty "tops" array leaves it blank; otherwise it
			// shows the first banner's title and the gallery goes back to position 0.
			focuse_list.clear();
			aboveText.setVisibility(View.VISIBLE);
			aboveText.setText("");
			if (tops != null && tops.size() > 0) {
					focuse_list.addAll(tops);
				galleryAdpter.notifyDataSetChanged();
				aboveText.setText("" + focuse_list.get(0).title);
				topGallery.setSelection(0);
			}
			galleryAdpter.notifyDataSetChanged();

			List<InfoEntity> infos = JSON.parseArray(info_str, InfoEntity.class);
			
			if(!is_last_page){
				if(page==1){
					info_list.clear();
				}
				if(infos!=null&&infos.size()>0){
					info_list.addAll(infos);
				}
				infoadapter.notifyDataSetChanged();
			}
			
			//设置页数
			document_id =json.getString("document_id");
			is_last_page=json.getBoolean("is_last_page");
			if(!is_last_page){
				page++;
			}
		}
	}

	/**
	 * 顶部广告栏的定时器
	 */
	private Handler handler = new Handler() {

		// Runs every UI update that the timer and worker threads post here.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case HANDLER_AUTO_GALLERY_SWITCH:
				// Auto-switching needs at least two banners; with three banners, step 7 selects
				// position 1.
				if (focuse_list != null && focuse_list.size() > 1) {
					topGallery.setSelection(msg.arg1%focuse_list.size());
				}
				break;

			case LOAD_DATA_FINISH:
				contentlistView.onLoadMoreComplete();
				if(is_last_page){
					contentlistView.setFootTips();
				}
				break;
			case REFRESH_DATA_FINISH:
				// The refresh header gets the current time as its last-refresh text.
				contentlistView.onRefreshComplete(getRefushTime());
				if(is_last_page){
					contentlistView.setFootTips();
				}
				break;
				
			case HANDLER_NET_NOT_AILABLE:
				
				Toast.makeText(Application.context, 
						getResources().getString(R.string.net_not_ailable),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};	  
	/**
	 * Formats the current time with a year, month, day, hour and minute pattern for the refresh
	 * header.
	 */
	public String getRefushTime(){
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	    String   time   =   format.format(new   Date(System.currentTimeMillis()));  
	    return time;
	}

}

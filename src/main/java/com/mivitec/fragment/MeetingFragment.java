/*
 * Shows a paged meeting list under a carousel of featured items, with city, day and category
 * filters, pull-to-refresh and load-more. onCreateView resets paging and filters, fills both lists
 * from the cached reply, requests page 1 and the category list, and starts a shared timer that
 * steps the carousel every three seconds through the handler. Refresh, load-more and filter
 * results all go through loadData, which runs loadMeetingList on a worker thread and then has the
 * handler close the list indicator. infojsonMsgParse applies each reply to focuse_list, info_list,
 * page and is_last_page. The search, submit and filter buttons first require login through
 * islogin.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.activities.CityChooseActivity;
import com.mivitec.activities.DayAndClassActivity;
import com.mivitec.activities.HomeActivity;
import com.mivitec.activities.LoginActivity;
import com.mivitec.activities.MeetingPageActivity;
import com.mivitec.activities.MeetingSearchActivity;
import com.mivitec.activities.MeetingSubmmitActivity;
import com.mivitec.adapter.MeetingGalleryAdapter;
import com.mivitec.adapter.MeetingListAdapter;
import com.mivitec.beans.MeetingClass;
import com.mivitec.beans.MeetingEntity;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.Constant;
import com.mivitec.common.NetConstant;
import com.mivitec.customview.CommonListView;
import com.mivitec.customview.MyGallery;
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

/**
 * Both adapters are built over focuse_list and info_list themselves, so those lists are changed in
 * place and followed by notifyDataSetChanged rather than replaced.
 */
@SuppressLint("ResourceAsColor")
public class MeetingFragment extends BaseFragment {
    private TextView submitt_tv;
    private TextView city_tv, time_tv, class_tv;
    private CommonListView contentlistView;
    private Context context;
    private ViewGroup headView;
    public MeetingListAdapter infoadapter;
    private List<MeetingEntity> info_list = new ArrayList<MeetingEntity>();
    private Button search_btn;//搜索
    public MeetingGalleryAdapter galleryAdpter;

    private List<MeetingEntity> focuse_list = new ArrayList<MeetingEntity>();// 焦点图片
    public MyGallery topGallery;
    private LinearLayout bottomlay;
    private TextView aboveText;
    private TextView time_text;
    private TextView location_text;
    private TextView price_text;
    private SharedPreferences CacheSP;

    /**
     * Next page to request; it starts at 1 and infojsonMsgParse raises it after each reply that is
     * not the last page.
     */
    private int page = 1;
    /**
     * Set from each reply's is_last_page; while true, further replies no longer append rows and
     * the list shows its end footer.
     */
    private Boolean is_last_page = false;
    /**
     * What values of the handler messages that close the load-more and the refresh indicators; the
     * handler also takes 111 for no network and 112 for a carousel step.
     */
    private final static int LOAD_DATA_FINISH = 10;
    private final static int REFRESH_DATA_FINISH = 11;
    private UserInfo userinfo;
    private SharedPreferences usersp;
    /**
     * Current filters as sent to the server: an empty place means all cities, and "0" for day or
     * class is the unfiltered value that the cache check looks for.
     */
    private String cur_place = "", cur_day = "0", cur_class = "0";
    /**
     * The page and filters of the request not yet answered, empty when none is.
     */
    private String loading = "";
    /**
     * Categories from loadAllclass; null until a reply with code 10000 arrives, and the category
     * picker stays closed until then.
     */
    private List<MeetingClass> classlist;
    /**
     * 幻灯片定时器的当前序号
     */
    private int autoCurrIndex = 0;

    /**
     * Formats the current time as year年month月day日 HH:mm, passed as the last-updated label when a
     * refresh completes.
     */
    public String getRefushTime() {
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Date date = new Date(currentTime);
        return df.format(date);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so the worker thread in
     * loadData and the carousel timer send messages here and view changes happen on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_DATA_FINISH:
                    contentlistView.onLoadMoreComplete();
                    // After the last page, the footer shows its end tip instead of offering more.
                    if (is_last_page) {
                        contentlistView.setFootTips();
                    }
                    break;
                case REFRESH_DATA_FINISH:
                    contentlistView.onRefreshComplete(getRefushTime());
                    if (is_last_page) {
                        contentlistView.setFootTips();
                    }
                    break;
                // 111 comes from loadMeetingList when the network is unavailable, which may be on
                // loadData's worker thread.
                case 111:
                    Toast.makeText(getActivity(), getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
                    break;
                case 112:
                    // With one slide or none there is nothing to rotate. Example: arg1 7 with 3
                    // slides selects slide 1.
                    if (focuse_list != null && focuse_list.size() > 1) {
                        int position = msg.arg1;
                        topGallery.setSelection(position % focuse_list.size());
                    }
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is kept for preferences, adapters and inflation instead of the
        // activity.
        context = getActivity().getApplicationContext();
        CacheSP = Utils.getCacheSP(context);
        userinfo = Utils.getUserinfoFromSP(context);
        usersp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        View retView = inflater.inflate(R.layout.fragment_meeting, container, false);

        initView(retView);
        initcache();
        // Fields survive a destroyed view, so paging and filters are reset here before the first
        // request; loadMeetingList is called directly, so no finish message follows it.
        page = 1;
        is_last_page = false;
        cur_place = "";
        cur_day = "0";
        cur_class = "0";
        loadMeetingList();
        loadAllclass();
        // Constant.topTimer is static, so a timer left by an earlier view is cancelled first and
        // only one keeps ticking.
        if (Constant.topTimer != null) {
            Constant.topTimer.cancel();
            Constant.topTimer = null;
        }
        Constant.topTimer = new Timer();
        Constant.topTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = 112;
                message.arg1 = autoCurrIndex;
                // The index is advanced on the timer thread; the handler turns it into a slide
                // position.
                autoCurrIndex++;
                handler.sendMessage(message);
            }
        }, 3000, 3000);

        return retView;
    }

    /**
     * Fills the carousel, its caption and the list from the reply that loadMeetingList saved under
     * MeetingList_Json, reading the same code, data and tops fields as a live reply; a missing or
     * empty cache, or a code other than 10000, leaves the lists as they are.
     */
    public void initcache() {
        if (CacheSP != null) {
            //先获取缓存
            String list_json = CacheSP.getString("MeetingList_Json", null);
            Log.d("AACache", "list_json: " + list_json);
            if (!TextUtils.isEmpty(list_json)) {
                JSONObject obj = JSONObject.parseObject(list_json);
                int code = obj.getIntValue("code");
                String datastr = obj.getString("data");
                String tops = obj.getString("tops");
                if (code == 10000) {
                    List<MeetingEntity> list = JSON.parseArray(tops, MeetingEntity.class);
                    focuse_list.clear();
                    if (list != null && list.size() > 0) {
                        focuse_list.addAll(list);
                        aboveText.setText("" + focuse_list.get(0).title);
                        time_text.setText("" + focuse_list.get(0).date);
                        location_text.setText("" + focuse_list.get(0).place);
                        price_text.setText("" + focuse_list.get(0).ticketprice);

                    }
                    galleryAdpter.notifyDataSetChanged();

                    info_list.clear();
                    List<MeetingEntity> mylist = JSON.parseArray(datastr, MeetingEntity.class);
                    if (mylist != null && mylist.size() > 0)
                        info_list.addAll(mylist);
                    infoadapter.notifyDataSetChanged();

                }
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts Umeng page timing for MainScreen, which onPause ends, and marks this tab in
        // HomeActivity's static tag.
        MobclickAgent.onPageStart("MainScreen");
        HomeActivity.currFragTag = "会议";
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The slides go with the view, so their timer stops here; the next view starts another.
        if (Constant.topTimer != null) {
            Constant.topTimer.cancel();
            Constant.topTimer = null;
        }
    }

    //需要设置页面下拉刷新，上拉加载，本地缓存
    private void initView(View v) {
        // Must run before initcache and any reply, because those write to the header text views
        // and the adapters created here.
        search_btn = (Button) v.findViewById(R.id.search_btn);//搜索

        submitt_tv = (TextView) v.findViewById(R.id.submitt_tv);
        city_tv = (TextView) v.findViewById(R.id.city_tv);
        time_tv = (TextView) v.findViewById(R.id.time_tv);
        class_tv = (TextView) v.findViewById(R.id.class_tv);

        contentlistView = (CommonListView) v.findViewById(R.id.info_listview);
        LayoutInflater infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        headView = (ViewGroup) infalter.inflate(R.layout.meeting_header, null);
        bottomlay = (LinearLayout) headView.findViewById(R.id.bottomlay);
        aboveText = (TextView) headView.findViewById(R.id.above_text);
        time_text = (TextView) headView.findViewById(R.id.time_text);
        location_text = (TextView) headView.findViewById(R.id.location_text);
        price_text = (TextView) headView.findViewById(R.id.price_text);

        // The carousel and its caption live in headView, so they scroll with the list as its
        // header row.
        contentlistView.addHeaderView(headView);

        int cWidth = LinearLayout.LayoutParams.MATCH_PARENT;
        int cHeight = LinearLayout.LayoutParams.MATCH_PARENT;
        LinearLayout.LayoutParams _params = new LinearLayout.LayoutParams(
                cWidth, cHeight);
        //轮播框
        topGallery = (MyGallery) headView.findViewById(R.id.image_wall_gallery);
        galleryAdpter = new MeetingGalleryAdapter(context, focuse_list);
        topGallery.setAdapter(galleryAdpter);
        topGallery.setSelection(0);

        infoadapter = new MeetingListAdapter(context, info_list);
        contentlistView.setAdapter(infoadapter);

        // Clears the rows at once so stale ones vanish, then reloads page 1 with the current
        // filters.
        contentlistView.setOnRefreshListener(new CommonListView.OnRefreshListener() {
            public void onRefresh() {
                page = 1;
                is_last_page = false;
                info_list.clear();
                infoadapter.notifyDataSetChanged();
                loadData(0);
            }
        });
        // Requests the page stored in page, which the previous reply already advanced.
        contentlistView.setOnLoadListener(new CommonListView.OnLoadMoreListener() {
            public void onLoadMore() {
                loadData(1);
            }
        });

        contentlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                if (info_list.size() > 0) {
                    // Two positions precede the data rows, so position 2 is info_list index 0;
                    // taps outside the data rows return without action.
                    int mposition = position - 2;
                    if (mposition < 0 || mposition >= info_list.size()) return;
                    Log.d("ZZZ", "mposition: " + mposition);
                    // Reports the tapped meeting id as a meetings event before opening its page.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", info_list.get(mposition).meeting_id);
                    map.put("quantity", "1");
                    MobclickAgent.onEvent(getActivity(), "meetings", map);
                    Intent intent = new Intent();
                    intent.setClass(context, MeetingPageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CurrentEntity", (Serializable) info_list.get(mposition));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });
        topGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (focuse_list.size() > 0) {
                    // Gallery positions can exceed the slide count; e.g. position 5 with 3 slides
                    // opens slide 2. Only slides of type meeting open a page.
                    position = position % focuse_list.size();
                    if (focuse_list.get(position).type.equals("meeting")) {
                        Intent intent = new Intent();
                        intent.setClass(context, MeetingPageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("CurrentEntity", (Serializable) focuse_list.get(position));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });

        topGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (focuse_list != null && focuse_list.size() > 0) {
                    // Keeps the caption in step with the shown slide, using the same modulo;
                    // slides whose type is not meeting hide the caption bar.
                    position = position % focuse_list.size();
                    if (focuse_list.get(position).type.equals("meeting")) {
                        bottomlay.setVisibility(View.VISIBLE);
                        aboveText.setText("" + focuse_list.get(position).title);
                        time_text.setText("" + focuse_list.get(position).date);
                        location_text.setText("" + focuse_list.get(position).place);
                        price_text.setText("" + focuse_list.get(position).ticketprice);
                    } else {
                        bottomlay.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The search, submit and filter buttons act only when islogin finds the user logged in;
        // otherwise islogin has already opened the login screen.
        search_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (islogin()) {
                    Intent intent = new Intent(getActivity(), MeetingSearchActivity.class);
                    startActivity(intent);
                }
            }
        });

        submitt_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (islogin()) {
                    Intent intent = new Intent(getActivity(), MeetingSubmmitActivity.class);
                    startActivity(intent);
                }
            }
        });
        //选择城市
        city_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (islogin()) {
                    // Request codes 1106, 1107 and 1108 are matched in onActivityResult to set
                    // city, day and class.
                    Intent intent = new Intent(getActivity(), CityChooseActivity.class);
                    intent.putExtra("ActCode", 1);
                    startActivityForResult(intent, 1106);
                }
            }
        });

        //选择日期
        time_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (islogin()) {
                    Intent intent = new Intent(getActivity(), DayAndClassActivity.class);
                    intent.putExtra("kCode", 1);//日期标识
                    startActivityForResult(intent, 1107);
                }
            }
        });

        //选择类型
        class_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The category picker needs the list from loadAllclass, so the tap does nothing
                // until it has loaded.
                if (islogin() && classlist != null && classlist.size() > 0) {
                    Intent intent = new Intent(getActivity(), DayAndClassActivity.class);
                    intent.putExtra("kCode", 2);//类型标识
                    intent.putExtra("Allclass", (Serializable) classlist);
                    startActivityForResult(intent, 1108);
                }
            }
        });
    }

    //获取全部分类
    public void loadAllclass() {
        // Without a network it only shows a toast and leaves classlist unchanged.
        if (!CLNetCheckUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
            return;
        }
        FormBody body = null;
        try {
            // The category list is requested with an empty form body.
            body = new FormBody.Builder().build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringParser parser = new StringParser();
        Request request = new Request.Builder().url(NetConstant.SERVER_HOST_ALLCLASS).post(body).build();
        OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new com.mivitec.http.Callback<String>(parser) {

            @Override
            public void onResponse(String response) {
                Log.d("MEET", response);
                allClassParse(response);
            }
        });
    }

    /**
     * Stores the categories only on code 10000 and returns early when the reply parses to null.
     */
    public void allClassParse(String response) {
        JSONObject obj = JSONObject.parseObject(response);
        if (obj == null)
            return;
        int code = obj.getIntValue("code");
        String datastr = obj.getString("data");
        if (code == 10000) {
            classlist = JSON.parseArray(datastr, MeetingClass.class);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result changes a filter; each change restarts from page 1 through
        // loadData(0), which also ends with a refresh-finish message.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1106:
                    cur_place = data.getStringExtra("city");
                    city_tv.setText("" + cur_place);
                    // 全国 stays shown as the chosen city but is sent as an empty place, the
                    // unfiltered value.
                    if (cur_place.equals("全国")) {
                        cur_place = "";
                    }
                    loadData(0);
                    break;
                case 1107:
                    // day holds the value sent to the server and daystr the label shown.
                    cur_day = data.getStringExtra("day");
                    time_tv.setText("" + data.getStringExtra("daystr"));
                    loadData(0);
                    break;
                case 1108:
                    cur_class = data.getStringExtra("class");
                    class_tv.setText("" + data.getStringExtra("classstr"));
                    loadData(0);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * type 0 restarts from page 1, whose reply replaces the list; type 1 requests the page held in page. Any
     * other value loads nothing and sends no finish message.
     */
    public void loadData(final int type) {
        // A new thread keeps the pause below off the calling thread.
        new Thread() {
            public void run() {
                switch (type) {
                    case 0:
                        page = 1;
                        is_last_page = false;
                        loadMeetingList();
                        break;
                    case 1:
                        loadMeetingList();
                        break;
                }

                try {
                    // The finish message waits a fixed second, not for the reply, so the indicator
                    // closes then whatever the request is doing.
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
     * Posts the current page and filters, each encoded with Des3, to the meeting index; the reply
     * goes to infojsonMsgParse and, when unfiltered on page 1, into the cache.
     */
    public void loadMeetingList() {
        if (!CLNetCheckUtil.isNetworkAvailable(getActivity())) {
            // Uses the handler for the toast because this may run on loadData's worker thread.
            handler.sendEmptyMessage(111);
            return;
        }
        // Example: page 2, all cities, day 0, class 3 gives 2,,0,3; while a request with that key
        // is unanswered, an identical call returns at once.
        String query = page + "," + cur_place + "," + cur_day + "," + cur_class;
        if (query.equals(loading)) {
            return;
        }
        loading = query;
        FormBody body = null;
        try {
            body = new FormBody.Builder()
                    .add("uid", Des3.encode(userinfo.uid))
                    .add("version", Des3.encode("2"))
                    .add("token", Des3.encode(""))
                    .add("place", Des3.encode(cur_place))
                    .add("day", Des3.encode(cur_day))
                    .add("class_id", Des3.encode(cur_class))
                    .add("page", Des3.encode(page + ""))
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringParser parser = new StringParser();
        Request request = new Request.Builder().url(NetConstant.SERVER_HOST_MEETINGINDEX).post(body).build();
        OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new com.mivitec.http.Callback<String>(parser) {
            @Override
            public void onResponse(String response) {
                Log.d("HttpLog", response);
                // Clearing the key on both reply and failure lets the same request be made again.
                loading = "";
                // Only an unfiltered first page is cached (place empty, which includes the 全国
                // choice, and no day or class), and initcache shows it on the next start.
                if (page == 1 && cur_place.equals("") && cur_day.equals("0") && cur_class.equals("0")) {
                    SharedPreferences.Editor editor = CacheSP.edit();
                    editor.putString("MeetingList_Json", response);
                    editor.commit();
                }
                infojsonMsgParse(response);
            }

            @Override
            public void onFailure(IOException e) {
                loading = "";
                super.onFailure(e);
            }
        });
    }

    /**
     * Applies a reply only on code 10000: tops replaces the carousel and resets it to the first
     * slide and caption, and data replaces the list on page 1 or appends on later pages.
     */
    @SuppressLint("InlinedApi")
    public void infojsonMsgParse(String response) {
        JSONObject obj = JSONObject.parseObject(response);
        if (obj == null)
            return;
        int code = obj.getIntValue("code");
        String state = obj.getString("msg");
        String datastr = obj.getString("data");
        String tops = obj.getString("tops");
        if (code == 10000) {
            List<MeetingEntity> list = JSON.parseArray(tops, MeetingEntity.class);
            focuse_list.clear();
            if (list != null && list.size() > 0) {
                focuse_list.addAll(list);
                galleryAdpter.notifyDataSetChanged();
                topGallery.setSelection(0);
                aboveText.setText("" + focuse_list.get(0).title);
                time_text.setText("" + focuse_list.get(0).date);
                location_text.setText("" + focuse_list.get(0).place);
                price_text.setText("" + focuse_list.get(0).ticketprice);
            }
            galleryAdpter.notifyDataSetChanged();

            List<MeetingEntity> mylist = JSON.parseArray(datastr, MeetingEntity.class);
            // Once is_last_page is true, later replies keep the list as is; page 1 clears first so
            // a refresh or filter change replaces the rows.
            if (!is_last_page) {
                if (page == 1) {
                    info_list.clear();
                }
                if (mylist != null && mylist.size() > 0) {
                    info_list.addAll(mylist);
                }
                infoadapter.notifyDataSetChanged();
            }
            // Example: page 1's reply with is_last_page false leaves page 2 for the next
            // load-more; on the last page, page stays where it is.
            is_last_page = obj.getBoolean("is_last_page");
            if (!is_last_page) {
                page++;
            }
        }
    }

    /**
     * Reads the islogin flag from the UserInfo preferences; when it is false, opens LoginActivity
     * with vfcode 1 and returns false so the caller skips its action.
     */
    public Boolean islogin() {
        Boolean bfalge = false;
        bfalge = usersp.getBoolean("islogin", false);
        if (bfalge)
            return true;
        else {
            Intent login = new Intent(getActivity(), LoginActivity.class);
            login.putExtra("vfcode", 1);
            startActivity(login);
            return false;
        }
    }
}

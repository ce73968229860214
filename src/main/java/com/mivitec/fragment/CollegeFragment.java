/*
 * Shows a paged list of articles in a CommonListView with pull-to-refresh and load-more. A tapped
 * article opens in CollegeWebActivity, and the search button opens CollegeTagActivity. On create,
 * the list is first filled from the page-1 reply cached in preferences, and then loadInfoList
 * requests page 1 with sid "0". Each reply carries the next sid and an is_last_page flag;
 * infojsonMsgParse stores both and moves page forward, so every later request sends the page and
 * sid from the previous reply. loadData makes the request from a background thread and, one second
 * later, sends the handler a message that ends the list's refresh or load-more state.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivitec.R;
import com.mivitec.activities.CollegeTagActivity;
import com.mivitec.activities.CollegeWebActivity;
import com.mivitec.activities.HomeActivity;
import com.mivitec.adapter.CollegeListAdapter;
import com.mivitec.app.Application;
import com.mivitec.beans.CollegeEntity;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.customview.CommonListView;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

@SuppressLint(value = "ResourceAsColor")
public class CollegeFragment extends BaseFragment {

    private CommonListView contentlistView;
    public CollegeListAdapter infoadapter;
    //UI
    private Context context;
    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;
    private SharedPreferences CacheSP;
    private LayoutInflater imginflater;

    //搜索栏
    private Button search_btn;

    private UserInfo userinfo;
    private List<CollegeEntity> files_list = new ArrayList<CollegeEntity>();
    private int page = 1;
    /**
     * Cursor string taken from the server; "0" for the first page, then replaced by the sid of
     * each successful reply.
     */
    private String sid="0";//第一页为0
    private Boolean is_last_page = false;//标识
    /**
     * The page whose request is not yet answered, 0 when none is.
     */
    private int loading_page = 0;


    /**
     * Gives the current local time in this pattern; the handler passes it to onRefreshComplete as
     * the list's last refresh time.
     */
    public String getRefushTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity().getApplicationContext();
        CacheSP = Utils.getCacheSP(context);
        userinfo = Utils.getUserinfoFromSP(context);
        imginflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.fragment_college, container, false);
        initView(view);
        // Must follow initView, because initcache calls notifyDataSetChanged on infoadapter, which
        // initView creates; cached rows show while page 1 is being fetched.
        initcache();
        page = 1;
        is_last_page = false;
        sid = "0";
        loadInfoList();
        return view;
    }

    //读取缓存List数据
    public void initcache() {
        if (CacheSP != null) {
            // The cached string is the raw page-1 reply saved in onResponse; only its code and
            // data are used, so page, sid and is_last_page are not changed by the cache.
            String jsonMsg = CacheSP.getString("CollegeList_Json", null);
            if (!TextUtils.isEmpty(jsonMsg)) {
                JSONObject object = JSONObject.parseObject(jsonMsg);
                int code = object.getIntValue("code");
                String data = object.getString("data");
                if (code == 10000) {
                    List<CollegeEntity> cachelist = JSON.parseArray(data, CollegeEntity.class);
                    files_list.clear();
                    if (cachelist != null) {
                        files_list.addAll(cachelist);
                    }
                    infoadapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this tab in HomeActivity's static field each time the fragment resumes.
        HomeActivity.currFragTag = "学院";
    }

    private void initView(View view) {

        //搜索
        search_btn = (Button)view. findViewById(R.id.search_btn);
        contentlistView = (CommonListView) view.findViewById(R.id.files_listview);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infoadapter = new CollegeListAdapter(context, files_list);
        contentlistView.setAdapter(infoadapter);
        contentlistView.setOnRefreshListener(new CommonListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging and sid are reset and the list emptied before loadData(0), so the first
                // reply fills an empty list.
                page = 1;
                is_last_page = false;
                sid = "0";
                files_list.clear();
                infoadapter.notifyDataSetChanged();
                loadData(0);
            }
        });

        contentlistView.setOnLoadListener(new CommonListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(1);
            }
        });

        //ListView item点击处理
        contentlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (files_list.size() > 0) {
                    // List positions run one ahead of files_list, so one is subtracted; the range
                    // check drops taps on position 0 and on rows past the data, and tapping
                    // position 1 opens files_list.get(0).
                    position = position - 1;
                    if (position < 0 || position >= files_list.size()) return;
                    Log.d("ZZZ", "mposition: " + position);
                    CollegeEntity collegeEntity = files_list.get(position);
                    // Rows without a url open nothing; "" + title turns a null title into the text
                    // "null".
                    if(collegeEntity != null && collegeEntity.url != null) {
                        Intent intent = new Intent(getActivity(), CollegeWebActivity.class);
                        intent.putExtra("Text", ""+collegeEntity.title);
                        intent.putExtra("wurl", collegeEntity.url);
                        intent.putExtra("picurl", collegeEntity.picstr);
                        startActivity(intent);
                    }
                }
            }
        });

        //搜索点击
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CollegeTagActivity.class);
                startActivity(intent);
            }
        });

    }

    //0 下拉刷新 清空页面数据  1 上拉加载更多操作
    public void loadData(final int type) {
        new Thread() {
            public void run() {
                switch (type) {
                    case 0:
                        page = 1;
                        is_last_page = false;
                        sid = "0";
                        loadInfoList();
                        break;

                    case 1:
                        loadInfoList();
                        break;
                    default:
                        break;
                }
                // The reply may arrive before or after this sleep ends, so the finish message is
                // not tied to the reply.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (type == 0) {
                    // REFRESH_DATA_FINISH ends pull-to-refresh and stamps the time, and
                    // LOAD_DATA_FINISH ends load-more; both show the foot tips if the last page
                    // has been reached.
                    Message msg = handler.obtainMessage(REFRESH_DATA_FINISH);
                    handler.sendMessage(msg);
                } else if (type == 1) {
                    Message msg = handler.obtainMessage(LOAD_DATA_FINISH);
                    handler.sendMessage(msg);
                }

            }
        }.start();
    }

    //获取文章列表
    public void loadInfoList() {
        // With no network, message 121 makes the handler show a toast, and no request is sent, so
        // loading_page keeps its value.
        if(!CLNetCheckUtil.isNetworkAvailable(getActivity())){
            handler.sendEmptyMessage(121);
            return;
        }
        // A page already asked for is not asked for again before its answer comes.
        if (page == loading_page) {
            return;
        }
        // Example: while page 2 is loading, loading_page is 2; another load-more finds page ==
        // loading_page and returns, until the reply or a failure sets loading_page back to 0.
        loading_page = page;
        FormBody formBody = null;
        try {
            formBody = new FormBody.Builder()
                .add("page", Des3.encode(page+""))
                .add("sid", Des3.encode(sid))
                .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringParser parser = new StringParser();
        Request request = new Request.Builder().url(NetConstant.SERVER_HOST_WALKER).post(formBody).build();
        OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new com.mivitec.http.Callback<String>(parser) {
            @Override
            public void onResponse(String t) {
                Log.d("HttpLog",t);
                loading_page = 0;
                // Only replies to page 1 are cached, whatever their code, because this runs before
                // parsing; initcache later ignores a cached reply whose code is not 10000.
                if (page == 1) {
                    SharedPreferences.Editor editor = CacheSP.edit();
                    editor.putString("CollegeList_Json", t);
                    // commit writes the preferences at once and returns whether the write
                    // succeeded.
                    editor.commit();
                }
                infojsonMsgParse(t);
            }

            @Override
            public void onFailure(IOException e) {
                loading_page = 0;
                super.onFailure(e);
            }
        });

    }

    @SuppressLint("InlinedApi")
    public void infojsonMsgParse(String jsonMsg) {
        JSONObject object = JSONObject.parseObject(jsonMsg);
        if (object == null) {
            return;
        }
        int code = object.getIntValue("code");
        String data = object.getString("data");
        if (code == 10000) {
            List<CollegeEntity> files_list_t =  JSON.parseArray(data, CollegeEntity.class);

            if (!is_last_page) {
                // On page 1 the rows that initcache loaded are replaced, not doubled, when the
                // live reply arrives.
                if (page == 1) {
                    files_list.clear();
                }
                if (files_list_t != null) {
                    files_list.addAll(files_list_t);
                }
                infoadapter.notifyDataSetChanged();
            }
            // Example: a page 1 reply with sid s and is_last_page false leaves page at 2, so the
            // next load-more sends page 2 with sid s.
            sid = object.getString("sid");
            is_last_page = object.getBoolean("is_last_page");
            if (!is_last_page) {
                page++;
            }
        }

    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_DATA_FINISH:

                    contentlistView.onLoadMoreComplete();
                    // The foot tips are set only once a reply has marked the last page.
                    if (is_last_page) {
                        contentlistView.setFootTips();
                    }
                    break;
                case REFRESH_DATA_FINISH:
                    //更新刷新时间
                    contentlistView.onRefreshComplete(getRefushTime());
                    if (is_last_page) {
                        contentlistView.setFootTips();
                    }
                    break;
                // Message 121 comes from loadInfoList when no network is available; the toast uses
                // Application.context.
                case 121:
                    Toast.makeText(Application.context, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}

/*
 * Shows a paged list of meetings for the user stored in preferences inside a pull-to-refresh view,
 * and opens a meeting's page when a row is tapped. onCreateView resets paging and calls
 * loadSignupList for page 1. Pulling the header clears the list and reloads from page 1 through
 * loadData(0), and pulling the footer asks for the next page through loadData(1). loadSignupList
 * posts the encoded uid, token and page with OkHttp, and infojsonMsgParse appends the returned
 * rows to info_list, which the adapter shares, then moves page forward unless the server reports
 * the last page. The fields page, is_last_page and loading_page are shared by the UI callbacks,
 * the loader thread and the HTTP callback.
 */
package com.mivitec.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivitec.R;
import com.mivitec.activities.MeetingPageActivity;
import com.mivitec.adapter.MeetingListAdapter;
import com.mivitec.beans.MeetingEntity;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.customview.PullToRefreshView;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

@SuppressLint(value = "ResourceAsColor")
public class CollectedFragment extends Fragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private ListView contentlistView;
    private PullToRefreshView pulltorefreshview;
    public MeetingListAdapter infoadapter;
    //UI
    private Context context;
    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;
    private UserInfo userinfo;
    /**
     * Backing list of the adapter; rows are appended in reply order and cleared only in
     * onCreateView and on a header refresh.
     */
    private List<MeetingEntity> info_list = new ArrayList<MeetingEntity>();
    private List<MeetingEntity> focuse_list = new ArrayList<MeetingEntity>();
    /**
     * Next page number to request; starts at 1 and grows only after a successful reply that is not
     * marked as the last page.
     */
    private int page = 1;
    /**
     * Copied from the server's flag; once it is true, later replies add no rows until a refresh
     * sets it back to false.
     */
    private Boolean is_last_page = false;
    /**
     * The page whose request is not yet answered, 0 when none is.
     */
    private int loading_page = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is used for the adapter, the preferences lookup and the
        // row-click intents.
        context = getActivity().getApplicationContext();
        userinfo = Utils.getUserinfoFromSP(context);
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        // The fields outlive the view, so both lists are emptied and paging is reset here to make
        // a recreated view start again from page 1.
        info_list.clear();
        focuse_list.clear();
        initView(view);
        page = 1;
        is_last_page = false;
        loadSignupList();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View view) {
        pulltorefreshview = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
        contentlistView = (ListView) view.findViewById(R.id.info_listview);
        infoadapter = new MeetingListAdapter(context,info_list);
        contentlistView.setAdapter(infoadapter);
        pulltorefreshview.setOnHeaderRefreshListener(this);
        pulltorefreshview.setOnFooterRefreshListener(this);

        //ListView item点击处理
        contentlistView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check keeps a tap on an empty list away from info_list.get, and
                // position is used as is, which only matches the data if the list has no header
                // row.
                if(info_list.size() >0){
                    Log.d("ZZZ","mposition: "+position);
                    Intent intent = new Intent();
                    intent.setClass(context,MeetingPageActivity.class);
                    //传objectEntity
                    Bundle bundle = new Bundle();
                    // The tapped entity travels to MeetingPageActivity as a Serializable extra
                    // under "CurrentEntity".
                    bundle.putSerializable("CurrentEntity", info_list.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

    }


    //Footview LOAD_DATA  上拉刷新
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The runnable runs on the UI thread after one second, and loadData only starts a thread,
        // so onFooterRefreshComplete is called as soon as the request has been started, not when
        // its reply arrives.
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
                // Paging is reset and the list emptied before loadData(0), so the first reply
                // fills an empty list; loadData resets page and is_last_page again on its own
                // thread.
                page = 1;
                is_last_page = false;
                info_list.clear();
                infoadapter.notifyDataSetChanged();
                loadData(0);
                pulltorefreshview.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    //0 清空页面数据  1 加载更多操作
    public void loadData(final int type) {
        // Type 0 resets paging before loading (onHeaderRefresh has emptied the list), and type 1
        // requests the next page. Any other value only sleeps and sends nothing.
        new Thread() {
            // loadSignupList runs on this background thread, but its HTTP call is enqueued, so the
            // one-second sleep below only delays the handler message and does not wait for the
            // reply.
            public void run() {
                switch (type) {
                    case 0:
                        page = 1;
                        is_last_page = false;
                        loadSignupList();
                        break;

                    case 1:
                        loadSignupList();
                        break;
                    default:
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

            ;
        }.start();
    }

    //收藏的活动列表
    public void loadSignupList(){
        // With no network, a toast is posted to the UI thread because this can run on the loader
        // thread, and nothing is sent, so loading_page keeps its value.
        if(!CLNetCheckUtil.isNetworkAvailable(getActivity())){
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
            Toast.makeText(getActivity(), getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        // A page already asked for is not asked for again before its answer comes.
        if (page == loading_page) {
            return;
        }
        // Example: while page 2 is loading, loading_page is 2; a second footer pull finds page ==
        // loading_page and returns, until the reply or a failure sets loading_page back to 0.
        loading_page = page;

        FormBody formBody = null;
        try {
            // Every form value is passed through Des3.encode before it is sent.
            formBody = new FormBody.Builder()
                .add("uid", Des3.encode(userinfo.uid))
                .add("token", Des3.encode(""))
                .add("page", Des3.encode(page+""))
                .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringParser parser = new StringParser();
        Request request = new Request.Builder().url(NetConstant.SERVER_HOST_USECOLLS).post(formBody).build();
        OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new com.mivitec.http.Callback<String>(parser) {
            @Override
            public void onResponse(String t) {
              Log.d("HttpLog",t);
              // Cleared before parsing, so the next pull may ask for the page that parsing is
              // about to move to.
              loading_page = 0;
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
        String msg = object.getString("msg");
        String data = object.getString("data");
        String tops = object.getString("tops");

        // Code 10000 is treated as success; any other code only shows the server's msg as a toast.
        if (code == 10000) {
            List<MeetingEntity> list =  JSON.parseArray(data, MeetingEntity.class);

            // Example: a page 3 reply marked last appends its rows and leaves page at 3; a later
            // footer pull asks for page 3 again, and those rows are dropped here because
            // is_last_page is already true.
            if (!is_last_page) {
                if (list != null) {
                    info_list.addAll(list);
                }
                infoadapter.notifyDataSetChanged();
            }
            is_last_page = object.getBoolean("is_last_page");
            if (!is_last_page) {
                page++;
            }
        }else{
            Toast.makeText(getActivity(),""+msg,Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Built with the looper of the thread that constructs the fragment; it receives the finish
     * messages that loadData sends.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    };
}

/*
 * Shows the user's collected articles as a paged list with pull-to-refresh and load-more. On
 * creation it first fills the list from the last stored page-1 response, then requests page 1 from
 * the server. Each answer is parsed into info_list and the adapter is notified. page, is_last_page
 * and loading_page are shared by the pull listeners, the worker threads and the HTTP callback, and
 * together decide which page is asked for next. The refresh and load-more indicators are closed by
 * handler messages sent a fixed second after a request starts, not when its answer arrives.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.activities.PageInfoActivity;
import com.mivitec.adapter.InfoListAdapter2;
import com.mivitec.app.Application;
import com.mivitec.beans.InfoEntity;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.customview.CommonListView;
import com.mivitec.http.Callback;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

@SuppressLint("ResourceAsColor")
public class ArticleCollectedFragment extends Fragment {

    private CommonListView contentlistView;

    public InfoListAdapter2 infoadapter;
    /**
     * Passed to the adapter at creation and only changed in place with clear and addAll, never
     * reassigned.
     */
    private List<InfoEntity> info_list = new ArrayList<InfoEntity>();

    private Context context;

    /**
     * Next page to request; it starts at 1 and only a successful answer that is not the last page
     * advances it.
     */
    private int page = 1;
    /**
     * Taken from each successful answer; once true, later answers no longer change the list until
     * a refresh resets it.
     */
    private Boolean is_last_page = false;
    /**
     * The page whose request is not yet answered, 0 when none is.
     */
    private int loading_page = 0;

    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;

    private LayoutInflater imginflater;

    private UserInfo userinfo;

    private SharedPreferences CacheSP;

    /**
     * Label for the refresh header: the current time with year, month and day marked by Chinese
     * unit characters, then hours and minutes.
     */
    public String getRefushTime() {
        String format = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        format = sdf.format(curDate);
        return format;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        context = getActivity().getApplicationContext();
        CacheSP = Utils.getCacheSP(context);
        userinfo = Utils.getUserinfoFromSP(context);
        imginflater=LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        initView(view);

        // Runs after initView because it notifies infoadapter, which initView creates.
        initcache();

        // Reset so that a recreated view starts again from page 1.
        page = 1;
        is_last_page = false;
        loadInfoList();

        return view;
    }

    /**
     * Shows the last stored page-1 response at once. Only a stored body with code 10000 is used,
     * and a missing or empty string leaves the list unchanged.
     */
    public void initcache() {
        if(CacheSP!=null) {
            String list_json = CacheSP.getString("ArticleCollList_Json", null);
            Log.d("AACache","list_json: "+list_json);
            if(TextUtils.isEmpty(list_json) == false) {
                JSONObject jsonObject = JSONObject.parseObject(list_json);
                int code = jsonObject.getIntValue("code");
                String list_json_ = jsonObject.getString("data");
                if (10000 == code) {
                    List<InfoEntity> list_list = JSON.parseArray(list_json_, InfoEntity.class);
                    info_list.clear();
                    if(list_list!=null) {
                        info_list.addAll(list_list);
                    }
                    infoadapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View view){
        //contentlist
        contentlistView = (CommonListView) view.findViewById(R.id.info_listview);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        infoadapter = new InfoListAdapter2(context,info_list);
        contentlistView.setAdapter(infoadapter);

        contentlistView.setOnRefreshListener(new CommonListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied here, with a notify, and stays empty until the page 1 response
                // arrives.
                page = 1;
                is_last_page = false;
                info_list.clear();
                infoadapter.notifyDataSetChanged();
                loadData(0);
            }
        });

        contentlistView.setOnLoadListener(new CommonListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the current value of page, which the last successful answer has already
                // advanced.
                loadData(1);
            }
        });

        contentlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if(info_list.size()>0){
                    // list positions are offset by the refresh header
                    int mposition = position - 1;
                    if (mposition < 0 || mposition >= info_list.size()) return;
                    Log.d("ZZZ","mposition: "+mposition);
                    HashMap<String, String> map=new HashMap<String, String>();
                    map.put("type",info_list.get(mposition).document_id);
                    map.put("quantity","2");

                    // Analytics event named docs, carrying the article's document_id under the key
                    // type.
                    MobclickAgent.onEvent(getActivity(), "docs", map);

                    Intent intent = new Intent();
                    intent.setClass(context, PageInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // The opened page receives the whole entity under the key CurrentEntity.
                    bundle.putSerializable("CurrentEntity",info_list.get(mposition));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * type 0 restarts from page 1 (refresh) and type 1 asks for the next page (load more); any
     * other value sends nothing. loadInfoList only enqueues the call, so the sleep below does not
     * wait for the answer, and the finish message follows about one second after the request
     * starts.
     */
    public void loadData(final int type) {
        new Thread() {
            @Override
            public void run() {
                Message msg;
                switch (type) {
                    case 0: {
                        // Repeats the reset onRefresh already made, so a direct loadData(0) also
                        // starts from page 1.
                        page = 1;
                        is_last_page = false;
                        loadInfoList();
                    }
                        break;
                    case 1:
                        loadInfoList();
                        break;
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (type == 0) {
                    msg = handler.obtainMessage(REFRESH_DATA_FINISH);
                    handler.sendMessage(msg);
                } else if (type == 1) {
                    msg = handler.obtainMessage(LOAD_DATA_FINISH);
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Bound to the looper of the thread that creates the fragment. The worker threads post here so
     * that the list widgets are only updated on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Sent by loadInfoList when no network is available.
                case 121:{
                    Toast.makeText(Application.context, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
                }
                break;
                case LOAD_DATA_FINISH:{
                    contentlistView.onLoadMoreComplete();
                    // When the last page has been reached, the footer is switched with setFootTips
                    // after the indicator closes.
                    if(is_last_page){
                        contentlistView.setFootTips();
                    }
                }
                break;
                case REFRESH_DATA_FINISH:{
                    contentlistView.onRefreshComplete(getRefushTime());
                    if(is_last_page){
                        contentlistView.setFootTips();
                    }
                }
                break;
            }
        }
    };

    public void loadInfoList(){

        // Without a network the request is skipped and message 121 shows a toast. page and
        // loading_page stay as they were, so a later pull asks for the same page.
        if(!CLNetCheckUtil.isNetworkAvailable(getActivity())){
            handler.sendEmptyMessage(121);
            return;
        }
        // A page already asked for is not asked for again before its answer comes.
        if (page == loading_page) {
            return;
        }
        // Both callback paths clear this again, so a page whose request failed can be asked for
        // once more.
        loading_page = page;

        FormBody formbody = null;
        try {
            // uid, an empty token and the page number are each sent Des3-encoded.
            formbody = new FormBody.Builder()
                    .add("uid",Des3.encode(userinfo.uid))
                    .add("token",Des3.encode(""))
                    .add("page",Des3.encode(""+page))
                    .build();
        } catch (Exception e) {
            e.printStackTrace(); //加密异常
        }

        Callback<String> userCallback = new Callback<String>(new StringParser()) {

            @Override
            public void onResponse(String response) {
                Log.d("HttpLog", response);
                loading_page = 0;

                // Only the first page is stored, matching what initcache restores. The raw
                // response text is stored whatever its code.
                if(page == 1) {
                    SharedPreferences.Editor editor = CacheSP.edit();
                    editor.putString("ArticleCollList_Json", response);
                    editor.commit();
                }
                infojsonMsgParse(response);
            }

            @Override
            public void onFailure(IOException e) {
                loading_page = 0;
                super.onFailure(e);
            }
        };

        final Request request = new Request.Builder()
                .url(NetConstant.SERVER_HOST_DOCUMENTCOLLS)
                .post(formbody)
                .build();

        okhttp3.Call call = OkHttpClientManager.mOkHttpClient.newCall(request);
        //enqueue方法内部会自动加入子线程
        call.enqueue(userCallback);
    }

    @SuppressLint("InlinedApi")
    public void infojsonMsgParse(String html_json){

        JSONObject jsonObject = JSONObject.parseObject(html_json);
        // A null parse result, as from empty text, ends here without touching the list.
        if(jsonObject == null) return;

        int code = jsonObject.getIntValue("code");
        String list_json = jsonObject.getString("data");

        // Any other code leaves the list, page and is_last_page unchanged.
        if(10000 == code){
            List<InfoEntity> list_list = JSON.parseArray(list_json,InfoEntity.class);
            // After the last page has been seen, load-more keeps asking for the same page, and
            // those answers are not added, so the list does not repeat its tail.
            if(is_last_page == false) {
                if(page == 1){
                    info_list.clear();
                }
                if(list_list!=null) {
                    info_list.addAll(list_list);
                }
                infoadapter.notifyDataSetChanged();
            }

            // Example: page 1 answers false, so page becomes 2 and the next load-more asks for
            // page 2. When page 2 answers true, page stays 2.
            is_last_page = jsonObject.getBoolean("is_last_page");
            if(is_last_page == false) {
                page++;
            }else{
                //没有更多了
            }

        }

    }
    
}

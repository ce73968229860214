/*
 * Shows a paged list of file entries fetched from a server and opens a detail screen for a tapped
 * entry. On view creation it first fills the list from the first-page reply cached in
 * SharedPreferences, then requests page 1. Pull-to-refresh and load-more go through loadData,
 * which runs loadInfoList on a worker thread and, after a one-second pause, posts a message so the
 * handler stops the list view's indicator. loadInfoList posts the page number and attachment_id,
 * each passed through Des3, and infojsonMsgParse merges each successful reply into files_list,
 * which the adapter shares. The fields page, attachment_id, is_last_page and loading_page hold the
 * paging state that all these paths read and change.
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
import com.mivitec.activities.FileInfoActivity;
import com.mivitec.activities.FilesTagActivity;
import com.mivitec.activities.HomeActivity;
import com.mivitec.adapter.FilesListAdapter;
import com.mivitec.app.Application;
import com.mivitec.beans.FileInfoEntity;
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
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

@SuppressLint("ResourceAsColor")
public class FilesFragment extends BaseFragment {

    /**
     * Message codes posted by the worker thread in loadData; the handler also takes 121, which
     * loadInfoList sends when there is no network.
     */
    private static final int REFRESH_DATA_FINISH = 11;
    private static final int LOAD_DATA_FINISH = 10;


    private UserInfo userinfo;
    private Context context;
    private LayoutInflater imginflater;
    private CommonListView contentlistView;
    public FilesListAdapter infoadapter;
    /**
     * The adapter is given this same list instance, so it must only be cleared and filled in
     * place, followed by notifyDataSetChanged, and never reassigned.
     */
    private List<FileInfoEntity> files_list = new ArrayList<FileInfoEntity>();
    private SharedPreferences CacheSP;

    private Button search_btn;

    /**
     * 1-based page to request next; infojsonMsgParse increments it after each reply that is not
     * the last page, and every refresh path sets it back to 1.
     */
    private int page = 1;
    private Boolean is_last_page = false;
    /**
     * Cursor returned by the server with each reply and sent back with the next request; it is set
     * to "0" whenever page goes back to 1.
     */
    private String attachment_id = "0";
    /**
     * The page whose request is not yet answered, 0 when none is.
     */
    private int loading_page = 0;

    /**
     * Builds the last-refresh label for the list header from the current clock, formatted as year,
     * month, day, hours and minutes.
     */
    public String getRefushTime(){
        return  new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(System.currentTimeMillis()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity().getApplicationContext();
        CacheSP = Utils.getCacheSP(context);
        userinfo = Utils.getUserinfoFromSP(context);
        imginflater =  LayoutInflater.from(context);
        View myView = inflater.inflate(R.layout.fragment_files, container, false);
        initView(myView);

        // initcache calls infoadapter, so it must run after initView has created it; the cached
        // first page stays on screen until the network reply for page 1 replaces it.
        initcache();

        // The fields outlive the view, so paging state is reset before the first request; this
        // call is made directly rather than through loadData, so no finish message reaches the
        // handler.
        page = 1;
        is_last_page = false;
        attachment_id = "0";
        loadInfoList();

        return myView;
    }

    /**
     * Restores the list from the last page-1 reply that loadInfoList stored under FILESList_Json,
     * using the same code 10000 check and data array as infojsonMsgParse; nothing changes when no
     * cache exists or the code differs.
     */
    public void initcache(){
        if (CacheSP != null){
            String infolist_json = CacheSP.getString("FILESList_Json", null);
            if (!TextUtils.isEmpty(infolist_json)){
                JSONObject jsonobj = JSONObject.parseObject(infolist_json);
                int code = jsonobj.getIntValue("code");
                String datajson = jsonobj.getString("data");
                if (code == 10000){
                    List<FileInfoEntity> localmodel_list = JSON.parseArray(datajson, FileInfoEntity.class);
                    files_list.clear();
                    if (localmodel_list != null){
                        files_list.addAll(localmodel_list);
                    }
                    infoadapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.currFragTag = "文档";
    }

    private void initView(View view){

        search_btn = (Button)view.findViewById(R.id.search_btn);
        contentlistView = (CommonListView) view.findViewById(R.id.files_listview);

        LayoutInflater inflater1 = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

        infoadapter = new FilesListAdapter(context, files_list);
        contentlistView.setAdapter(infoadapter);

        // The list is cleared at once so old entries disappear while the new first page loads;
        // loadData(0) resets the paging fields again on its worker thread before requesting.
        contentlistView.setOnRefreshListener(new CommonListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                is_last_page = false;
                attachment_id = "0";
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

        contentlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (files_list.size()>0) {
                    // the list view has a refresh header, so positions are shifted by one
                    int mposition = position - 1;
                    if (mposition < 0 || mposition >= files_list.size()) return;
                    Log.d("ZZZ" , "mposition: " + mposition);
                    FileInfoEntity INFO = files_list.get(mposition);
                    // Entries without a url are ignored; title, url and media_size are passed to
                    // FileInfoActivity as extras.
                    if (INFO != null && INFO.url != null) {
                        Intent intent = new Intent(getActivity(), FileInfoActivity.class);
                        intent.putExtra("Text", INFO.title);
                        intent.putExtra("wurl", INFO.url);
                        intent.putExtra("media_size", INFO.media_size);
                        startActivity(intent);
                    }
                }
            }
        });

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FilesTagActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Type 0 restarts from page 1 and type 1 requests the current page; any other type requests
     * nothing and posts no message. The finish message follows a fixed 1000 ms pause counted from
     * when the request is enqueued, not from its reply.
     */
    public void loadData(final int type) {
        new Thread() {
            @Override
            public void run() {
                switch (type) {
                    case 0:
                        page = 1;
                        is_last_page = false;
                        attachment_id = "0";
                        loadInfoList();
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
                    Message message = handler.obtainMessage(REFRESH_DATA_FINISH);
                    handler.sendMessage(message);
                }else if (type == 1){
                    Message message = handler.obtainMessage(LOAD_DATA_FINISH);
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Created without a Looper, so it is bound to the thread that constructs the fragment; the
     * worker thread in loadData reaches the list view only through these messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_DATA_FINISH:
                    contentlistView.onLoadMoreComplete();
                    // Once a reply has reported the last page, the footer tip is set after either
                    // kind of load.
                    if (is_last_page){
                        contentlistView.setFootTips();
                    }
                    break;
                case REFRESH_DATA_FINISH:
                    contentlistView.onRefreshComplete(getRefushTime());
                    if (is_last_page){
                        contentlistView.setFootTips();
                    }
                    break;
                case 121:
                    Toast.makeText(Application.context, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    /**
     * Requests the current page; when the network is down it only sends message 121 for the toast
     * and nothing is posted to the server.
     */
    public void loadInfoList() {
        if (!CLNetCheckUtil.isNetworkAvailable(getActivity())) {
            handler.sendEmptyMessage(121);
            return;
        }
        // A page already asked for is not asked for again before its answer comes.
        if (page == loading_page) {
            return;
        }
        // Set before enqueuing and cleared in both onResponse and onFailure, so a repeat call for
        // the same page is dropped only while this request is outstanding. Example: two quick
        // load-more calls while page is 3 send one request.
        loading_page = page;
        FormBody formBody = null;
        try {
            formBody = new FormBody.Builder()
                    .add("page", Des3.encode("" + page))
                    .add("attachment_id", Des3.encode(attachment_id))
                    .build();
        }catch (Exception e){
            e.printStackTrace();
        }

        StringParser myParser = new StringParser();
        Request request = new Request.Builder().url(NetConstant.SERVER_HOST_FILESINDEX).post(formBody).build();
        Callback<String> httpCallback = new Callback<String>(myParser) {
            @Override
            public void onResponse(String response) {
                Log.d("HttpLog", response);
                loading_page = 0;
                // Only the page-1 reply is cached, which is what initcache reads back the next
                // time the view is created.
                if (page == 1) {
                    SharedPreferences.Editor editor = CacheSP.edit();
                    editor.putString("FILESList_Json", response);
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
        OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(httpCallback);
    }


    @SuppressLint("InlinedApi")
    public void infojsonMsgParse(String jsonmsg) {
        JSONObject jsonobj = JSONObject.parseObject(jsonmsg);
        if (jsonobj == null){
            return ;
        }

        int code = jsonobj.getIntValue("code");
        String datajson = jsonobj.getString("data");
        if(code == 10000) {
            List<FileInfoEntity> new_files_list = JSON.parseArray(datajson, FileInfoEntity.class);

            if (!is_last_page) {
                if (page == 1) {
                    files_list.clear();
                }
                if (new_files_list != null) {
                    files_list.addAll(new_files_list);
                }
                infoadapter.notifyDataSetChanged();
            }

            // Example: a page-1 reply with is_last_page false fills the list and leaves page at 2
            // for the next load-more; a reply with is_last_page true keeps page where it is, and
            // later replies no longer touch the list until a refresh resets the flag.
            attachment_id = jsonobj.getString("attachment_id");
            is_last_page = jsonobj.getBoolean("is_last_page");
            if (!is_last_page) {
                page++;
            }
        }
    }

}

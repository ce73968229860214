/*
 * Shows a list of columns built from two JSON arrays, "my" and "suggest", which are fetched by
 * posting the user's encoded uid to the special-column endpoint. When the view is created, the
 * last response saved in the cache SharedPreferences is parsed so the list fills at once. Each
 * onResume posts a fresh request when the network is available; its response is written back to
 * that cache and then parsed the same way. Pull-to-refresh clears the list, runs the request from
 * a worker thread, and after one second posts a message to the handler, which ends the refresh
 * indicator. Tapping a row opens the article list for that row's source_id.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivitec.R;
import com.mivitec.activities.ArticleListActivity;
import com.mivitec.adapter.InfoSpecialAdapter;
import com.mivitec.app.Application;
import com.mivitec.beans.SpecialEntity;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.customview.CommonListView;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

@SuppressLint("ResourceAsColor")
public class InfoSpecialColumnFragment extends Fragment {
    /**
     * Message codes sent to the handler by the worker thread in loadData; 121 is sent separately
     * by loadInfoList.
     */
    private static final int REFRESH_DATA_FINISH = 0x0b;
    private static final int LOAD_DATA_FINISH = 0x0a;

    private Context context;

    private SharedPreferences CacheSP;

    private UserInfo userinfo;

    private ViewGroup headView;

    /**
     * Backing list shared with the adapter by reference, so it is changed in place and followed by
     * notifyDataSetChanged. It holds the "my" entries followed by the "suggest" entries.
     */
    private List<SpecialEntity> info_list = new ArrayList<SpecialEntity>();
    public InfoSpecialAdapter infoadapter;
    private CommonListView contentlistView;

    private LayoutInflater imginflater;
    private ImageView dot1, dot2, dot3, dot4, dot5;
    private ImageView[] dots;
    private LinearLayout dotLay;


    /**
     * Builds the label shown under the pull-to-refresh header from the current time, to the
     * minute.
     */
    public String getRefushTime() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        String time = sDateFormat.format(new Date(System.currentTimeMillis()));
        return time;
    }


    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the fragment; the worker thread in loadData reaches the list view only through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // no network available
                case 121:
                    Toast.makeText(Application.context, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
                    break;
                // This list has no paging, so both completions reset the footer with setNoFootTips
                // instead of showing an end-of-list tip.
                case REFRESH_DATA_FINISH:
                    contentlistView.onRefreshComplete(getRefushTime());
                    contentlistView.setNoFootTips();
                    break;
                case LOAD_DATA_FINISH:
                    contentlistView.onLoadMoreComplete();
                    contentlistView.setNoFootTips();
                    break;
                default:
                    break;
            }
        }
    };

    public InfoSpecialColumnFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The application context is kept, not the activity, and the adapter created in initView
        // is built with it.
        context = this.getActivity().getApplicationContext();
        CacheSP = Utils.getCacheSP(context);

        userinfo = Utils.getUserinfoFromSP(context);
        imginflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.fragment_special, container, false);
        // initView must run before initcache, because initcache calls notifyDataSetChanged on the
        // adapter that initView creates.
        initView(rootView);
        initcache();
        return rootView;
    }

    /**
     * Rebuilds info_list from the saved JSON string. The parsing matches infojsonMsgParse, so
     * cached and live data look alike; if nothing is cached, the list stays empty until the
     * request in onResume answers.
     */
    public void initcache() {
        if (CacheSP != null) {
            String list_json = CacheSP.getString("InfoSpecialList_Json", null);
            Log.d("AACache", "list_json: " + list_json);

            if (!TextUtils.isEmpty(list_json)) {
                JSONObject jobject = JSONObject.parseObject(list_json);

                if (jobject == null) {
                    return;
                }

                int code = jobject.getIntValue("code");

                String myString = jobject.getString("my");

                String suggestString = jobject.getString("suggest");

                // Only a code of 10000 is accepted; any other code leaves the list as it was.
                if (code == 10000) {
                    List<SpecialEntity> my_list = JSON.parseArray(myString, SpecialEntity.class);
                    List<SpecialEntity> suggest_list = JSON.parseArray(suggestString, SpecialEntity.class);

                    // Cleared before the rebuild so entries from an earlier fill are not
                    // duplicated.
                    info_list.clear();

                    if (my_list != null && my_list.size() > 0) {
                        for (int index = 0; index < my_list.size(); index++) {
                            SpecialEntity tentity = my_list.get(index);

                            // Only the first entry of each section has its flag set, "0" for "my"
                            // and "1" for "suggest"; later entries keep the flag parsed from JSON.
                            // For example, 2 "my" and 3 "suggest" entries give a list of 5 with
                            // flags forced at indexes 0 and 2.
                            if (index == 0) {
                                tentity.flag = "0";
                            }

                            info_list.add(tentity);
                        }
                    }

                    if (suggest_list != null && suggest_list.size() > 0) {
                        for (int index = 0; index < suggest_list.size(); index++) {
                            SpecialEntity tentity = suggest_list.get(index);

                            if (index == 0) {
                                tentity.flag = "1";
                            }
                            info_list.add(tentity);
                        }
                    }
                    infoadapter.notifyDataSetChanged();
                }
            }
        }
    }

    /*
     * 加载新数据
     */
    @Override
    public void onResume() {
        super.onResume();
        // Context and user are re-read on every resume so the uid sent reflects the currently
        // stored login.
        this.context = this.getActivity().getApplicationContext();
        userinfo = Utils.getUserinfoFromSP(context);
        // Runs on the first resume too, so the cached rows shown by initcache are replaced once
        // the response arrives.
        loadInfoList();

    }

    /*
     * 初始化页面
     */
    private void initView(View rootView) {


        this.contentlistView = (CommonListView) rootView.findViewById(R.id.info_listview);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The adapter gets the same list instance, which is why every later update mutates
        // info_list instead of reassigning it.
        infoadapter = new InfoSpecialAdapter(this.context, info_list);

        contentlistView.setAdapter(infoadapter);

        contentlistView.setNoFootTips();

        contentlistView.setOnRefreshListener(new CommonListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied at once, so it shows no rows until the new response is
                // parsed.
                info_list.clear();
                infoadapter.notifyDataSetChanged();
                loadData(0);
            }
        });

        contentlistView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (info_list.size() > 0) {

                            // the list view has a header row before the entries
                            int mposition = position - 1;
                            Log.d("GGG", "mposition: " + mposition);

                            // Position 0 maps to -1 and is skipped, as is any index past the list
                            // or a row whose source_id is empty. For example, tapping position 3
                            // opens the entry at index 2.
                            if (mposition >= 0 && mposition < info_list.size() && !TextUtils.isEmpty(info_list.get(mposition).source_id)) {


                                Intent intent = new Intent(getActivity(), ArticleListActivity.class);

                                intent.putExtra("editor_id", info_list.get(mposition).source_id);

                                startActivity(intent);
                            }

                        }

                    }

                });

    }


    /*
     * 加载数据
     *
     * @param type 1：加载更多
     */
    public void loadData(final int type) {

        // loadInfoList only enqueues the HTTP call, so the one-second sleep is a fixed delay; the
        // refresh indicator ends after it whether or not the response has arrived.
        new Thread() {
            public void run() {

                if (type == 0) {
                    loadInfoList();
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
        }.start();
    }


    /**
     * Reports no network through the handler and returns; otherwise it posts the encoded uid
     * asynchronously, and the callback caches and parses the response.
     */
    public void loadInfoList() {


        if (!CLNetCheckUtil.isNetworkAvailable(getActivity())) {
            handler.sendEmptyMessage(121);
            return;
        }

        FormBody postbody = null;
        try {
            postbody = new FormBody.Builder()
                    .add("uid", Des3.encode(userinfo.uid))
                    .add("token", Des3.encode(""))
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }


        StringParser msgparser = new StringParser();
        Request request = new Request.Builder()
                .url(NetConstant.SERVER_HOST_SPECIAL)
                .post(postbody)
                .build();

        OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new com.mivitec.http.Callback<String>(msgparser) {
            @Override
            public void onResponse(String response) {
                Log.d("HttpLog", "SPECIAL");
                Log.d("HttpLog", response);

                // The raw response is cached before parsing, so the next view creation starts from
                // it.
                SharedPreferences.Editor editor = CacheSP.edit();
                editor.putString("InfoSpecialList_Json", response);
                editor.commit();

                infojsonMsgParse(response);
            }
        });

    }


    @SuppressLint("InlinedApi")
    public void infojsonMsgParse(String jsonmsg) {

        JSONObject jobject = JSONObject.parseObject(jsonmsg);

        if (jobject == null) {
            return;
        }

        int code = jobject.getIntValue("code");

        String myString = jobject.getString("my");

        String suggestString = jobject.getString("suggest");

        if (code == 10000) {
            List<SpecialEntity> my_list = JSON.parseArray(myString, SpecialEntity.class);
            List<SpecialEntity> suggest_list = JSON.parseArray(suggestString, SpecialEntity.class);

            info_list.clear();

            if (my_list != null && my_list.size() > 0) {
                for (int index = 0; index < my_list.size(); index++) {
                    SpecialEntity tentity = my_list.get(index);

                    if (index == 0) {
                        tentity.flag = "0";
                    }
                    info_list.add(tentity);
                }
            }

            if (suggest_list != null && suggest_list.size() > 0) {
                for (int index = 0; index < suggest_list.size(); index++) {
                    SpecialEntity tentity = suggest_list.get(index);

                    if (index == 0) {
                        tentity.flag = "1";
                    }
                    info_list.add(tentity);
                }
            }


            infoadapter.notifyDataSetChanged();
        }
    }


}

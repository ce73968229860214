/*
 * Shows a paged feed of entries fetched by posting an encoded page number and a document_id cursor
 * to the list endpoint. Each response carries the next document_id and an is_last_page flag, and
 * page advances only while more pages remain. When the view is created, the paging state is reset,
 * the cached first-page response is shown, and page 1 is requested. Pull-to-refresh resets paging
 * and reloads, load-more requests the current page, and loading_page keeps a page from being
 * requested twice while its answer is pending. Tapping a "document" entry logs an analytics event
 * and opens its detail page, and tapping an "advert" entry opens its web page.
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
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.activities.PageInfoActivity;
import com.mivitec.activities.CollegeWebActivity;
import com.mivitec.adapter.InfoListAdapter2;
import com.mivitec.app.Application;
import com.mivitec.beans.InfoEntity;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.customview.CommonListView;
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

import okhttp3.FormBody;
import okhttp3.Request;

@SuppressLint("ResourceAsColor")
public class InfoStramFragment extends Fragment {
    private static final int REFRESH_DATA_FINISH = 0x0b;
    private static final int LOAD_DATA_FINISH = 0x0a;

    private Context context;

    private SharedPreferences CacheSP;

    private UserInfo userinfo;

    private ViewGroup headView;


    public InfoListAdapter2 infoadapter;
    private CommonListView contentlistView;
    private List<InfoEntity> info_list = new ArrayList<InfoEntity>();

    private LayoutInflater imginflater;
    private ImageView dot1, dot2, dot3, dot4, dot5;
    private ImageView[] dots;
    private LinearLayout dotLay;

    /**
     * Next page to request, starting at 1; it is incremented in infojsonMsgParse after a page that
     * is not the last.
     */
    private int page = 1;
    /**
     * Once true, responses no longer change the list; only a refresh or a new view resets it.
     */
    private Boolean is_last_page = false;
    /**
     * Cursor returned by each response and sent with the next request; "0" accompanies a request
     * for page 1.
     */
    private String document_id = "0";
    /**
     * The page whose request is not yet answered, 0 when none is.
     */
    private int loading_page = 0;

    public String getRefushTime() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        String time = sDateFormat.format(new Date(System.currentTimeMillis()));
        return time;
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // no network available
                case 121:
                    Toast.makeText(Application.context, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
                    break;
                case REFRESH_DATA_FINISH:
                    contentlistView.onRefreshComplete(getRefushTime());
                    // The footer tip is shown only when the last page has been reached; otherwise
                    // the footer is left as it is.
                    if (is_last_page) {
                        contentlistView.setFootTips();
                    }
                    break;
                case LOAD_DATA_FINISH:
                    contentlistView.onLoadMoreComplete();
                    if (is_last_page) {
                        contentlistView.setFootTips();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public InfoStramFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = this.getActivity().getApplicationContext();
        CacheSP = Utils.getCacheSP(context);

        userinfo = Utils.getUserinfoFromSP(context);
        imginflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.fragment_info, container, false);
        initView(rootView);
        initcache();
        // Paging is reset before the first request because the fragment instance, and with it
        // these fields, can outlive its view.
        page = 1;
        is_last_page = false;
        document_id = "0";
        loadInfoList();
        return rootView;
    }

    /**
     * Fills the list with the cached response, which is only ever a page-1 response, as written in
     * loadInfoList. Unlike infojsonMsgParse, it does not touch the paging state.
     */
    public void initcache() {
        if (CacheSP != null) {
            String list_json = CacheSP.getString("InfoStramList_Json", null);
            Log.d("AACache", "list_json: " + list_json);

            if (!TextUtils.isEmpty(list_json)) {
                JSONObject jobject = JSONObject.parseObject(list_json);

                int code = jobject.getIntValue("code");
                String data = jobject.getString("data");


                if (code == 10000) {
                    List<InfoEntity> info_list1 = JSON.parseArray(data, InfoEntity.class);

                    info_list.clear();

                    // The cached page replaces whatever the list held; a null parse leaves it
                    // empty.
                    if (info_list1 != null) {
                        info_list.addAll(info_list1);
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

    /*
     * 初始化页面
     */
    private void initView(View rootView) {


        this.contentlistView = (CommonListView) rootView.findViewById(R.id.info_listview);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        infoadapter = new InfoListAdapter2(this.context, info_list);
        contentlistView.setAdapter(infoadapter);


        contentlistView.setOnRefreshListener(new CommonListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging is reset here on the main thread and again in loadData case 0, and the
                // list is emptied at once before the reload.
                page = 1;
                is_last_page = false;
                document_id = "0";
                info_list.clear();
                infoadapter.notifyDataSetChanged();
                loadData(0);
            }
        });

        contentlistView.setOnLoadListener(new CommonListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the value in page, which the previous parse already advanced past the
                // page it appended.
                loadData(1);
            }
        });


        contentlistView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (info_list.size() > 0) {

                            int mposition = position - 1;
                            Log.d("ZZZ", "mposition: " + mposition);

                            if (mposition >= 0 && mposition < info_list.size()) {


                                InfoEntity entity = info_list.get(mposition);

                                String type = entity.type;
                                String form_id = entity.form_id;
                                // Documents send the document_id under "type" to the "docs"
                                // analytics event, then open the detail page with the whole
                                // entity.
                                if (type != null && type.equals("document")) {
                                    HashMap<String, String> type_map = new HashMap<String, String>();
                                    type_map.put("type", info_list.get(mposition).document_id);
                                    type_map.put("quantity", "2");

                                    MobclickAgent.onEvent(getActivity(), "docs", type_map);


                                    Intent intent = new Intent();
                                    intent.setClass(context, PageInfoActivity.class);

                                    Bundle mBundle = new Bundle();
                                    // The cast makes a ClassCastException likely at runtime if
                                    // InfoEntity is not Serializable.
                                    mBundle.putSerializable("CurrentEntity", (Serializable) info_list.get(mposition));
                                    intent.putExtras(mBundle);
                                    startActivity(intent);

                                }


                                // Concatenating with "" turns a null advert_title into the text
                                // "null" instead of passing null.
                                if (type != null && type.equals("advert")) {
                                    Intent intent = new Intent(getActivity(), CollegeWebActivity.class);
                                    intent.putExtra("Text", "" + entity.advert_title);
                                    intent.putExtra("wurl", entity.advert_url);
                                    startActivity(intent);
                                }

                            }

                        }

                    }

                });

    }


    /**
     * 加载数据
     *
     * @param type 1：加载更多
     */
    public void loadData(final int type) {

        new Thread() {
            public void run() {

                // Case 0 resets paging to the first page before requesting; case 1 asks for the
                // current page.
                switch (type) {
                    case 0:
                        page = 1;
                        is_last_page = false;
                        document_id = "0";
                        loadInfoList();
                        break;
                    case 1:
                        loadInfoList();
                        break;
                    default:
                        break;
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The one-second sleep does not wait for the enqueued request, so the indicator
                // can stop before the data arrives.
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
     * After the network check and the duplicate-page check, it posts the encoded page and cursor
     * asynchronously; the callback clears loading_page, caches a page-1 response, and parses it.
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
        // Recorded before the request is enqueued. For example, while page 2 is pending, a second
        // load-more for page 2 returns here; once the response arrives loading_page is 0 and page
        // is 3.
        loading_page = page;

        FormBody postbody = null;
        try {
            postbody = new FormBody.Builder()
                    .add("page", Des3.encode("" + page))
                    .add("document_id", Des3.encode(document_id))
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }


        StringParser msgparser = new StringParser();
        Request request = new Request.Builder()
                .url(NetConstant.SERVER_HOST_LISTS2)
                .post(postbody)
                .build();

        OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new com.mivitec.http.Callback<String>(msgparser) {
            @Override
            public void onResponse(String response) {
                Log.d("HttpLog", response);
                // Cleared before parsing so the next page can be requested right away.
                loading_page = 0;

                // page still holds the page that was requested here, because it only advances
                // inside infojsonMsgParse, which runs afterwards.
                if (page == 1) {
                    SharedPreferences.Editor editor = CacheSP.edit();
                    editor.putString("InfoStramList_Json", response);
                    editor.commit();
                }

                infojsonMsgParse(response);
            }

            @Override
            public void onFailure(IOException e) {
                // Cleared on failure as well, or the same page could never be requested again.
                loading_page = 0;
                super.onFailure(e);
            }
        });

    }


    @SuppressLint("InlinedApi")
    public void infojsonMsgParse(String jsonmsg) {

        // Appends one page to info_list and then advances the cursor and page from the response.
        // Only a code of 10000 changes any state.
        JSONObject jobject = JSONObject.parseObject(jsonmsg);

        if (jobject == null) {
            return;
        }

        int code = jobject.getIntValue("code");
        String data = jobject.getString("data");

        if (code == 10000) {
            List<InfoEntity> info_list1 = JSON.parseArray(data, InfoEntity.class);

            // After the last page, a repeated request for it is not appended again, which keeps
            // entries from being duplicated.
            if (!is_last_page) {
                // Page 1 replaces the list, which drops the rows restored from the cache.
                if (page == 1) {
                    info_list.clear();
                }
                if (info_list1 != null) {
                    info_list.addAll(info_list1);
                }
                infoadapter.notifyDataSetChanged();
            }

            // Updated even when the page was not appended, so the next request carries the latest
            // cursor.
            document_id = jobject.getString("document_id");

            is_last_page = jobject.getBoolean("is_last_page");

            // For example, if page 1 answers with is_last_page false, page becomes 2; if page 2
            // then answers true, page stays 2.
            if (!is_last_page) {
                page++;
            }

        }
    }


}

/*
 * Searches meetings by keyword and lists the results. The keyword, the stored user uid and an
 * empty token are each Des3-encoded into a POST form sent to the meeting search endpoint.
 * infojsonMsgParse reads the JSON reply and, on code 10000, replaces info_list, which
 * MeetingListAdapter displays. A search starts from the search icon or the keyboard's search or
 * Enter action. Tapping a result opens MeetingPageActivity with that MeetingEntity under
 * "CurrentEntity".
 */
package com.mivitec.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.adapter.MeetingListAdapter;
import com.mivitec.beans.MeetingEntity;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.http.Callback;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

public class MeetingSearchActivity extends Activity {

    private Button cancle_btn;
    private ImageView search_btn;
    private EditText search_et;

    private Context context;
    private ListView contentlistView;
    private UserInfo userinfo;

    /**
     * Shared with the adapter; each successful search refills this same list in place, so the
     * adapter never needs a new one.
     */
    private List<MeetingEntity> info_list = new ArrayList<MeetingEntity>();
    public MeetingListAdapter infoadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context serves the user lookup, the adapter and the result intents.
        context = getApplicationContext();
        userinfo = Utils.getUserinfoFromSP(context);
        setContentView(R.layout.act_meetingsearch);
        info_list.clear();
        initView();
    }

    public void initView() {
        search_btn = (ImageView) findViewById(R.id.search_btn);

        cancle_btn = (Button) findViewById(R.id.cancle_btn);

        search_et = (EditText) findViewById(R.id.search_et);

        contentlistView = (ListView) findViewById(R.id.result_listview);
        infoadapter = new MeetingListAdapter(context, info_list);
        contentlistView.setAdapter(infoadapter);
        contentlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps while the list is empty; position indexes info_list directly.
                if (info_list.size() > 0) {
                    Log.d("ZZZ", "mposition: " + position);
                    Intent intent = new Intent();
                    intent.setClass(context, MeetingPageActivity.class);
                    Bundle mbundle = new Bundle();
                    mbundle.putSerializable("CurrentEntity", info_list.get(position));
                    intent.putExtras(mbundle);
                    startActivity(intent);
                }
            }
        });


        search_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A whitespace-only entry passes this check, because the keyword is trimmed only
                // later, when the request is built.
                if (!TextUtils.isEmpty(search_et.getText().toString())) {
                    searchMeetingList();
                } else {
                    Toast.makeText(MeetingSearchActivity.this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancle_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the keyboard's search action or an Enter key event runs the search and
                // consumes the event; event is null for plain IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (!TextUtils.isEmpty(search_et.getText().toString())) {
                        searchMeetingList();
                    } else {
                        Toast.makeText(MeetingSearchActivity.this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // Any other editor action hides the keyboard and leaves the event to default
                // handling.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search_et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });


    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }
    };


    public void searchMeetingList() {
        // Without a network, shows a toast and sends nothing.
        if (!CLNetCheckUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
            return;
        }
        FormBody body = null;
        try {
            // Each form value is Des3-encoded; if any encoding throws, the error is printed and no
            // request is sent.
            body = new FormBody.Builder().add("uid", Des3.encode(userinfo.uid)).add("token", Des3.encode(""))
                    .add("keyword", Des3.encode(search_et.getText().toString().trim())).build();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        StringParser parser = new StringParser();
        // Posts to the fixed search endpoint; the Callback with a StringParser delivers the body
        // as a string to infojsonMsgParse.
        Request request = new Request.Builder().url(NetConstant.SERVER_HOST_MEETINGSEARCH).post(body).build();
        OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new Callback<String>(parser) {

            @Override
            public void onResponse(String response) {
                Log.d("HttpLog", response);
                infojsonMsgParse(response);
            }
        });
    }


    @SuppressLint("InlinedApi")
    public void infojsonMsgParse(String response) {
        // A null parse result ends handling without any message.
        JSONObject jsondata = JSONObject.parseObject(response);
        if (jsondata == null) {
            return;
        }

        // getIntValue yields 0 for a missing code, which falls into the error branch.
        int code = jsondata.getIntValue("code");
        String msg = jsondata.getString("msg");
        String actentity_data = jsondata.getString("data");
        // 10000 marks success; any other code shows the server's msg as a toast.
        if (code == 10000) {
            List<MeetingEntity> actentities = JSON.parseArray(actentity_data, MeetingEntity.class);
            // A null data array leaves the current results untouched.
            if (actentities != null) {
                // An empty result clears the list and tells the user that nothing matched.
                if (actentities.size() == 0) {
                    Toast.makeText(this, "未搜索到相关会议", Toast.LENGTH_SHORT).show();
                    info_list.clear();
                    infoadapter.notifyDataSetChanged();
                } else {
                    // Clearing before adding keeps results from two searches from mixing.
                    info_list.clear();
                    info_list.addAll(actentities);
                    infoadapter.notifyDataSetChanged();
                }
            }
        } else {
            Toast.makeText(this, msg + "", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the start of this screen's visit to Umeng analytics; onPause reports its end.
        MobclickAgent.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}

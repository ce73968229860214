/*
 * Loads the meetings the user signed up for from the server, one page at a time, into a list
 * inside a pull-to-refresh view. onCreateView and a pull-down both set page back to 1 and clear
 * is_last_page before calling loadSignupList; a pull-up calls it with the current page. Each reply
 * reaches the main thread through Callback, ends both refresh indicators, replaces the list for
 * page 1 or appends for later pages, and moves page on only while the server reports more pages.
 * Tapping a row passes the MeetingEntity at that position to MeetingPageActivity.
 */
package com.mivitec.fragment;

import android.content.Intent;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Page 0 of MyActiviteActivity: the meetings the user signed up for, paged, with pull-down refresh
 * and pull-up paging, as CollectedFragment does for the collected ones. A row opens MeetingPageActivity.
 */
public class SignupListFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private PullToRefreshView pulltorefreshview;
    private MeetingListAdapter infoadapter;
    private UserInfo userinfo;
    /**
     * The adapter is built on this same list, so replies change it in place and then notify the
     * adapter.
     */
    private List<MeetingEntity> info_list = new ArrayList<MeetingEntity>();
    /**
     * The next page to request, starting at 1. It is raised only after a successful reply that is
     * not the last page, so a failed request asks for the same page again.
     */
    private int page = 1;
    /**
     * Set from each successful reply. Once it is true, later pull-ups fetch the same page again
     * but add nothing.
     */
    private Boolean is_last_page = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        userinfo = Utils.getUserinfoFromSP(getActivity());
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        pulltorefreshview = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
        ListView contentlistView = (ListView) view.findViewById(R.id.info_listview);
        // The field keeps its rows if the view is recreated. Clearing it here shows an empty list
        // until the page-1 reply arrives.
        info_list.clear();
        infoadapter = new MeetingListAdapter(getActivity(), info_list);
        contentlistView.setAdapter(infoadapter);
        pulltorefreshview.setOnHeaderRefreshListener(this);
        pulltorefreshview.setOnFooterRefreshListener(this);
        contentlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MeetingPageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("CurrentEntity", info_list.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        page = 1;
        is_last_page = false;
        loadSignupList();
        return view;
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadSignupList();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        page = 1;
        is_last_page = false;
        loadSignupList();
    }

    //报名的活动列表
    public void loadSignupList() {
        // No reply will come to close the indicators, so they are closed here before returning.
        if (!CLNetCheckUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
            pulltorefreshview.onHeaderRefreshComplete();
            pulltorefreshview.onFooterRefreshComplete();
            return;
        }
        FormBody formBody = null;
        try {
            formBody = new FormBody.Builder()
                    .add("uid", Des3.encode(userinfo.uid))
                    .add("token", Des3.encode(""))
                    .add("page", Des3.encode(page + ""))
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copied so the reply decides between clearing and appending by the page it asked for, not
        // by whatever page holds when the reply returns.
        final int requested = page;
        Request request = new Request.Builder().url(NetConstant.SERVER_HOST_USERREGS).post(formBody).build();
        OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new com.mivitec.http.Callback<String>(new StringParser()) {
            @Override
            public void onResponse(String t) {
                Log.d("HttpLog", t);
                // This runs before parsing, so the spinners stop even for an error reply or one
                // that does not parse.
                pulltorefreshview.onHeaderRefreshComplete();
                pulltorefreshview.onFooterRefreshComplete();
                JSONObject object = JSONObject.parseObject(t);
                // getActivity() is null once the fragment is detached, and the reply is dropped
                // then.
                if (object == null || getActivity() == null) {
                    return;
                }
                // Only code 10000 takes the data path. Any other code shows the reply's msg.
                if (object.getIntValue("code") == 10000) {
                    if (requested == 1) {
                        info_list.clear();
                    }
                    List<MeetingEntity> list = JSON.parseArray(object.getString("data"), MeetingEntity.class);
                    // is_last_page still holds the previous reply's value here, so the page that
                    // reports itself last is still added and only later requests are ignored.
                    // Example: with two pages, page 2 is appended, is_last_page becomes true and
                    // page stays 2; another pull-up fetches page 2 again without adding it twice.
                    if (!is_last_page && list != null) {
                        info_list.addAll(list);
                    }
                    infoadapter.notifyDataSetChanged();
                    is_last_page = object.getBoolean("is_last_page");
                    if (!is_last_page) {
                        page++;
                    }
                } else {
                    Toast.makeText(getActivity(), "" + object.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

/*
 * Shows the current user's comments in a CommonListView. They are fetched page by page from a
 * server endpoint with a form whose fields are each encoded by Des3. Creating the view and pulling
 * to refresh both restart at page 1, and load-more requests the current page. Each response first
 * completes the list's refresh and load-more states. On success it replaces the rows for page 1 or
 * appends them otherwise, then either advances the page or marks the footer all loaded when the
 * server flags the last page.
 */
package com.mivitec.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivitec.R;
import com.mivitec.beans.CommentEntity;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.customview.CommonListView;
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

/**
 * Page 1 of MyArticleActivity: the comments the user wrote on articles, paged, newest first.
 */
public class ArticleCommentFragment extends Fragment {

    private CommonListView contentlistView;
    private CommentAdapter adapter;
    /**
     * Backing list for the adapter. A field so it outlives the view; it is cleared when a new view
     * is built.
     */
    private List<CommentEntity> comment_list = new ArrayList<CommentEntity>();
    private UserInfo userinfo;
    /**
     * page is the next page to request, and is_last_page holds the flag from the latest response.
     */
    private int page = 1;
    private Boolean is_last_page = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        userinfo = Utils.getUserinfoFromSP(getActivity());
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        contentlistView = (CommonListView) view.findViewById(R.id.info_listview);
        comment_list.clear();
        adapter = new CommentAdapter();
        contentlistView.setAdapter(adapter);
        contentlistView.setOnRefreshListener(new CommonListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging, so the next response replaces the rows.
                page = 1;
                is_last_page = false;
                loadComments();
            }
        });
        contentlistView.setOnLoadListener(new CommonListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadComments();
            }
        });
        page = 1;
        is_last_page = false;
        loadComments();
        return view;
    }

    public void loadComments() {
        // Without a network both list states are completed at once, so the header and footer do
        // not stay busy.
        if (!CLNetCheckUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT).show();
            contentlistView.onRefreshComplete(Utils.getRefushTime());
            contentlistView.onLoadMoreComplete();
            return;
        }
        FormBody formbody = null;
        try {
            formbody = new FormBody.Builder()
                    .add("uid", Des3.encode(userinfo.uid))
                    .add("token", Des3.encode(""))
                    .add("page", Des3.encode("" + page))
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The requested page is captured at send time, because page may change before the response
        // comes back; it decides whether to clear the list.
        final int requested = page;
        Request request = new Request.Builder().url(NetConstant.SERVER_HOST_DOCUMENTCOMMENTS).post(formbody).build();
        OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new Callback<String>(new StringParser()) {
            @Override
            public void onResponse(String response) {
                Log.d("HttpLog", response);
                // Completion happens before parsing, so the list is released even for error codes
                // or unparsable text.
                contentlistView.onRefreshComplete(Utils.getRefushTime());
                contentlistView.onLoadMoreComplete();
                JSONObject jsonObject = JSONObject.parseObject(response);
                // A null activity means the fragment is detached, so nothing is updated.
                if (jsonObject == null || getActivity() == null) {
                    return;
                }
                // Only code 10000 updates the list; any other code shows the server's msg text.
                if (jsonObject.getIntValue("code") == 10000) {
                    if (requested == 1) {
                        comment_list.clear();
                    }
                    List<CommentEntity> list = JSON.parseArray(jsonObject.getString("data"), CommentEntity.class);
                    // A page arriving after the last page was already flagged is not appended.
                    if (!is_last_page && list != null) {
                        comment_list.addAll(list);
                    }
                    adapter.notifyDataSetChanged();
                    is_last_page = jsonObject.getBoolean("is_last_page");
                    // A last page puts the footer into its all-loaded state, which stops further
                    // loads. Otherwise the page advances: after page 1 the next load asks for page
                    // 2.
                    if (is_last_page) {
                        contentlistView.setFootTips();
                    } else {
                        page++;
                    }
                } else {
                    Toast.makeText(getActivity(), "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** A row: the comment and when it was written (dateline is in epoch seconds). */
    private class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return comment_list.size();
        }

        @Override
        public Object getItem(int position) {
            return comment_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item, parent, false);
            }
            // The position is already the data index, because ListView offsets it for the header
            // row.
            CommentEntity comment = comment_list.get(position);
            ((TextView) convertView.findViewById(R.id.content_tv)).setText("" + comment.content);
            ((TextView) convertView.findViewById(R.id.time_tv)).setText(Utils.getFormatTime(Long.parseLong(comment.dateline)));
            return convertView;
        }
    }
}

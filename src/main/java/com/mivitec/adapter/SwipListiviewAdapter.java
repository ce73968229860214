/*
 * Binds MessageBean entries to swipeable rows built from msg_item, each made of a content area and
 * a trailing button area. getView reuses or inflates a row, stretches the content to full width
 * and gives the button the width passed to the constructor. It then shows the entry's time and an
 * HTML-formatted notice that names the article title. Tapping the content opens
 * CommentListActivity for the entry's document_id. Tapping the button is passed, with the row's
 * position, to the single listener registered through setOnRightItemClickListener.
 */
package com.mivitec.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivitec.R;
import com.mivitec.activities.CommentListActivity;
import com.mivitec.app.Application;
import com.mivitec.beans.MessageBean;
import com.mivitec.beans.PageInfoEntity;

import java.util.List;

public class SwipListiviewAdapter extends BaseAdapter {
    private List<MessageBean> datalist;
    public Context context;
    private LayoutInflater mInflater;
    /**
     * Width in pixels for the trailing button, applied to every row on each bind.
     */
    private int mRightWidth = 0;

    /**
     * Null until a listener is set; button taps are ignored while it is null.
     */
    private onRightItemClickListener mListener = null;

    public SwipListiviewAdapter(Context context,
                                List<MessageBean> datalist, int rightWidth) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.datalist = datalist;
        mRightWidth = rightWidth;
    }

    @Override
    public int getCount() {
        return this.datalist.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        ViewHolder holder = null;
        View paymmentView = null;
        if (convertView == null) {
            holder = new ViewHolder();
            paymmentView = mInflater.inflate(R.layout.msg_item, group,
                    false);
            holder.item_left = (RelativeLayout) paymmentView
                    .findViewById(R.id.item_left);
            holder.item_right = (RelativeLayout) paymmentView
                    .findViewById(R.id.item_right);
            holder.item_right_txt = (TextView) paymmentView
                    .findViewById(R.id.item_right_txt);
            holder.time_tv = (TextView) paymmentView
                    .findViewById(R.id.time_tv);
            holder.content_tv = (TextView) paymmentView
                    .findViewById(R.id.content_tv);

            paymmentView.setTag(holder);
        } else {
            paymmentView = convertView;
            holder = (ViewHolder) paymmentView.getTag();
            // Texts are cleared before rebinding, so a reused row shows nothing from its previous
            // entry.
            holder.content_tv.setText("");
            holder.time_tv.setText("");
        }
        // 内容布局占满整行，尾部按钮使用给定宽度
        LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.item_left.setLayoutParams(Params);
        LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.item_right.setLayoutParams(rParams);

        final MessageBean msge = datalist.get(position);
        holder.time_tv.setText("" + msge.dateline);
        // The title is HTML-escaped before it goes inside the bold blue font tag, so characters
        // such as < or & in a title appear as text rather than being read as markup by
        // Html.fromHtml.
        String text = "有人在文章"+"<font color='"+"#3179FF"+"'><b>"+TextUtils.htmlEncode(String.valueOf(msge.title))+"</b></font>"+"回复了你";
        holder.content_tv.setText(Html.fromHtml(text));

        // Listeners are replaced on every bind, so a recycled row acts on the entry it now shows
        // rather than the one it was created for.
        holder.item_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Entries without a document_id ignore the tap; otherwise a PageInfoEntity
                // carrying only that id is sent as the "pageinfo" extra.
                if (!TextUtils.isEmpty(msge.document_id)) {
                    PageInfoEntity pageInfoEntity = new PageInfoEntity();
                    pageInfoEntity.document_id = msge.document_id;
                    Intent intent1 = new Intent(Application.context, CommentListActivity.class);
                    intent1.putExtra("pageinfo", pageInfoEntity);
                    // This flag lets the start succeed when the adapter's context is not an
                    // Activity.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                }
            }
        });

        holder.item_right
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            // The listener receives the tapped button view and the row position,
                            // which it can use to index the same list.
                            mListener.onRightItemClick(v, position);
                        }
                    }
                });

        return paymmentView;
    }

    public final class ViewHolder {
        RelativeLayout item_left;
        RelativeLayout item_right;
        TextView item_right_txt;
        RelativeLayout itemlay;
        TextView time_tv;
        TextView content_tv;
    }

    /**
     * 设置尾部按钮的监听器
     */
    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        // A later call replaces the earlier listener; passing null turns button taps off.
        mListener = listener;
    }

    /**
     * 尾部按钮的接口
     */
    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }
}

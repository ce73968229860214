/*
 * Binds MessageBean entries to swipeable rows built from sysmsg_item. Each row has a content area
 * sized to the full row and a trailing button area sized to the width passed to the constructor.
 * Each bind shows the entry's message and time as plain text. Tapping the button passes the view
 * and row position to the single listener set through setOnRightItemClickListener, if one is set;
 * tapping the content has no action.
 */
package com.mivitec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivitec.R;
import com.mivitec.beans.MessageBean;

import java.util.List;

public class SysSwpMsgAdapter extends BaseAdapter {
    private List<MessageBean> datalist;
    public Context context;
    private LayoutInflater mInflater;
    /**
     * Pixel width of the trailing button, reapplied on every bind.
     */
    private int mRightWidth = 0;

    private onRightItemClickListener mListener = null;

    public SysSwpMsgAdapter(Context context,
                                List<MessageBean> datalist, int rightWidth) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        // The list is held by reference, so getCount and getView see later changes the caller
        // makes to it.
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
    public View getView(final int position, View convertView, ViewGroup group) {
        ViewHolder holder = null;
        View paymmentView = null;
        if (convertView == null) {
            holder = new ViewHolder();
            paymmentView = mInflater.inflate(R.layout.sysmsg_item, group,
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
            // Reused rows are cleared first, so no text from the previous entry remains.
            holder.content_tv.setText("");
            holder.time_tv.setText("");
        }
        // 内容布局占满整行，尾部按钮使用给定宽度
        LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.item_left.setLayoutParams(Params);
        LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.item_right.setLayoutParams(rParams);

        MessageBean msge = datalist.get(position);
        // Concatenation with an empty string shows message and dateline as their text form.
        holder.content_tv.setText("" + msge.message);
        holder.time_tv.setText("" + msge.dateline);
        // The handler does nothing, but setting it makes the content area clickable.
        holder.item_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });

        holder.item_right
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            // position is declared final so the listener can capture it; because
                            // the listener is reset on each bind, a recycled row reports its
                            // current position.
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

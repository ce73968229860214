/*
 * Binds a list of MeetingEntity records to list rows built from the meeting_list_item layout, one
 * row per entry. getView either inflates a new row and caches its child views in a ViewHolder
 * stored as the row's tag, or takes a recycled row and resets it. It then fills the row from the
 * entry at that position: the cover image, title, date, place, price, an activity line and a
 * status badge. Picasso loads the cover asynchronously into the row's ImageView.
 */
package com.mivitec.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mivitec.R;
import com.mivitec.beans.MeetingEntity;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class MeetingListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Kept by reference, not copied, so getCount reads the caller's list as it is now; every bind
     * indexes it by position, so position must be below its current size.
     */
    private List<MeetingEntity> datalist;
    /**
     * Needed for Picasso, which is looked up from this context for every load and cancel.
     */
    private Context context;

    public MeetingListAdapter(Context context, List<MeetingEntity> datalist) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.datalist = datalist;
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
        View addressView = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing the parent with attachToRoot false lets the item's layout params resolve
            // against the list while leaving it to the list view to add the row.
            addressView = inflater.inflate(R.layout.meeting_list_item, group,
                    false);
            holder.con_bg = (LinearLayout) addressView
                    .findViewById(R.id.con_lay);
            holder.face = (ImageView) addressView
                    .findViewById(R.id.face_cover);
            holder.title = (TextView) addressView.findViewById(R.id.title);
            holder.time = (TextView) addressView.findViewById(R.id.time);
            holder.location = (TextView) addressView.findViewById(R.id.location);
            holder.price = (TextView) addressView.findViewById(R.id.price);
            holder.signedtv = (TextView) addressView.findViewById(R.id.signedtv);
            holder.endtv = (TextView) addressView.findViewById(R.id.endtv);
            holder.activetv = (TextView) addressView.findViewById(R.id.activetv);

            // The holder rides on the row as its tag, so a recycled row skips the findViewById
            // lookups.
            addressView.setTag(holder);
        } else {
            // For a recycled row, texts, background, badges and cover are reset, and a cover still
            // loading for the row it showed before is cancelled, so its values don't carry over.
            addressView = convertView;
            holder = (ViewHolder) addressView.getTag();
            holder.title.setText("");
            holder.time.setText("");
            holder.location.setText("");
            holder.price.setText("￥");
            holder.con_bg.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.activetv.setVisibility(View.GONE);
            holder.signedtv.setVisibility(View.GONE);
            holder.endtv.setVisibility(View.GONE);
            Picasso.with(context).cancelRequest(holder.face);
            holder.face.setImageResource(R.drawable.bg_img);
        }
        // Set on every bind so new and recycled rows crop the cover the same way.
        holder.face.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // With no URL nothing is loaded, and a recycled row keeps the bg_img cover set during
        // reset; otherwise Picasso shows bg_img while loading and if the load fails.
        if (!TextUtils.isEmpty(datalist.get(position).picture_url)) {
            Picasso.with(context).load(datalist.get(position).picture_url)
                    .placeholder(R.drawable.bg_img)
                    .error(R.drawable.bg_img)
                    .into(holder.face);
        }
        // Prefixing an empty string turns each field into its text form before it is shown; date
        // and place are handled the same way.
        holder.title.setText("" + datalist.get(position).title);
        holder.time.setText("" + datalist.get(position).date);
        holder.location.setText("" + datalist.get(position).place);
        // A price equal to "免费" is shown as it stands; any other value gets the "￥" prefix, so
        // "30" becomes "￥30".
        if (datalist.get(position).ticketprice != null &&
                datalist.get(position).ticketprice.equals("免费")) {
            holder.price.setText(datalist.get(position).ticketprice);
        } else {
            holder.price.setText("￥" + datalist.get(position).ticketprice);
        }
        // Only a non-empty redpacket shows the activity line, as "活动：" followed by the value; for
        // example, "X" gives "活动：X".
        if (!TextUtils.isEmpty(datalist.get(position).redpacket)) {
            holder.activetv.setVisibility(View.VISIBLE);
            holder.activetv.setText("活动：" + datalist.get(position).redpacket);
        } else {
            holder.activetv.setVisibility(View.GONE);
        }
        // The prompt picks the status badge, and these three literal checks are mutually
        // exclusive. "已结束" shows the end badge on a #f9f9f9 background, while "已报名" and "直播中" show
        // the signed badge carrying that same text on white.
        if (datalist.get(position).prompt != null && datalist.get(position).prompt.equals("已结束")) {
            holder.signedtv.setVisibility(View.GONE);
            holder.endtv.setVisibility(View.VISIBLE);
            holder.con_bg.setBackgroundColor(Color.parseColor("#f9f9f9"));
        }
        if (datalist.get(position).prompt != null && datalist.get(position).prompt.equals("已报名")) {
            holder.signedtv.setVisibility(View.VISIBLE);
            holder.signedtv.setText("已报名");
            holder.endtv.setVisibility(View.GONE);
            holder.con_bg.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        if (datalist.get(position).prompt != null && datalist.get(position).prompt.equals("直播中")) {
            holder.signedtv.setVisibility(View.VISIBLE);
            holder.signedtv.setText("直播中");
            holder.endtv.setVisibility(View.GONE);
            holder.con_bg.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        // An empty prompt hides both badges; any other prompt text matches no branch and leaves
        // the badges as the reuse reset left them.
        if (datalist.get(position).prompt != null && TextUtils.isEmpty(datalist.get(position).prompt)) {
            holder.signedtv.setVisibility(View.GONE);
            holder.endtv.setVisibility(View.GONE);
            holder.con_bg.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        // A null prompt only hides the signed badge; the end badge and background stay as they
        // were before this point.
        if (datalist.get(position).prompt == null) {
            holder.signedtv.setVisibility(View.GONE);
        }
        return addressView;
    }

    public final class ViewHolder {
        TextView title;
        TextView time;
        TextView location;
        LinearLayout con_bg;
        TextView price;
        TextView signedtv;
        TextView endtv;
        TextView activetv;
        ImageView face;
    }
}

/*
 * Supplies images to a gallery and makes it wrap around: with more than one entry it reports an
 * almost endless count and maps every position back onto the list. Each row holds one
 * center-cropped image loaded with Picasso, and rows are reused through a ViewHolder kept in the
 * tag.
 */
package com.mivitec.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.mivitec.R;
import com.mivitec.beans.InfoEntity;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {
    private static final String TAG = "GalleryAdapter";
    private List<InfoEntity> focuse_list = new ArrayList<InfoEntity>();
    private Context context;
    private LayoutInflater inflater;
    private ImageView imageView;

    public GalleryAdapter(Context context, List<InfoEntity> focuse_list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.focuse_list = focuse_list;
    }

    class ViewHolder {
        ImageView imgs;
    }

    @Override
    public int getCount() {
        // A single entry reports a count of one, so it does not wrap; any other size reports
        // Integer.MAX_VALUE, and getView folds those positions back onto the list.
        if (focuse_list.size() == 1) {
            return focuse_list.size();
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.grally_item, parent, false);
            holder.imgs = (ImageView) convertView.findViewById(R.id.gallery_image);
            // The scale type is set once when the row is created, so recycled rows already have
            // it.
            holder.imgs.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (null != focuse_list && focuse_list.size() > 0) {
            // Positions wrap by modulo: with three entries, position 7 shows entry 7 % 3 = 1.
            int pos = position % focuse_list.size();
            if (!TextUtils.isEmpty(focuse_list.get(pos).picture_url)) {
                // The same drawable is shown while the image loads and again if the load fails.
                Picasso.with(context).load(focuse_list.get(pos).picture_url)
                        .placeholder(R.drawable.bg_img).error(R.drawable.bg_img)
                        .into(holder.imgs);
            }
        }
        return convertView;
    }
}

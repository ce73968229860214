/*
 * Feeds meeting images to a gallery-style view that appears endless. getCount reports
 * Integer.MAX_VALUE, and getView maps each position back onto the short list with a modulo. Each
 * image loads through Picasso into a single cached ImageView.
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
import com.mivitec.beans.MeetingEntity;

import java.util.ArrayList;
import java.util.List;

public class MeetingGalleryAdapter extends BaseAdapter {
	private static final String TAG = "GalleryAdapter";
	private Context context;
	private LayoutInflater inflater;
	private List<MeetingEntity> focuse_list=new ArrayList<MeetingEntity>();
	public MeetingGalleryAdapter(Context context,List<MeetingEntity> focuse_list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.focuse_list=focuse_list;
	}

	@Override
	public int getCount() {
		// Reports a near-endless count so scrolling never reaches an end; the real entries are
		// reached by the modulo in getView.
		return Integer.MAX_VALUE; // 为了能够无限循环滚动
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Returns the raw position, so two positions that show the same image still get different
		// ids.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.grally_item, parent, false);
			holder.imgs= (ImageView) convertView.findViewById(R.id.gallery_image);
			holder.imgs.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(focuse_list!=null && focuse_list.size()>0){
			// With three entries, position 7 gives 7 % 3 = 1 and shows the second image. An empty
			// or null list skips binding entirely, which also avoids division by zero.
			int item=position % focuse_list.size();
			if(!TextUtils.isEmpty(focuse_list.get(item).picture_url))
			Picasso.with(context).load(focuse_list.get(item).picture_url).placeholder(R.drawable.bg_img).error(R.drawable.bg_img).into(holder.imgs);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imgs;
	}
	

}

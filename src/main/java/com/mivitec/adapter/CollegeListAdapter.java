/*
 * Shows college entries in a ListView, one row per entry with an image, a title and a group-name
 * line, and reuses rows through a ViewHolder stored in each row's tag.
 */
package com.mivitec.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mivitec.R;
import com.mivitec.beans.CollegeEntity;

import java.util.List;

public class CollegeListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<CollegeEntity> datalist;

	public CollegeListAdapter(Context context, List<CollegeEntity> datalist) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.datalist = datalist;
	}

	public final class ViewHolder {
		ImageView face;
		TextView title;
		TextView desc;
	}

	@Override
	public int getCount() {
		return datalist.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row looks up its three children once and keeps them in its tag, so recycled rows
		// skip the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.college_item, parent, false);
			holder.face = (ImageView) convertView.findViewById(R.id.mface);
			holder.title = (TextView) convertView.findViewById(R.id.mtitle);
			holder.desc = (TextView) convertView.findViewById(R.id.mdesc);
			convertView.setTag(holder);
		} else {
			// Recycled rows have their text cleared, their image set back to the default and a
			// load still pending for the entry they showed before cancelled.
			holder = (ViewHolder) convertView.getTag();
			holder.title.setText("");
			holder.desc.setText("");
			Picasso.with(context).cancelRequest(holder.face);
			holder.face.setImageResource(R.drawable.bg_img);
		}
		// Only entries with a picture string start a load; the rest keep the image the row already
		// shows, which on a recycled row is the default set just above.
		if (!TextUtils.isEmpty(datalist.get(position).picstr)) {
			Picasso.with(context).load(datalist.get(position).picstr)
					.placeholder(R.drawable.bg_img).error(R.drawable.bg_img)
					.into(holder.face);
		}
		// Prefixing with the empty string turns the field into text even when it is not a String.
		holder.title.setText(""+datalist.get(position).title);
		holder.desc.setText(""+datalist.get(position).gname);

		return convertView;

	}
}

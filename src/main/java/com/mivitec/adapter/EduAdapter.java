/*
 * Lists education records, one row each with the school, a summary, and a line that combines
 * degree, field and the enter-to-leave period. Times are stored as strings of seconds and shown as
 * year and month. The divider under each row is hidden on the last one. Rows are reused through a
 * ViewHolder kept in the tag.
 */
package com.mivitec.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivitec.R;
import com.mivitec.beans.Education;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EduAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Education> datalist;

	public EduAdapter(Context context, List<Education> datalist) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.datalist = datalist;
	}

	public final class ViewHolder {
		TextView jobname;
		TextView time_tv;
		TextView digst_tv;
		ImageView bottom_line;
		LinearLayout projectslay;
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.edu_item, parent, false);
			holder.jobname = (TextView) convertView.findViewById(R.id.jobname);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.digst_tv = (TextView) convertView.findViewById(R.id.digst_tv);
			holder.projectslay=(LinearLayout) convertView.findViewById(R.id.projectslay);
			holder.bottom_line=(ImageView) convertView.findViewById(R.id.bottom_line);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.jobname.setText("");
			holder.time_tv.setText("");
			holder.digst_tv.setText("");
		}


		// Visibility is set in both branches because rows are recycled; with five entries, only
		// position 4 hides its divider.
		if(position==datalist.size()-1){
			holder.bottom_line.setVisibility(View.GONE);
		}else holder.bottom_line.setVisibility(View.VISIBLE);
		holder.jobname.setText(""+datalist.get(position).school );
		holder.digst_tv.setText(""+datalist.get(position).digest );

		String time = "";
		SimpleDateFormat f = new SimpleDateFormat("yyyy年MM月");
		String startTime = "";
		String endTime = "";

		if (!TextUtils.isEmpty(datalist.get(position).entertime)) {
			// entertime is in seconds, so it is scaled to milliseconds for Date; an empty value
			// leaves the start part blank.
			Date d = new Date(Long.parseLong(datalist.get(position).entertime) * 1000);
			startTime += "" + f.format(d);
		}
		if (!TextUtils.isEmpty(datalist.get(position).leavetime)) {
			// The values "1" and "0" are not read as times and show a fixed label instead; any
			// other non-empty value is parsed as seconds.
			if (datalist.get(position).leavetime.equals("1")|| datalist.get(position).leavetime.equals("0")) {
				endTime = "至今";
			} else {
				Date d = new Date(Long.parseLong(datalist.get(position).leavetime) * 1000);
				endTime += "" + f.format(d);
			}
		}

		// The separators are always added, so with both times empty the line still ends in " - ".
		time = datalist.get(position).eduback+" , "+datalist.get(position).profession+" / "+startTime + " - " + endTime;
		holder.time_tv.setText(time);

		return convertView;

	}
}

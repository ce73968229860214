/*
 * Lists file attachments, each row showing the title and a line with the source name, the size in
 * megabytes and the day the file was attached.
 */
package com.mivitec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivitec.R;
import com.mivitec.beans.FileInfoEntity;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FilesListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<FileInfoEntity> datalist;

	public FilesListAdapter(Context context, List<FileInfoEntity> datalist) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.datalist = datalist;
	}

	public final class ViewHolder {
		TextView title;
		TextView flag;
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
	/**
	 * Shared by every getView call: the first format parses the stored minute-precision time and
	 * the second writes back only the day.
	 */
	private SimpleDateFormat datesdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private SimpleDateFormat datesdf2 = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.file_item, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.flag = (TextView) convertView.findViewById(R.id.flag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.title.setText("");
			holder.flag.setText("");
		}
		holder.title.setText(""+datalist.get(position).title);
		double d=1024*1024;
		// media_size is read as bytes and divided by 1,048,576, and "#.##" keeps at most two
		// decimals and drops trailing zeros, so 1,572,864 bytes shows as 1.5. A value that is not
		// numeric throws NumberFormatException.
		double dou=Double.valueOf(datalist.get(position).media_size)/d;
		DecimalFormat df = new DecimalFormat("#.##");
		String dd = df.format(dou);

		String daNew=null;
		try{
			// The stored date must match yyyy-MM-dd HH:mm; a ParseException is only printed, and
			// daNew keeps its starting value.
			Date date = datesdf.parse(datalist.get(position).attachment_date);
		 daNew = datesdf2.format(date);
		}catch ( ParseException e ) {
			e.printStackTrace();
		}
		holder.flag.setText(datalist.get(position).source_name+"  "+dd+"MB  "+daNew);
		return convertView;

	}
}

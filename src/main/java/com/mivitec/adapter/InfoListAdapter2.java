/*
 * Binds a list of info entries to rows of one shared item layout, choosing the visible section
 * from each entry's type and form_id. The layout holds three sections: a picture row, a
 * link-advert row with text only, and a picture advert row. getView inflates the layout once and
 * caches its views in a ViewHolder tag. On reuse it resets that row before binding. Pictures load
 * asynchronously through Picasso, and a pending load is cancelled when the view is recycled so a
 * late image cannot land on another entry.
 */
package com.mivitec.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mivitec.R;
import com.mivitec.beans.InfoEntity;

import java.util.List;

public class InfoListAdapter2 extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The list is stored by reference, not copied; getCount and getView read it on every call, so
	 * changes to it show on the next redraw.
	 */
	private List<InfoEntity> datalist;

	public InfoListAdapter2(Context context, List<InfoEntity> datalist) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.datalist = datalist;
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	/**
	 * Every row returns null here and 0 from getItemId, so a caller that needs the entity must
	 * index the list it passed in.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new view looks up all eleven child views once and keeps them in the tag, so a recycled
		// view skips the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.info_list_item, parent,
					false);
			holder.c_lay = (LinearLayout) convertView.findViewById(R.id.c_lay);
			holder.c_face = (ImageView) convertView.findViewById(R.id.c_face);
			holder.c_title = (TextView) convertView.findViewById(R.id.c_title);
			holder.c_flag = (TextView) convertView.findViewById(R.id.c_flag);

			holder.linkadv_lay = (LinearLayout) convertView
					.findViewById(R.id.linkadv_lay);
			holder.linkadv_title = (TextView) convertView
					.findViewById(R.id.linkadv_title);
			holder.linkadv_flag = (TextView) convertView
					.findViewById(R.id.linkadv_flag);

			holder.cadv_lay = (LinearLayout) convertView
					.findViewById(R.id.cadv_lay);
			holder.cadv_face = (ImageView) convertView
					.findViewById(R.id.cadv_face);
			holder.cadv_title = (TextView) convertView
					.findViewById(R.id.cadv_title);
			holder.cadv_flag = (TextView) convertView
					.findViewById(R.id.cadv_flag);

			convertView.setTag(holder);
		} else {
			// A recycled row starts with every layout GONE, every title empty and both images back
			// to the default (any load still pending cancelled), so a row whose type or form_id
			// matches no branch below stays blank.
			holder = (ViewHolder) convertView.getTag();
			holder.c_title.setText("");
			holder.linkadv_title.setText("");
			holder.cadv_title.setText("");
			holder.c_flag.setVisibility(View.GONE);
			holder.c_lay.setVisibility(View.GONE);
			holder.linkadv_lay.setVisibility(View.GONE);
			holder.cadv_lay.setVisibility(View.GONE);
			Picasso.with(context).cancelRequest(holder.c_face);
			holder.c_face.setImageResource(R.drawable.bg_img);
			Picasso.with(context).cancelRequest(holder.cadv_face);
			holder.cadv_face.setImageResource(R.drawable.bg_img);

		}

		InfoEntity entity = datalist.get(position);
		String type = entity.type;
		String form_id = entity.form_id;
		
		// Two independent if blocks are used rather than else-if; an entry whose type is null or
		// neither string matches no branch.
		if (type != null && type.equals("document")) {
			holder.c_lay.setVisibility(View.VISIBLE);
			holder.linkadv_lay.setVisibility(View.GONE);
			holder.cadv_lay.setVisibility(View.GONE);
			holder.c_face.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// With an empty URL no load is started; a recycled row was set back to the default
			// image above.
			if (!TextUtils.isEmpty(entity.picture_url)) {
				Picasso.with(context).load(entity.picture_url)
						.placeholder(R.drawable.bg_img)
						.error(R.drawable.bg_img).into(holder.c_face);
			}
			String content = entity.title;
			// Concatenating with "" turns a null title into the text "null" instead of throwing.
			content = "" + content;
			holder.c_title.setText(content);
		}

		// An advert only shows something when form_id is "1", "2" or "3"; each value picks one of
		// the three sections.
		if (type != null && type.equals("advert")) {

			if (form_id != null && form_id.equals("1")) {
				holder.c_lay.setVisibility(View.GONE);
				holder.linkadv_lay.setVisibility(View.GONE);
				holder.cadv_lay.setVisibility(View.VISIBLE);
				holder.cadv_face.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if (!TextUtils.isEmpty(entity.picture_url)) {
					Picasso.with(context).load(entity.picture_url)
							.placeholder(R.drawable.bg_img)
							.error(R.drawable.bg_img).into(holder.cadv_face);
				}
				String content = entity.advert_title;
				content = "" + content;
				holder.cadv_title.setText(content);
				// For adverts, entity.desc must be non-null and its bgcolor must be a string
				// Color.parseColor accepts, such as "#RRGGBB"; otherwise binding the row throws.
				holder.cadv_flag.setText(""+entity.desc.text);
				holder.cadv_flag.setBackgroundColor(Color.parseColor(entity.desc.bgcolor));
			}

			// Form 2 reuses the document section and additionally shows c_flag, the label that the
			// reset branch hides for recycled rows.
			if (form_id != null && form_id.equals("2")) {// 广告位

				holder.c_lay.setVisibility(View.VISIBLE);
				holder.linkadv_lay.setVisibility(View.GONE);
				holder.cadv_lay.setVisibility(View.GONE);
				holder.c_flag.setVisibility(View.VISIBLE);
				holder.c_face.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if (!TextUtils.isEmpty(entity.picture_url)) {
					Picasso.with(context).load(entity.picture_url)
							.placeholder(R.drawable.bg_img)
							.error(R.drawable.bg_img).into(holder.c_face);
				}
				String content = entity.advert_title;
				content = "" + content;
				holder.c_title.setText(content);

				holder.c_flag.setText("" + entity.desc.text);
				Log.d("NEWLOG", "bgcolor: "+entity.desc.bgcolor);
				holder.c_flag.setBackgroundColor(Color
						.parseColor(entity.desc.bgcolor));
			}
			
			
			// Form 3 uses the link-advert section, which has no image, so no Picasso load is
			// started.
			if (form_id != null && form_id.equals("3")) {
				holder.c_lay.setVisibility(View.GONE);
				holder.linkadv_lay.setVisibility(View.VISIBLE);
				holder.cadv_lay.setVisibility(View.GONE);
				holder.linkadv_title.setText(""+entity.advert_title);
				holder.linkadv_flag.setText(""+entity.desc.text);
				holder.linkadv_flag.setBackgroundColor(Color.parseColor(entity.desc.bgcolor));
			}

		}

		return convertView;
	}

	/**
	 * The fields fall into three groups, one per section, and only the fields of the chosen
	 * section are filled for a given row.
	 */
	public final class ViewHolder {

		LinearLayout c_lay;
		ImageView c_face;
		TextView c_title;
		TextView c_flag;

		LinearLayout linkadv_lay;
		TextView linkadv_title;
		TextView linkadv_flag;

		LinearLayout cadv_lay;
		ImageView cadv_face;
		TextView cadv_title;
		TextView cadv_flag;
	}

}

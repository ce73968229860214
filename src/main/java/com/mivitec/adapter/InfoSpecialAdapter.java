/*
 * Binds subscribed and recommended column entries to rows showing a round head image, title,
 * source name, an optional group header and an unread-count badge. getView inflates the row layout
 * once and caches its views in a ViewHolder tag. On reuse it hides the header and badge, clears
 * the title and cancels any pending image load. Each bind then shows only what the entry's flag
 * and update fields call for.
 */
package com.mivitec.adapter;

import android.content.Context;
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
import com.mivitec.beans.SpecialEntity;
import com.mivitec.customview.CircleImageView;

import java.util.List;

public class InfoSpecialAdapter extends  BaseAdapter  {
	private Context context;
	private LayoutInflater inflater;
	private List<SpecialEntity> datalist;
	public InfoSpecialAdapter(Context context, List<SpecialEntity> datalist) {
		this.context=context;
		this.inflater = LayoutInflater.from(context);
		this.datalist=datalist;
	}
	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.special_item, parent,false);
			holder.face=(CircleImageView)convertView.findViewById(R.id.face_cover);
			holder.title=(TextView)convertView.findViewById(R.id.title);
			holder.msgnum_tv=(TextView)convertView.findViewById(R.id.msgnum_tv);
			holder.t_title=(TextView)convertView.findViewById(R.id.t_title);
			holder.t_lay=(LinearLayout)convertView.findViewById(R.id.t_lay);
			holder.sourcename=(TextView)convertView.findViewById(R.id.sourcename);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Clear the header, badge and head image left by the previous row, so rows with no
			// flag, update value or head show none of them.
			holder.t_lay.setVisibility(View.GONE);
			holder.msgnum_tv.setVisibility(View.GONE);
			holder.title.setText("");
			Picasso.with(context).cancelRequest(holder.face);
			holder.face.setImageResource(R.drawable.bg_img);
		}
		
		// With an empty headimgurl no load starts, and a recycled row keeps the default image set
		// in the reset branch.
		holder.face.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if(!TextUtils.isEmpty(datalist.get(position).headimgurl)){
			Picasso.with(context)
					.load(datalist.get(position).headimgurl)
					.placeholder(R.drawable.bg_img).error(R.drawable.bg_img)
					.into(holder.face);
		}
		// A null source_name or title shows as the text "null" because of the "" concatenation.
		holder.sourcename.setText(""+datalist.get(position).source_name);//订阅的来源作者
		holder.title.setText(""+datalist.get(position).title);
		
		//标记类型
		Log.d("GGG", "flag: "+datalist.get(position).flag);
		// Only flag "0" or "1" shows the header, each with its own fixed label; any other value
		// leaves the header hidden.
		if(!TextUtils.isEmpty(datalist.get(position).flag)){
			if("0".equals(datalist.get(position).flag)){
				holder.t_lay.setVisibility(View.VISIBLE);
				holder.t_title.setText("我关注的");
			}
			if("1".equals(datalist.get(position).flag)){
				holder.t_lay.setVisibility(View.VISIBLE);
				holder.t_title.setText("推荐专栏");
			}
		}
		
		//显示更新小红点
		if(!TextUtils.isEmpty(datalist.get(position).update)){
			if("0".equals(datalist.get(position).update)){
				holder.msgnum_tv.setVisibility(View.GONE);
			}else{
				holder.msgnum_tv.setVisibility(View.VISIBLE);
				int num=Integer.valueOf(datalist.get(position).update);
				String n=""+num;
				// Counts above 99 are capped for display, so "150" shows "99+" and "7" shows "7".
				if(num>99){
					n="99+";
				}
				holder.msgnum_tv.setText(n);
			}
		}
		 
		return convertView;
	}
	
	/**
	 * Field names match the view ids they are looked up from, except face, which is found under
	 * face_cover.
	 */
	public final class ViewHolder {
		CircleImageView face;
		TextView title;
		TextView t_title;
		LinearLayout t_lay;
		TextView msgnum_tv;
		TextView sourcename;
		
	}
	
}

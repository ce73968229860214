/*
 * Binds work-history entries to rows showing company and position, a date range with city, a
 * digest, and a nested list of project views. getView binds the row fields and rebuilds the nested
 * project list through setProgectslay. Clicks do not act directly: the add button, the arrow area
 * and each project row post Messages to the Handler passed in, carrying the row position in arg2.
 * hasarrow, fixed at construction, decides whether arrows and the add-project area are shown.
 */
package com.mivitec.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivitec.R;
import com.mivitec.beans.Project;
import com.mivitec.beans.Work;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class JobsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Work> datalist;
	private Handler handler;
	/**
	 * Set once in the constructor. It controls the row arrow, the add-project area and each
	 * project's arrow.
	 */
	private boolean hasarrow=false;
	public JobsAdapter(Context context, Handler handler, List<Work> datalist,boolean hasarrow) {
		this.context=context;
		this.inflater = LayoutInflater.from(context);
		this.hasarrow=hasarrow;
		this.datalist=datalist;
		this.handler=handler;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.job_item, parent,false);
			holder.jobname=(TextView)convertView.findViewById(R.id.jobname);
			holder.time_tv=(TextView)convertView.findViewById(R.id.time_tv);
			holder.digst_tv=(TextView)convertView.findViewById(R.id.digst_tv);
			holder.projectslay=(LinearLayout)convertView.findViewById(R.id.projectslay);
			holder.addprogect_btn=(Button)convertView.findViewById(R.id.addprogect_btn);
			holder.addprogect_lay=(RelativeLayout)convertView.findViewById(R.id.addprogect_lay);
			holder.arrow_lay=(LinearLayout)convertView.findViewById(R.id.arrow_lay);
			holder.qijianlay=(LinearLayout)convertView.findViewById(R.id.qijianlay);
			holder.arrow_img=(ImageView)convertView.findViewById(R.id.arrow_img);
			holder.bottom_line=(ImageView)convertView.findViewById(R.id.bottom_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Only the three text fields are cleared on reuse; every other view's visibility is
			// set again below for each row.
			holder.jobname.setText("");
			holder.time_tv.setText("");
			holder.digst_tv.setText("");
		}     
		if(hasarrow){
			holder.arrow_img.setVisibility(View.VISIBLE);
			holder.addprogect_lay.setVisibility(View.VISIBLE);
		}else{
			holder.arrow_img.setVisibility(View.GONE);
			holder.addprogect_lay.setVisibility(View.GONE);
		}
		
		// The divider under the row is hidden only for the last entry in the list.
		if(position==datalist.size()-1){
			holder.bottom_line.setVisibility(View.GONE);
		}else{
			holder.bottom_line.setVisibility(View.VISIBLE);	
		}
		
		
		holder.jobname.setText(""+datalist.get(position).company+" "+datalist.get(position).position);
		holder.digst_tv.setText(""+datalist.get(position).digest);
		
		String times="";
		String timef="";
		if(!TextUtils.isEmpty(datalist.get(position).intime)){
			// Times are stored as Unix seconds in a string and multiplied by 1000 for Date, which
			// takes milliseconds; non-numeric text makes Long.parseLong throw. The year-month
			// pattern is formatted in the device's default time zone.
			Date itimeDate = new Date(Long.parseLong(datalist.get(position).intime)*1000);
			String itime=new SimpleDateFormat("yyyy年MM月").format(itimeDate);
			times=""+itime;
		}
		
		if(!TextUtils.isEmpty(datalist.get(position).outtime)){
			// An outtime of "1" or "0" is not a date; it selects the fixed open-ended end label
			// instead.
			if(datalist.get(position).outtime.equals("1")||datalist.get(position).outtime.equals("0")){
				timef="至今";
			}else{
				Date otimeDate = new Date(Long.parseLong(datalist.get(position).outtime)*1000);
				String otime=new SimpleDateFormat("yyyy年MM月").format(otimeDate);
				timef=""+otime;
			}
		}
		
		// With both times empty the text still begins " - ", followed by a space and the city; a
		// null city shows as "null".
		holder.time_tv.setText(times+" - "+timef+" "+datalist.get(position).city);
		
		// The nested list is rebuilt only when projects is non-null; qijianlay, which holds it, is
		// shown only when there is at least one project.
		if(datalist.get(position).projects!=null){
			setProgectslay(position,datalist.get(position).projects,holder);
		}
		
		
		if(datalist.get(position).projects!=null && datalist.get(position).projects.size()>=1){
			holder.qijianlay.setVisibility(View.VISIBLE);
		}else{
			holder.qijianlay.setVisibility(View.GONE);
		}
		
		// Posts what=110 with a new Project that has only workid and a company-position label set.
		// The project rows below post the same code with a full Project, so the receiver gets both
		// kinds of object under one code.
		holder.addprogect_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Project project=new Project();
				project.workid=datalist.get(position).workid;

				project.works=""+datalist.get(position).company+" "+datalist.get(position).position;
				
				Message message = new Message();
				message.what = 110;
				message.arg2 = position;
				message.obj=project;
				handler.sendMessage(message);

				Log.d("MMM", "workid: "+project.workid);
				
			}
		});
		
		// Posts what=211 with only the position, and no object.
		holder.arrow_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = 211;
				message.arg2 = position;
				handler.sendMessage(message);	
			}
		});

		return convertView;
	}
	
	/**
	 * Clears the container and inflates one project_item per project, so calling it again for a
	 * recycled row does not duplicate views. Each view reads the same time fields and uses the
	 * same open-ended rule as the work row, but joins them with "-" and no city.
	 */
	public void setProgectslay(final int position,List<Project> plist,ViewHolder holder){
		holder.projectslay.removeAllViewsInLayout();
		for(int i=0;i<plist.size();i++){
			final Project project=plist.get(i);
			// Inflated with a null parent and then added to projectslay, so layout parameters come
			// from the container rather than the root of the item.
			View	tempview=LayoutInflater.from(context).inflate(R.layout.project_item, null);
			TextView pname=(TextView)tempview.findViewById(R.id.pname);
			TextView time_tv=(TextView)tempview.findViewById(R.id.time_tv);
			LinearLayout project_lay=(LinearLayout)tempview.findViewById(R.id.project_lay);
			ImageView parrow_img=(ImageView)tempview.findViewById(R.id.parrow_img); 
			ImageView feniv=(ImageView)tempview.findViewById(R.id.feniv);
			// Each view is freshly inflated, so only the last project's separator ends up hidden
			// and the others keep their default state.
			if(i==plist.size()-1){
				feniv.setVisibility(View.INVISIBLE);
			}
			if(hasarrow){
				parrow_img.setVisibility(View.VISIBLE);
			}else{
				parrow_img.setVisibility(View.GONE);
			}
			pname.setText(""+project.title);
			String times="";
			String timef="";
			if(!TextUtils.isEmpty(project.begintime)){
				Date itimeDate = new Date(Long.parseLong(project.begintime)*1000);
				String itime=new SimpleDateFormat("yyyy年MM月").format(itimeDate);
				times=""+itime;
			}
			
			if(!TextUtils.isEmpty(project.endtime)){
				if(project.endtime.equals("1") || project.endtime.equals("0")){
					timef="至今";
				}else{
					Date otimeDate = new Date(Long.parseLong(project.endtime)*1000);
					String otime=new SimpleDateFormat("yyyy年MM月").format(otimeDate);
					timef=""+otime;
				}
			}
			time_tv.setText(times+"-"+timef);
			// The click sends the existing Project with what=110 and the parent row's position,
			// and is skipped when no Handler was given.
			project_lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(handler!=null){
						Message message = new Message();
						message.what = 110;
						message.arg2 = position;
						message.obj=project;
						handler.sendMessage(message);	
					}	
				}
			});
			holder.projectslay.addView(tempview);
		}

	}
	
	/**
	 * A projectslay cached here is refilled by setProgectslay on each bind that has a project
	 * list.
	 */
	public final class ViewHolder {
		TextView jobname; 
		TextView time_tv; 
		TextView digst_tv; 
		LinearLayout projectslay;
		Button addprogect_btn;
		RelativeLayout addprogect_lay;
		LinearLayout arrow_lay;
		LinearLayout qijianlay; 
		ImageView arrow_img;
		ImageView bottom_line;
	}

}

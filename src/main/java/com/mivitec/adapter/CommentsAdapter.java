/*
 * Binds comment entries to list rows showing an avatar, a name, a time, the text and, when there
 * is one, a quoted parent comment. Taps are passed outward: the reply button posts a message to
 * the handler the owner supplied, while the avatar and the name open a person card activity for
 * the commenter. Rows are reused through a ViewHolder kept in the tag and are reset before each
 * bind.
 */
package com.mivitec.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivitec.PicassoImageLoader.PicassoLoader;
import com.mivitec.R;
import com.mivitec.activities.PersonCardActivity;
import com.mivitec.beans.CommentEntity;
import com.mivitec.customview.CircleImageView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class CommentsAdapter extends BaseAdapter {
	private Context context;
	private Handler handler;
	private List<CommentEntity> comment_list;
	private LayoutInflater inflater;

	public CommentsAdapter(Context context, Handler handler,
			List<CommentEntity> comment_list) {
		this.context = context;
		this.comment_list = comment_list;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return comment_list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pinglun_item, null);
			holder.face1 = (CircleImageView) convertView.findViewById(R.id.face);
			holder.pingName1 = (TextView) convertView
					.findViewById(R.id.pingName);
			holder.pingTime1 = (TextView) convertView
					.findViewById(R.id.pingTime);
			holder.huifubtn1 = (TextView) convertView
					.findViewById(R.id.huifu_btn);
			holder.pingcontent1 = (TextView) convertView.findViewById(R.id.pingcontent);
			holder.parentcontent = (TextView) convertView.findViewById(R.id.parentcontent);
			convertView.setTag(holder);
		} else {
			// Reset every field of a recycled row, including the avatar (cancelling one still
			// loading for the previous comment) and the hidden parent quote. This keeps data from
			// the previous comment from showing when the new one lacks it.
			holder = (ViewHolder) convertView.getTag();
			holder.pingName1.setText("");
			holder.pingTime1.setText("");
			holder.pingcontent1.setText("");
			holder.parentcontent.setText("");
			Picasso.with(context).cancelRequest(holder.face1);
			holder.face1.setImageResource(R.drawable.default_user_head);
			holder.parentcontent.setVisibility(View.GONE);
		}
		// ce is final so the click listeners below act on this row's comment; they are set again
		// on every call, replacing those of the comment the row showed before.
		final CommentEntity ce = comment_list.get(position);
		if (!TextUtils.isEmpty(ce.headimgurl)) {
			// The URL is trimmed of surrounding whitespace before it goes to the avatar loader.
			PicassoLoader.createLoader(holder.face1, ce.headimgurl.trim()).avatar().attach();
		}

		// A null or empty user name shows a fixed anonymous label instead.
		if (!TextUtils.isEmpty(ce.username))
			holder.pingName1.setText("" + ce.username);
		else
			holder.pingName1.setText("匿名");
		// dateline is a string of seconds; parseLong throws NumberFormatException if it is empty
		// or not numeric.
		holder.pingTime1.setText(""
				+ getFormatTime(Long.parseLong(ce.dateline)));
		holder.pingcontent1.setText("" + ce.content);
		if (ce.parent!=null){
			holder.parentcontent.setVisibility(View.VISIBLE);
			// The nickname is made bold and colored through HTML tags and followed by two spaces
			// and the parent's text; Html.fromHtml turns the markup into styled text.
			String content = "<font color='#3179FF'><b>"+ce.parent.nickname+"</b></font>  "+ce.parent.content;
			
			holder.parentcontent.setText(Html.fromHtml(content));
		}

		holder.huifubtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 512: reply-to-comment message
				Message msg = handler.obtainMessage(512);
				// The handler's owner gets the whole comment in obj and its row position in arg2;
				// arg1 is left unset.
				msg.obj = ce;
				msg.arg2 = position;
				handler.sendMessage(msg);
			}
		});

		holder.face1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(ce.uid)) {
					Intent intent = new Intent(context, PersonCardActivity.class);
					intent.putExtra("Pid", ce.uid);
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
					// Activity, such as an application context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		holder.pingName1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(ce.uid)) {
					Intent intent = new Intent(context, PersonCardActivity.class);
					intent.putExtra("Pid", ce.uid);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView pingName1;
		TextView pingTime1;
		CircleImageView face1;
		TextView pingcontent1;
		TextView huifubtn1;
		TextView parentcontent;
	}

	/**
	 * Takes a time in seconds, not milliseconds, and multiplies it by 1000 before formatting, so
	 * 1,500 seconds becomes 1,500,000 ms.
	 */
	public String getFormatTime(long millis) {
		SimpleDateFormat sdateFormat1 = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		SimpleDateFormat sdateFormat2 = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");

		Calendar ca = Calendar.getInstance();
		// The current year has to be read before setTimeInMillis, because the same Calendar is
		// then moved to the comment's time.
		int caYear = ca.get(Calendar.YEAR);

		String sTime = "";
		millis = millis * 1000;
		ca.setTimeInMillis(millis);
		int tYear = ca.get(Calendar.YEAR);

		if (tYear > caYear) {
			sTime = sdateFormat2.format(millis);
		} else {
			sTime = sdateFormat1.format(millis);
		}

		return sTime;
	}
}

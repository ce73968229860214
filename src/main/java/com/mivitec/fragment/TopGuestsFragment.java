/*
 * Lists the current meeting's guests, each row showing a name, title, digest and head picture. The
 * guests are parsed from the JSON string held by the meeting that MeetingPageActivity exposes
 * statically. A missing meeting or a null parse result gives an empty list.
 */
package com.mivitec.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivitec.R;
import com.mivitec.activities.MeetingPageActivity;
import com.mivitec.beans.Guest;
import com.mivitec.beans.MeetingInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议嘉宾: the guests of MeetingPageActivity.getMeetingInfo(), whose guests field is the JSON list
 * of Guest.
 */
public class TopGuestsFragment extends Fragment {

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView v = (ListView) inflater.inflate(R.layout.fragment_gusts, container, false);
		MeetingInfo info = MeetingPageActivity.getMeetingInfo();
		List<Guest> guests = info == null ? null : JSON.parseArray(info.guests, Guest.class);
		if (guests == null) {
			guests = new ArrayList<Guest>();
		}
		v.setAdapter(new ArrayAdapter<Guest>(inflater.getContext(), R.layout.gusts_item, guests) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled through convertView, so every text field and the image are set
				// again for each position.
				View row = convertView != null ? convertView : inflater.inflate(R.layout.gusts_item, parent, false);
				Guest guest = getItem(position);
				((TextView) row.findViewById(R.id.hname)).setText("" + guest.name);
				((TextView) row.findViewById(R.id.job)).setText("" + guest.title);
				((TextView) row.findViewById(R.id.hcontent)).setText("" + guest.digest);
				ImageView face = (ImageView) row.findViewById(R.id.face);
				// A recycled row may still have a load pending for an earlier guest. Cancelling it
				// stops that picture from landing on this row.
				Picasso.with(getContext()).cancelRequest(face);
				// Set first so that a guest with no URL does not keep the previous guest's face.
				face.setImageResource(R.drawable.bg_img);
				if (!TextUtils.isEmpty(guest.headimgurl)) {
					Picasso.with(getContext()).load(guest.headimgurl).placeholder(R.drawable.bg_img)
							.error(R.drawable.bg_img).into(face);
				}
				return row;
			}
		});
		return v;
	}
}

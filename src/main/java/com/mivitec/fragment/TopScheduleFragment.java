/*
 * Shows the meeting's schedule HTML from content2 in a WebView, using the meeting that
 * MeetingPageActivity holds statically. With no meeting, the view stays blank.
 */
package com.mivitec.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mivitec.R;
import com.mivitec.activities.MeetingPageActivity;
import com.mivitec.beans.MeetingInfo;

/**
 * 会议日程: the schedule (content2, HTML) of MeetingPageActivity.getMeetingInfo().
 */
public class TopScheduleFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView v = (WebView) inflater.inflate(R.layout.fragment_schedule, container, false);
		MeetingInfo info = MeetingPageActivity.getMeetingInfo();
		if (info != null) {
			// The empty-string concatenation turns a null content2 into the text null rather than
			// throwing.
			v.loadDataWithBaseURL(null, "" + info.content2, "text/html", "utf-8", null);
		}
		return v;
	}
}

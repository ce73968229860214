/*
 * Fills the meeting overview page from the meeting that MeetingPageActivity holds statically:
 * title, digest, time range, place, price, homepage, email and the HTML body. If no meeting is
 * held, the bare layout is returned with nothing filled in and no button handler. The sign-up
 * button first checks the host's login state, then chooses between the one-tap submission and the
 * form screen.
 */
package com.mivitec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.mivitec.R;
import com.mivitec.activities.MeetingPageActivity;
import com.mivitec.activities.MeetingSignUpActivity;
import com.mivitec.beans.MeetingInfo;

/**
 * 会议概况: the meeting's overview from MeetingPageActivity.getMeetingInfo(), and its sign-up button.
 * With the default registration the server knows (defaultregs), signing up is one tap through
 * MeetingPageActivity.submmit; otherwise the form MeetingSignUpActivity is filled in.
 */
public class TopSurveyFragment extends Fragment {

	/** The way of taking part sent with a sign-up from this page. */
	private static final String PARTWAY = "1";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_topsurvey, container, false);
		final MeetingInfo info = MeetingPageActivity.getMeetingInfo();
		if (info == null) {
			return v;
		}
		((TextView) v.findViewById(R.id.mtitle)).setText("" + info.title);
		((TextView) v.findViewById(R.id.desc)).setText("" + info.digest);
		((TextView) v.findViewById(R.id.mttime)).setText("时间：" + info.begintime + " 至 " + info.endtime);
		((TextView) v.findViewById(R.id.mtplace)).setText("地点：" + info.place);
		((TextView) v.findViewById(R.id.mtprice)).setText("票价：" + info.ticketprice);
		((TextView) v.findViewById(R.id.mthome)).setText("官网：" + info.homepage);
		((TextView) v.findViewById(R.id.mtemail)).setText("邮箱：" + info.email);
		((WebView) v.findViewById(R.id.wb)).loadDataWithBaseURL(null, "" + info.content, "text/html", "utf-8", null);
		((Button) v.findViewById(R.id.button_signup)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The click handler casts the host to MeetingPageActivity, so the fragment works
				// only inside that activity.
				MeetingPageActivity page = (MeetingPageActivity) getActivity();
				// When islogin() returns false, this handler does nothing more.
				if (!page.islogin()) {
					return;
				}
				// A default registration counts only when its mobile is non-empty. Without that,
				// the form screen opens instead.
				if (info.defaultregs != null && !TextUtils.isEmpty(info.defaultregs.mobile)) {
					page.submmit(PARTWAY);
				} else {
					Intent intent = new Intent(page, MeetingSignUpActivity.class);
					// The form receives the meeting id and the same PARTWAY value that the one-tap
					// path sends.
					intent.putExtra("meeting_id", info.meeting_id);
					intent.putExtra("partway", PARTWAY);
					startActivity(intent);
				}
			}
		});
		return v;
	}
}

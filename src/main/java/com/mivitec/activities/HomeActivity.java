/*
 * Runs the home screen's tab bar. onCreate wires each button in tabButtons to onClick, and both
 * onCreate and onClick go through showTab. showTab marks the chosen button selected, unselects the
 * rest, and swaps the matching fragment into the content area. The two arrays are matched by
 * index, so a button's position in tabButtons picks the fragment at the same position in
 * fragments. showTab also records that fragment in currFragment, where onActivityResult forwards
 * results.
 */
package com.mivitec.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.mivitec.R;
import com.mivitec.fragment.BaseFragment;
import com.mivitec.fragment.CardFragment;
import com.mivitec.fragment.CollegeFragment;
import com.mivitec.fragment.FilesFragment;
import com.mivitec.fragment.InfoFragment;
import com.mivitec.fragment.MagazineFragment;
import com.mivitec.fragment.MeFragment;
import com.mivitec.fragment.MeetingFragment;

/**
 * The home screen: a bottom tab bar, each button showing its tab fragment.
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {

    public static String currFragTag = "";

    /**
     * Must keep the same length and order as fragments, since index i here selects fragments[i].
     */
    private final int[] tabButtons = {R.id.btn_news, R.id.btn_message, R.id.btn_contacts, R.id.btn_magazine,
            R.id.btn_files, R.id.btn_college, R.id.btn_setting};
    /**
     * Each fragment is created once with the activity and reused on every later visit to its tab.
     */
    private final BaseFragment[] fragments = {new InfoFragment(), new MeetingFragment(), new CardFragment(),
            new MagazineFragment(), new FilesFragment(), new CollegeFragment(), new MeFragment()};
    private BaseFragment currFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        for (int id : tabButtons) {
            findViewById(id).setOnClickListener(this);
        }
        // The first button and InfoFragment are shown on start.
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        // A linear scan maps the clicked view's id back to its tab index; an id not in the array
        // changes nothing.
        for (int i = 0; i < tabButtons.length; i++) {
            if (tabButtons[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        for (int i = 0; i < tabButtons.length; i++) {
            ((Button) findViewById(tabButtons[i])).setSelected(i == index);
        }
        // Recorded so onActivityResult knows which fragment is on screen.
        currFragment = fragments[index];
        // replace removes whatever fragment is in fragment_content before adding this one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, currFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities that a tab started through this activity, such as the share
        // board's, come here; those a fragment started itself were handed on by super.
        if ((requestCode & 0xffff0000) == 0 && currFragment != null) {
            currFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}

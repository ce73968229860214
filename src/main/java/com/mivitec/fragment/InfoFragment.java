/*
 * Hosts three child fragments in a swipeable pager and keeps a row of three radio buttons in step
 * with it. A button click moves the pager to its page, and a swipe checks the matching button
 * through ids, with curfrag updated on both paths. The search button opens the search screen only
 * when the UserInfo preferences mark the user as logged in; otherwise islogin sends the user to
 * the login screen. onResume and onPause bracket the analytics page timing under one page name.
 */
package com.mivitec.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.activities.HomeActivity;
import com.mivitec.activities.InfoSearchActivity;
import com.mivitec.activities.LoginActivity;
import com.mivitec.adapter.MyFragmentPagerAdapter;
import com.mivitec.beans.UserInfo;
import com.mivitec.customview.CustomViewPager;
import com.mivitec.utils.Utils;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class InfoFragment extends BaseFragment {
    private UserInfo userinfo;
    private Context context;

    private RadioGroup radiogroup;
    private RadioButton selete_rb;
    private RadioButton flow_rb;
    private RadioButton special_rb;
    private CustomViewPager viewpager;
    private Button search_btn;
    /**
     * Radio button ids in page order; index i must match the fragment at index i in fragmentsList,
     * because onPageSelected looks the button up by page position, so adding a page means
     * extending both.
     */
    private int ids[] = {R.id.selete_rb, R.id.flow_rb, R.id.special_rb};

    /*
     * 当前索引
     */
    public int curfrag = 0;

    private ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();
    /**
     * The UserInfo preferences file, from which islogin reads the islogin flag.
     */
    private SharedPreferences usersp;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity().getApplicationContext();
        userinfo = Utils.getUserinfoFromSP(context);
        usersp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        View myView = inflater.inflate(R.layout.fragment_infohome, container, false);
        initView(myView);
        InitViewPager();
        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same name so the analytics library can time
        // each visit to this screen.
        MobclickAgent.onPageStart("MainScreen");
        // Records this screen in the static tag on HomeActivity each time it becomes visible.
        HomeActivity.currFragTag = "新闻";
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    private void initView(View view) {
        search_btn = (Button)view.findViewById(R.id.search_btn);
        radiogroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        selete_rb  = (RadioButton) view.findViewById(R.id.selete_rb);
        flow_rb = (RadioButton) view.findViewById(R.id.flow_rb);
        special_rb = (RadioButton) view.findViewById(R.id.special_rb);
        viewpager = (CustomViewPager) view.findViewById(R.id.groupager);

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen opens only for a logged-in user; otherwise islogin has already
                // started the login screen.
                if (islogin()){
                    Intent intent = new Intent(getActivity(), InfoSearchActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Each button moves the pager to a fixed index and records it in curfrag; the indexes 0, 1
        // and 2 follow the order of ids and fragmentsList.
        selete_rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewpager.setCurrentItem(0);
                curfrag = 0;
            }
        });

        flow_rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewpager.setCurrentItem(1);
                curfrag = 1;
            }
        });

        special_rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewpager.setCurrentItem(2);
                curfrag = 2;
            }
        });
    }

    private void InitViewPager() {
        // Cleared first so a recreated view does not append a second set of pages to the list.
        fragmentsList.clear();
        InfoSeletedFragment infoSeletedFragment = new InfoSeletedFragment();
        InfoStramFragment infoStramFragment = new InfoStramFragment();
        InfoSpecialColumnFragment infoSpecialColumnFragment = new InfoSpecialColumnFragment();
        fragmentsList.add(infoSeletedFragment);
        fragmentsList.add(infoStramFragment);
        fragmentsList.add(infoSpecialColumnFragment);

        // The child fragment manager makes the three pages belong to this fragment rather than to
        // the activity.
        viewpager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentsList));
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the radio row in step when the user swipes instead of tapping a button.
                radiogroup.check(ids[position]);
                curfrag = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        viewpager.setCurrentItem(0);
    }

    /**
     * Returns true when the stored islogin flag is set; otherwise it starts LoginActivity with
     * vfcode 1 and returns false, so callers only act on true.
     */
    public Boolean islogin() {
        Boolean islogin = usersp.getBoolean("islogin" , false);
        if (islogin){
            return true;
        }else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("vfcode",1);
            startActivity(intent);
            return false;
        }
    }
}

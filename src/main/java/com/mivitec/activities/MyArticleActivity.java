/*
 * Hosts two fragment pages in a CustomViewPager: ArticleCollectedFragment on page 0 and
 * ArticleCommentFragment on page 1. Unlike the buttons' names suggest, button_collection selects
 * page 0 and button_signup selects page 1. Button clicks move the pager and set curfrag, and page
 * changes check the matching radio button through ids, so both controls stay in step. The babyid
 * intent extra is kept in a static field that is read through getmCurtBabyId.
 */
package com.mivitec.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.mivitec.R;
import com.mivitec.adapter.MyFragmentPagerAdapter;
import com.mivitec.customview.CustomViewPager;
import com.mivitec.fragment.ArticleCollectedFragment;
import com.mivitec.fragment.ArticleCommentFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint({ "ResourceAsColor", "NewApi" }) public class MyArticleActivity extends FragmentActivity {
	public Context context;
	private Button backbtn;
	private RadioButton button_signup, button_collection;
	private RadioGroup radiogroup;
	private CustomViewPager viewpager;
	// Static, so it holds the babyid of the most recently created instance, or null if the intent
	// has no such extra.
	private static String babyid;

	private ArrayList<Fragment> fragmentsList;
	// Indexed by page number and ordered to match fragmentsList: page 0 is button_collection and
	// page 1 is button_signup.
	private int[] ids = { R.id.button_collection, R.id.button_signup };
	public int curfrag = 0;

	@Override protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		context = this;
		fragmentsList = new ArrayList<Fragment>();
		setContentView(R.layout.act_article);
		babyid = getIntent().getStringExtra("babyid");
		initView();
		InitViewPager();
	}

	public static String getmCurtBabyId() {
		return babyid;
	}

	private void initView() {
		this.backbtn = (Button) findViewById(R.id.back_btn);// 返回按钮
		this.radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		this.button_signup = (RadioButton) findViewById(R.id.button_signup);// 评论
		this.button_collection = (RadioButton) findViewById(R.id.button_collection);// 已收藏
		this.viewpager = (CustomViewPager) findViewById(R.id.groupager);

		this.backbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				finish();
			}
		});
		this.button_signup.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The comment button selects page 1, where ArticleCommentFragment sits.
				viewpager.setCurrentItem(1);
				curfrag = 1;
			}
		});
		this.button_collection.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The collected button selects page 0, where ArticleCollectedFragment sits.
				viewpager.setCurrentItem(0);
				curfrag = 0;
			}
		});

	}

	private void InitViewPager() {
		fragmentsList.clear();
		// signup_frag holds the collected-articles fragment, so page 0 shows collected articles
		// and matches ids[0].
		Fragment signup_frag = new ArticleCollectedFragment();
		Fragment coll_frag = new ArticleCommentFragment();
		fragmentsList.add(signup_frag);
		fragmentsList.add(coll_frag);
		viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageSelected(int position) {
				// Keeps the radio group in step when the user swipes. For example, swiping to page
				// 1 checks button_signup.
				radiogroup.check(ids[position]);
				curfrag = position;
			}

			@Override public void onPageScrollStateChanged(int state) {
			}

			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});
		// Page 0 is selected at startup, so collected articles are shown first.
		viewpager.setCurrentItem(0);
	}

	// Formats the current time as year, month, day, hour and minute, with Chinese unit characters.
	public String getRefushTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		String str = format.format(curDate);
		return str;
	}

	// Returning true with no items added shows an empty options menu.
	public boolean onCreateOptionsMenu(Menu paramMenu) {
		return true;
	}

	@Override public void onResume() {
		super.onResume();
		// The Umeng onResume and onPause calls are made in pairs so this activity's page session
		// is tracked.
		MobclickAgent.onResume(this);
	}

	@Override public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

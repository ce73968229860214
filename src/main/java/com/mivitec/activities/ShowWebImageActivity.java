/*
 * Shows the image URLs from the urls extra full screen, one pager page each, opening at cposition
 * with an "n of total" indicator. Each page is a bare ImageView loaded by Picasso, with bg_img on
 * load error, and a tap on any page finishes the activity.
 */
package com.mivitec.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitec.R;
import com.squareup.picasso.Picasso;

/**
 * Shows an article's images large, one page each, starting at the tapped one (extras urls and
 * cposition); a tap closes it.
 */
public class ShowWebImageActivity extends Activity {
	private String[] urls;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webimgshow);
		urls = getIntent().getStringArrayExtra("urls");
		ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
		indicator = (TextView) findViewById(R.id.indicator);
		viewpager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// The pager has exactly one page per URL in the intent extra.
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key is its ImageView itself, as returned by instantiateItem.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ShowWebImageActivity.this);
				Picasso.with(ShowWebImageActivity.this).load(urls[position]).error(R.drawable.bg_img).into(image);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing the view is enough, because the pager keeps nothing else per page.
				container.removeView((View) object);
			}
		});
		viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// cposition defaults to 0, the first image, when the extra is absent.
		int position = getIntent().getIntExtra("cposition", 0);
		viewpager.setCurrentItem(position);
		// Sets the indicator for the starting page directly instead of relying on a page-change
		// event.
		showIndicator(position);
	}

	private void showIndicator(int position) {
		// Pages are 0-based and the indicator 1-based: position 2 of 5 URLs passes 3 and 5 to the
		// viewpager_indicator format.
		indicator.setText(getString(R.string.viewpager_indicator, position + 1, urls.length));
	}
}

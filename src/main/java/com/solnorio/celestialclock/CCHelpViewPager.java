/*
 * Shows the tutorial texts as swipeable pages. onCreate builds a ViewPager in code, gives it an
 * adapter over the helpPages string ids, and makes the pager the whole content view. As the user
 * swipes, the pager asks the adapter for pages: each one is a fresh padded TextView added to the
 * pager, and it is removed again in destroyItem.
 */
package com.solnorio.celestialclock;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The help screen: one page for each tutorial, with the text its tutorial dialog shows.
 */
public class CCHelpViewPager extends Activity {

	final int[] helpPages = {
			R.string.tut01_text,
			R.string.tut02_text,
			R.string.tut03_text,
			R.string.tut04_text,
			R.string.tut05_text,
			R.string.tut06_text};

	ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mViewPager = new ViewPager(this);
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return helpPages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key object, so a view
				// matches its key only by identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView tv_page = new TextView(CCHelpViewPager.this);
				tv_page.setText(helpPages[position]);
				tv_page.setTextSize(20f);
				tv_page.setPadding(40, 40, 40, 40);
				container.addView(tv_page);
				return tv_page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setContentView(mViewPager);
	}
}

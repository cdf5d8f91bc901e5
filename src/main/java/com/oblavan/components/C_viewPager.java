/*
 * Pages are the views the caller puts in pagine, with titoli giving the title at the same index.
 * Calling setAdapter() with no arguments wraps them in a PagerAdapter that adds each stored view
 * to the container when its page is built and removes it when the page is dropped. The page object
 * handed back is the view itself.
 */
package com.oblavan.components;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager whose pages are the views in pagine, titled by titoli; setAdapter() shows them.
 */
public class C_viewPager extends ViewPager {

	public int num_pagine = 0;
	public ArrayList<View> pagine = new ArrayList<View>();
	public ArrayList<String> titoli = new ArrayList<String>();

	public C_viewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter() {
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// The count comes from pagine alone, so titoli needs an entry at every index for
				// which the pager asks a title.
				return pagine.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same View instance is reused each time, so it has to be removed by
				// destroyItem before the pager builds that page again, because a view can have
				// only one parent.
				container.addView(pagine.get(position));
				return pagine.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Identity works because instantiateItem returns the page view itself.
				return view == object;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titoli.get(position);
			}
		});
	}
}

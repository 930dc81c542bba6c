/*
 * Serves a fixed, prebuilt list of page views to a ViewPager. instantiateItem adds the view for a
 * position to the container and returns that same view as the page key, and destroyItem removes
 * it. isViewFromObject matches by identity, so views are reused rather than recreated.
 */
package com.sina.sinablog.ui.guide;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {

	private List<View> pageViews;
	private Activity hostActivity;

	public GuidePagerAdapter(List<View> pageViews, Activity activity) {
		this.pageViews = pageViews;
		hostActivity = activity;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pageViews.get(position));
	}

	@Override
	public int getCount() {
		// A null list yields zero pages instead of failing.
		return pageViews != null ? pageViews.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pageViews.get(position), 0);
		return pageViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}

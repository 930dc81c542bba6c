/*
 * Shows a swipeable introduction of four full-screen images, then hands off to the main screen.
 * onCreate may switch to full screen, sets the layout and calls initPages. initPages builds one
 * page view per image, wires the enter button on the final page, and attaches the adapter and
 * circle indicator to the pager. onPageSelected records the current page, and onBackPressed uses
 * it to ignore Back until the last page is showing. The enter button, and Back on the last page,
 * both clear the guide flag through LoginManager, start the main activity and finish.
 */
package com.sina.sinablog.ui.guide;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.home.focus.CirclePageIndicator;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {

	/**
	 * Starts from the framework's config_showNavigationBar boolean resource, looked up by name,
	 * and stays false when that resource id is not found. A reflective read of the system property
	 * may then overwrite that value; any reflection failure is printed and the resource value
	 * stands.
	 */
	private static boolean hasNavigationBar(Context mContext)
	{
		boolean intHasNavigaionBar = false;
		Resources rs = mContext.getResources();
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			intHasNavigaionBar = rs.getBoolean(id);
		}
		try {
			// "qemu.hw.mainkeys" overrides the resource setting when present
			Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get", String.class);
			String navBarOverride = (String)m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
			if ("1".equals(navBarOverride)) {
				intHasNavigaionBar = false;
			} else if ("0".equals(navBarOverride)) {
				intHasNavigaionBar = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return intHasNavigaionBar;
	}

	/**
	 * One image per guide page, in display order. Its length fixes the page count, so adding an
	 * entry adds a page and moves the enter button to the new last page.
	 */
	private final int[] GUIDE_IMAGES = new int[] {R.mipmap.guide_what_new_01,
			R.mipmap.guide_what_new_02, R.mipmap.guide_what_new_03,
			R.mipmap.guide_what_new_04};
	private View enterButton;
	private List<View> pageViews;
	private ViewPager viewPager;
	private GuidePagerAdapter pagerAdapter;
	private CirclePageIndicator pageIndicator;
	private int lastPageIndex;
	/**
	 * Set only by onPageSelected; it starts at 0, the pager's first page.
	 */
	private int currentPage;

	private void initPages() {
		LayoutInflater inflater = LayoutInflater.from(this);
		pageViews = new ArrayList<View>();
		for (int i = 0; i < GUIDE_IMAGES.length; i++) {
			View view = inflater.inflate(R.layout.activity_what_new_default, null);
			try {
				((ImageView) view.findViewById(R.id.iv_what_new_default))
					.setImageResource(GUIDE_IMAGES[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only the last page shows and wires the enter button; with four images that is index
			// 3.
			if (i == GUIDE_IMAGES.length - 1) {
				enterButton = view.findViewById(R.id.guide_enter);
				enterButton.setVisibility(View.VISIBLE);
				enterButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						markGuideShown();
						openMainAndFinish();
					}
				});
			}
			pageViews.add(view);
		}
		pagerAdapter = new GuidePagerAdapter(pageViews, this);
		viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(this);
		// With four pages this is 3; the clamp keeps it at 0 when the list is empty.
		lastPageIndex = pageViews.size() - 1;
		if (lastPageIndex < 0) {
			lastPageIndex = 0;
		}
		pageIndicator = (CirclePageIndicator) findViewById(R.id.viewpager_indicator);
		pageIndicator.setLoopOffsetCount(0);
		pageIndicator.setViewPager(viewPager);
	}

	private void markGuideShown() {
		LoginManager.getInstance().clearGuideThemeFlag();
	}

	private void openMainAndFinish() {
		ActivityNavigator.startMainActivity(this);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back is swallowed on every page except the last, so with four pages, pressing Back on
		// pages 0 to 2 does nothing.
		if(currentPage == lastPageIndex) {
			super.onBackPressed();
			markGuideShown();
			openMainAndFinish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fullscreen flag is applied before the content view is set; devices judged to have no
		// navigation bar keep the status bar.
		if (hasNavigationBar(this)) {
			getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		initPages();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps currentPage in step for onBackPressed. The null check covers a selection arriving
		// before initPages has assigned the indicator, since the listener is added first.
		this.currentPage = position;
		if (pageIndicator != null) {
			pageIndicator.setCurrent(position);
		}
	}

}

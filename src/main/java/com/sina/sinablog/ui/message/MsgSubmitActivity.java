/*
 * Shows a channel header (picture, name and a summary line) above a two-tab ViewPager whose pages,
 * built by SubmitPagerAdapter, list unprocessed and processed items. A page-change listener keeps
 * tabIndex equal to the selected page; onSaveInstanceState stores it and initData reads it back.
 * Tapping the center title asks the current page's fragment to scroll to the top or refresh, found
 * through the adapter's cache of live fragments. The header is filled only from a non-null
 * saved-state bundle, and tapping it opens the theme info screen with the channel fields.
 */
package com.sina.sinablog.ui.message;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.vpheaderscroll.widget.SlidingTabLayout;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.base.list.BaseRefreshListFragment;

public class MsgSubmitActivity extends BaseActivity implements View.OnClickListener
{
	public static final String CHANNEL_ID_KEY = "channel_id";
	public static final String CHANNEL_NAME_KEY = "channel_name";
	public static final String THEME_PIC_KEY = "theme_pic";
	public static final String THEME_USER_NAME_KEY = "theme_user_name";
	public static final String THEME_ATTENTION_COUNT_KEY = "theme_attention_count";
	public static final String THEME_ARTICLE_COUNT_KEY = "theme_article_count";
	public static final String CHANNEL_UID_KEY = "channel_uid";

	/**
	 * Private key for the selected tab. Of all the keys, this is the one this class writes, in
	 * onSaveInstanceState.
	 */
	private static final String TAB_INDEX_KEY = "tab_index";

	private String channelId;
	private String channelName = "";
	private String channelUid;

	private ViewPager viewPager;

	/**
	 * Index of the selected page, 0 or 1. The page listener updates it and scrollCurrentPageToTop
	 * reads it.
	 */
	private int tabIndex;

	private RelativeLayout tabLayoutContainer;

	private CollapsingToolbarLayout collapsingLayout;

	private SlidingTabLayout handleTabs;

	private SubmitPagerAdapter pagerAdapter;

	private View tabDivider;
	private FrameLayout themeParentLayout;
	private ImageView themeImage;
	private TextView themeName;
	private TextView themeDesc;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_msg_submit;
	}

    @Override
    protected void findViewById() {
		themeParentLayout = (FrameLayout) findViewById(R.id.theme_parent_layout);
		findViewById(R.id.theme_layout).setOnClickListener(this);
		themeImage = (ImageView) findViewById(R.id.theme_pic);
		themeName = (TextView) findViewById(R.id.theme_name);
		themeDesc = (TextView) findViewById(R.id.theme_desc);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		// If this method runs again, the existing adapter is reused, so its fragment cache is kept
		// rather than replaced.
		if (pagerAdapter == null) {
			pagerAdapter = new SubmitPagerAdapter(getSupportFragmentManager());
		}
		viewPager.setAdapter(pagerAdapter);
		// Keeps tabIndex in step with swipes and tab taps, so that a title tap targets the visible
		// page.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tabIndex = position;
			}
		});
		tabLayoutContainer = (RelativeLayout)findViewById(R.id.tab_layout);
		collapsingLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_layout);
		handleTabs = (SlidingTabLayout) findViewById(R.id.handle_tabs);
		// The custom tab layout and text size are configured before setViewPager links the strip
		// to the pager, whose adapter is already set.
		handleTabs.setCustomTabView(R.layout.fragment_home_tab_item, R.id.tab_item_text);
		handleTabs.setTabTextSize(16);
		handleTabs.setViewPager(viewPager);
		handleTabs.setTabBackgroundColor(0);
		handleTabs.setTabLineColor(0);
		tabDivider = findViewById(R.id.tab_divider);
    }


	@Override
    protected void initCenterTitle(TextView centerTitle) {
        centerTitle.setText("投稿");
		centerTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollCurrentPageToTop();
			}
		});
    }

	private void scrollCurrentPageToTop() {
		if (pagerAdapter != null) {
			// Returns null when the page is not instantiated; in that case nothing happens.
			BaseRefreshListFragment fragment = pagerAdapter.getCachedFragment(tabIndex);
			if (fragment != null) {
				fragment.scroll2TopOr2Refresh();
			}
		}
	}

    @Override
    protected void initData(Bundle savedInstanceState) {
		// With saved state, the channel fields and header are filled from the bundle. Missing ints
		// read as 0, and a missing user name concatenates as "null". Example: user name "A", 12
		// articles and 3 followers give "A · 12篇文章 · 3人关注".
		if (savedInstanceState != null) {
			channelId = savedInstanceState.getString(CHANNEL_ID_KEY);
			channelName = savedInstanceState.getString(CHANNEL_NAME_KEY);
			channelUid = savedInstanceState.getString(CHANNEL_UID_KEY);
			tabIndex = savedInstanceState.getInt(TAB_INDEX_KEY);

			com.bumptech.glide.Glide
					.with(this)
					.load(savedInstanceState.getString(THEME_PIC_KEY))
					.asBitmap()
					.placeholder(themeMode == 0 ? R.mipmap.default_icon_for_article
							: R.mipmap.default_icon_for_article_night)
					.dontAnimate().into(themeImage);
			themeName.setText(channelName);
			themeDesc.setText(savedInstanceState.getString(THEME_USER_NAME_KEY) + " · " +
					savedInstanceState.getInt(THEME_ARTICLE_COUNT_KEY) + "篇文章 · " +
					savedInstanceState.getInt(THEME_ATTENTION_COUNT_KEY) + "人关注");
		} else {
			// Without saved state the first tab is used. channelId and channelUid stay null and
			// channelName keeps its initial value.
			tabIndex = 0;
		}
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
		toolbar.setTitle("");
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.theme_layout) {
			// Passes whatever channel fields initData restored. Without saved state, channelId and
			// channelUid are null.
			ActivityNavigator.startThemeInfo(this, channelId, channelName, channelUid);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_empty, menu);
		// Returning true lets the inflated menu resource be displayed.
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The tab index is written before delegating to super.
		outState.putInt(TAB_INDEX_KEY, tabIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void applyTheme(int themeMode) {
		super.applyTheme(themeMode);
		// Modes 0 and 1 set every header and tab colour, and mode 1 also dims the picture to about
		// 0.67 alpha. There is no default branch, so other modes change nothing here. All these
		// views must already be found.
		switch (themeMode){
			case 0:
				collapsingLayout.setBackgroundColor(0xFFFFFFFF);
				tabLayoutContainer.setBackgroundColor(0xFFFFFFFF);
				handleTabs.setTabTextColor(getResources().getColorStateList(R.color.title_tab_txt_selecter));
				handleTabs.setSelectedIndicatorColors(0xFFFF7043);
				tabDivider.setBackgroundColor(0xFFF7F7F7);
				themeParentLayout.setBackgroundColor(0xFFF6F6F6);
				themeImage.setAlpha(1.0f);
				themeName.setTextColor(0xFF333333);
				break;
			case 1:
				collapsingLayout.setBackgroundColor(0xFF191919);
				tabLayoutContainer.setBackgroundColor(0xFF191919);
				handleTabs.setTabTextColor(getResources().getColorStateList(R.color.title_tab_txt_selecter_night));
				handleTabs.setSelectedIndicatorColors(0xFFA34424);
				tabDivider.setBackgroundColor(0xFF1D1D1D);
				themeParentLayout.setBackgroundColor(0xFF202020);
				themeImage.setAlpha(0.6652174f);
				themeName.setTextColor(0xFF808080);
				break;
		}
	}

	/**
	 * Keeps a map from position to fragment. instantiateItem fills it and destroyItem clears it, so getCachedFragment
	 * returns only pages that are currently instantiated.
	 */
	static class SubmitPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

		/**
		 * Two pages. getCount, the SparseArray capacity and isValidPosition all derive from this
		 * value.
		 */
		static final int PAGE_COUNT = 2;

		static final int PAGE_UNREVIEWED = 0;

		static final int PAGE_REVIEWED = 1;

		private final SparseArray<BaseRefreshListFragment> fragmentsByPosition = new SparseArray<>(PAGE_COUNT);

		public SubmitPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		/**
		 * Only positions 0 and 1 produce fragments; any other position gets null, and getCount
		 * keeps the pager from asking for those.
		 */
		@Override
		public BaseRefreshListFragment getItem(int position) {
			switch (position) {
				case PAGE_UNREVIEWED:
					return new UnreviewedThemeMsgFragment();
				case PAGE_REVIEWED:
					return new ThemeMsgFragment();
			}
			return null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case PAGE_UNREVIEWED:
					return "未处理";
				case PAGE_REVIEWED:
					return "已处理";
				default:
					return super.getPageTitle(position);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Caching here rather than in getItem also catches fragments the state adapter already
			// holds or restores, since instantiateItem can return those without calling getItem.
			Object o = super.instantiateItem(container, position);
			// Any Fragment result is cast to BaseRefreshListFragment. A fragment of another type would
			// throw ClassCastException here.
			if (o instanceof Fragment) {
				fragmentsByPosition.put(position, (BaseRefreshListFragment)o);
			}
			return o;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The entry is removed before super destroys the page, so getCachedFragment returns
			// null for that position afterwards.
			fragmentsByPosition.remove(position);
			super.destroyItem(container, position, object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			// Any exception while restoring is printed and swallowed, so a failed restore does not
			// end the activity.
			try {
				super.restoreState(state, loader);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public boolean isValidPosition(int position) {
			// With getCount at 2, positions 0 and 1 pass, while -1 or 2 fail.
			return position >= 0 && position < getCount();
		}

		/**
		 * 只应该在instantiateItem方法调用后才会调用这个方法
		 */
		public BaseRefreshListFragment getCachedFragment(int position) {
			// Out-of-range positions return null without touching the array. An in-range position
			// returns null if its page is not currently instantiated.
			if (isValidPosition(position)) {
				return fragmentsByPosition.get(position);
			}
			return null;
		}
	}
}

package com.sina.sinablog.ui.find;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.customview.vpheaderscroll.widget.SlidingTabLayout;
import com.sina.sinablog.models.event.AttentionRefreshEvent;
import com.sina.sinablog.models.event.AttentionTabDotEvent;
import com.sina.sinablog.models.event.AttentionTabRedPoint;
import com.sina.sinablog.ui.base.BaseFragment;
import com.sina.sinablog.ui.base.list.BaseRefreshListFragment;
import com.sina.sinablog.ui.serial.SerialAttentionFragment;

import de.greenrobot.event.EventBus;

/**
 * Attention area with four tabs. Each tab has an unread dot persisted in DataConfig2, and the last
 * shown page is stored on destroy and reopened on the next start. The current tab's cached page is
 * driven by EventBus events and by tab re-taps.
 */
public class AttentionFourTabFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private SlidingTabLayout tabLayout;
	private View dividerLine;
	private FourTabPagerAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_attention_viewpager;
	}

	public AttentionFourTabFragment() {
	}

	private int currentTab;

	/**
	 * A state of true means the tab has been read. Positions outside 0..3 are ignored.
	 */
	private void saveTabDotState(int position, boolean state) {
		switch (position) {
		case FourTabPagerAdapter.TAB_BLOG_CIRCLE:
			DataConfig2.setAttentionTabRead0(state);
			break;
		case FourTabPagerAdapter.TAB_BLOG:
			DataConfig2.setAttentionTabRead1(state);
			break;
		case FourTabPagerAdapter.TAB_TOPIC:
			DataConfig2.setAttentionTabRead2(state);
			break;
		case FourTabPagerAdapter.TAB_SERIAL:
			DataConfig2.setAttentionTabRead3(state);
			break;
		}
	}

	@Override
	protected void applyTheme(int theme) {
		if (theme == 1) {
			tabLayout.setTabTextColor(getResources().getColorStateList(
					R.color.title_tab_txt_selecter_night));
			tabLayout.setSelectedIndicatorColors(-6077404);
			tabLayout.setTabDotResourceId(R.mipmap.red_point_night);
			dividerLine.setBackgroundColor(-14869219);
		} else {
			tabLayout.setTabTextColor(getResources().getColorStateList(
					R.color.title_tab_txt_selecter));
			tabLayout.setSelectedIndicatorColors(-36797);
			tabLayout.setTabDotResourceId(R.mipmap.red_point_day);
			dividerLine.setBackgroundColor(-526345);
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			currentTab = savedInstanceState.getInt("tab_index");
		} else {
			currentTab = 0;
		}
		if (adapter == null) {
			adapter = new FourTabPagerAdapter(getChildFragmentManager());
		}
		viewPager.setAdapter(adapter);
		// The pager opens at the position stored in onDestroy. currentTab is updated from
		// onPageSelected after that.
		viewPager.setCurrentItem(DataConfig2.getLastAttentionPosition());
		tabLayout.setViewPager(viewPager);
		// A dot is shown only for tabs not yet marked read.
		tabLayout.setTabDotVisibility(FourTabPagerAdapter.TAB_BLOG_CIRCLE, !DataConfig2.isAttentionTabRead0());
		tabLayout.setTabDotVisibility(FourTabPagerAdapter.TAB_BLOG, !DataConfig2.isAttentionTabRead1());
		tabLayout.setTabDotVisibility(FourTabPagerAdapter.TAB_TOPIC, !DataConfig2.isAttentionTabRead2());
		tabLayout.setTabDotVisibility(FourTabPagerAdapter.TAB_SERIAL, !DataConfig2.isAttentionTabRead3());
		viewPager.addOnPageChangeListener(this);
		tabLayout.setTabClick(new SlidingTabLayout.TabClick() {
			@Override
			public void tabClick(int position, boolean triggerAgain) {
				// Tapping the tab that is already selected scrolls its cached page to the top.
				// Nothing happens if the page is not cached.
				if (triggerAgain) {
					if (adapter != null) {
						BaseRefreshListFragment fragment = adapter
								.getCachedFragment(currentTab);
						if (fragment != null) {
							fragment.smoothScrollToTop();
						}
					}
				} else {
					// On a first tap, only the first tab logs a click event.
					if(position == FourTabPagerAdapter.TAB_BLOG_CIRCLE){
						BlogApplication.statistics.onEvent("gzByq", "Page", "C", null);
					}
				}
			}
		});
	}

	@Override
	protected void initView(View v) {
		viewPager = (ViewPager) v.findViewById(R.id.view_pager);
		// With four tabs, a limit of 3 keeps all pages instantiated, so every index can be found
		// in the cache.
		viewPager.setOffscreenPageLimit(3);
		tabLayout = (SlidingTabLayout) v.findViewById(R.id.attention_tabs);
		tabLayout
				.setCustomTabView(R.layout.fragment_attention_tab_item,
						R.id.tab_item_text);
		tabLayout.setTabTextSize(16);
		tabLayout.setTabBackgroundColor(0);
		tabLayout.setTabLineColor(0);
		dividerLine = v.findViewById(R.id.divider_line);
	}

	protected void setCurrentTab(int position) {
		currentTab = position;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
			// Read back by initData as the starting page next time.
			DataConfig2.setLastAttentionPosition(viewPager.getCurrentItem());
		}

	}

	/**
	 * Delivered by EventBus on the main thread, following its method-name convention. An index
	 * above the last tab is dropped here. A negative index yields null from getCachedFragment.
	 */
	public void onEventMainThread(AttentionRefreshEvent event) {
		if (adapter != null) {
			if (event.index <= adapter.getCount() - 1) {
				BaseRefreshListFragment fragment2 = adapter
						.getCachedFragment(event.index);
				if (fragment2 != null) {
					fragment2.scrollTop2Refresh();
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentTab(position);
		switch (position) {
		case FourTabPagerAdapter.TAB_BLOG_CIRCLE:
			BlogApplication.statistics.onEvent("gzByq", "Page", "M", null);
			break;
		case FourTabPagerAdapter.TAB_BLOG:
			BlogApplication.statistics.onEvent("", "", "BS_TAB_ATTENTION_USER_CLICK", null);
			break;
		case FourTabPagerAdapter.TAB_TOPIC:
			BlogApplication.statistics.onEvent("", "", "BS_TAB_ATTENTION_TOPIC_CLICK", null);
			break;
		case FourTabPagerAdapter.TAB_SERIAL:
			BlogApplication.statistics.onEvent("", "", "BS_TAB_ATTENTION_SERIAL_CLICK", null);
			break;
		}

		// Clears the dot of the newly shown tab. For example, selecting tab 2 posts (2, false),
		// which the handler below turns into read=true for tab 2 and a hidden dot.
		EventBus.getDefault().post(new AttentionTabDotEvent(position, false));
		EventBus.getDefault().post(new AttentionTabRedPoint());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("tab_index", currentTab);
		super.onSaveInstanceState(outState);
	}

	protected static class FourTabPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Same caching rules as the three-tab adapter: only BaseRefreshListFragment pages are cached,
		 * and only while they are instantiated.
		 */
		private final SparseArray<BaseRefreshListFragment> pageCache = new SparseArray<>(
				TAB_COUNT);
		static final int TAB_COUNT = 4;
		static final int TAB_BLOG_CIRCLE = 0;
		static final int TAB_BLOG = 1;
		static final int TAB_TOPIC = 2;
		static final int TAB_SERIAL = 3;

		public FourTabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			pageCache.remove(position);
			super.destroyItem(container, position, object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case TAB_BLOG_CIRCLE:
				return "博友圈";
			case TAB_BLOG:
				return "博主";
			case TAB_TOPIC:
				return "主题";
			case TAB_SERIAL:
				return "连载";
			}
			return super.getPageTitle(position);
		}

		@Override
		public int getCount() {
			return TAB_COUNT;
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case TAB_BLOG_CIRCLE:
				return new AttentionUserFragment(true);
			case TAB_BLOG:
				return new AttentionUserFragment(false);
			case TAB_TOPIC:
				return new AttentionThemeFragment();
			case TAB_SERIAL:
				return new SerialAttentionFragment(false,
						"from_tab_attention");
			}
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			try {
				super.restoreState(state, loader);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object o = super.instantiateItem(container, position);
			if (o instanceof BaseRefreshListFragment) {
				pageCache.put(position, (BaseRefreshListFragment) o);
			}
			return o;
		}

		public boolean isValidPosition(int position) {
			return position >= 0 && position < getCount();
		}

		public BaseRefreshListFragment getCachedFragment(int position) {
			if (isValidPosition(position)) {
				return pageCache.get(position);
			}
			return null;
		}

	}

	protected void refresh() {
		if (adapter != null) {

			for (int i = 0; i < FourTabPagerAdapter.TAB_COUNT; i++) {
				BaseRefreshListFragment fragment = adapter.getCachedFragment(i);
				if (fragment != null) {
					fragment.refresh();
				}
			}
		}
	}

	/**
	 * 当前页回到顶端或刷新
	 */
	public void scroll2TopOr2Refresh() {
		if (adapter == null)
			return;

		BaseRefreshListFragment fragment = adapter.getCachedFragment(currentTab);

		if (fragment != null) {
			fragment.scroll2TopOr2Refresh();
		}
	}

	public void scrollTop2Refresh() {
		if (adapter == null)
			return;

		BaseRefreshListFragment fragment = adapter.getCachedFragment(currentTab);
		if (fragment != null) {
			fragment.scrollTop2Refresh();
		}
	}

	/**
	 * A dot requested for the page being viewed is not shown. That tab is marked read instead. For
	 * any other tab, the read state is stored as the opposite of showDot and the dot follows
	 * showDot.
	 */
	public void onEventMainThread(AttentionTabDotEvent tabEvent) {
		if (tabLayout != null) {
			// viewPager is set in initView together with tabLayout, so it is present whenever
			// tabLayout is.
			if (tabEvent.position == viewPager.getCurrentItem()
					&& tabEvent.showDot) {
				saveTabDotState(tabEvent.position, true);
				if (tabLayout != null) {
					tabLayout.setTabDotVisibility(tabEvent.position, false);
				}
			} else {
				saveTabDotState(tabEvent.position, !tabEvent.showDot);
				if (tabLayout != null) {
					tabLayout.setTabDotVisibility(tabEvent.position,
							tabEvent.showDot);
				}
			}
		}
	}
}

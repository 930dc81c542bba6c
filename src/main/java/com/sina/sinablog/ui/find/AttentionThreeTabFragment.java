/*
 * Shows three recommendation list pages in a ViewPager with a state-saving fragment adapter,
 * optionally bound to a SlidingTabLayout given through the constructor. initData dereferences
 * viewPager without a check, so initView must have run first; initData then picks the starting tab
 * from saved state or from pendingTab, which forceSetCurrentItem fills when called before the view
 * exists. Page swipes and tab clicks each log a statistics event per tab, and currentTab follows
 * the selected page for saved state and scrollTop2Refresh. The adapter keeps the live list pages
 * so refresh can reach each loaded one.
 */
package com.sina.sinablog.ui.find;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.vpheaderscroll.widget.SlidingTabLayout;
import com.sina.sinablog.ui.base.BaseFragment;
import com.sina.sinablog.ui.base.list.BaseRefreshListFragment;

public class AttentionThreeTabFragment extends BaseFragment implements ViewPager.OnPageChangeListener, SlidingTabLayout.TabClick{

	public ViewPager viewPager;
	private SlidingTabLayout tabLayout;
	/**
	 * Created only when null in initData, so one adapter instance is reused if the view is built
	 * again.
	 */
	public ThreeTabPagerAdapter adapter;	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_attention_viewpager;
	}
	public AttentionThreeTabFragment() {
	}
	/**
	 * Selected page index, 0 to 2; written by initData and selectTab and saved under "tab_index".
	 */
	public int currentTab;
	/**
	 * Tab asked for before the view existed; read only when there is no saved state.
	 */
	private int pendingTab;
	private View dividerLine;
	private RelativeLayout headerLayout;
	@Override
	protected void applyTheme(int theme) {
		// Theme 1 picks one divider color and every other theme value picks the other.
		if (theme == 1) {
			dividerLine.setBackgroundColor(-14869219);
		}else{
			dividerLine.setBackgroundColor(-526345);
		}
	}
	@Override
	protected void initData(Bundle savedInstanceState) {
		// A saved index wins over pendingTab, so a recreated fragment returns to the tab the user
		// left.
		if (savedInstanceState != null) {
			currentTab = savedInstanceState.getInt("tab_index");
		} else {
			currentTab = pendingTab;
		}
		if (adapter == null) {
			adapter = new ThreeTabPagerAdapter(getChildFragmentManager());
		}
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentTab);
		// tabLayout is null when the no-argument constructor was used, including system
		// recreation, so the tabs are then not bound.
		if(tabLayout != null){
			tabLayout.setViewPager(viewPager);
			tabLayout.setTabClick(this);
		}
		// Registered after setCurrentItem, so the initial selection sends no page-selected
		// statistics event.
		viewPager.addOnPageChangeListener(this);
	}

	@Override
	protected void initView(View v) {
		viewPager = (ViewPager)v.findViewById(R.id.view_pager);
		// With three pages, a limit of 2 keeps every page alive from any position, so once built
		// all stay in the adapter's cache for refresh.
		viewPager.setOffscreenPageLimit(2);
		headerLayout = (RelativeLayout)v.findViewById(R.id.attention_header);
		headerLayout.setVisibility(View.GONE);
		dividerLine = v.findViewById(R.id.divider_line);
	}

	protected void selectTab(int position) {
		viewPager.setCurrentItem(position);
		currentTab = position;
	}

	/**
	 * With a view, the field write is tried by reflection and any exception is printed and
	 * ignored; the page then changes only if the adapter exists. Without a view the position is
	 * stored for initData.
	 */
	public void forceSetCurrentItem(int pos){
		if(viewPager != null){
			try {
				// 通过反射直接修改 ViewPager 的当前页
				java.lang.reflect.Field CurItem = viewPager.getClass().getField("mCurItem");
				CurItem.setAccessible(true);
				CurItem.setInt(viewPager,pos);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(adapter != null){
				adapter.notifyDataSetChanged();
				viewPager.setCurrentItem(pos);
			}
		}else{
			pendingTab = pos;
		}
	}
	/**
	 * The system recreates fragments through the no-argument constructor, so a tabLayout passed
	 * here is lost on recreation.
	 */
	@SuppressLint("ValidFragment")
	public AttentionThreeTabFragment(SlidingTabLayout tabLayout) {
		this.tabLayout = tabLayout;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null when the view was never created.
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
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
		// Setting the already-selected page again is harmless; the call mainly records currentTab.
		selectTab(position);
		switch (position) {
			case ThreeTabPagerAdapter.TAB_BLOG:
				BlogApplication.statistics.onEvent("tjgz", "Bztab", "M", null);
				break;
			case ThreeTabPagerAdapter.TAB_THEME:
				BlogApplication.statistics.onEvent("tjgz", "Zttab", "M", null);
				break;
			case ThreeTabPagerAdapter.TAB_CONNECT:
				BlogApplication.statistics.onEvent("tjgz", "Lztab", "M", null);
				break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("tab_index", currentTab);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Keeps the live BaseRefreshListFragment for each position in pageCache. Entries are added in
	 * instantiateItem and removed in destroyItem, so the cache never returns a destroyed page.
	 * Pages of any other type are never cached, and lookups for them return null.
	 */
	protected static final class ThreeTabPagerAdapter extends FragmentStatePagerAdapter {

		private final SparseArray<BaseRefreshListFragment> pageCache = new SparseArray<>(TAB_COUNT);
		static final int TAB_COUNT = 3;
		static final int TAB_BLOG = 0;
		static final int TAB_THEME = 1;
		static final int TAB_CONNECT = 2;


		public ThreeTabPagerAdapter(FragmentManager fm) {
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
				case TAB_BLOG:
					return "博主";
				case TAB_THEME:
					return "主题";
				case TAB_CONNECT:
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
				case TAB_BLOG:
					return new RecommendUserFragment();
				case TAB_THEME:
					return new RecommendThemeFragment();
				case TAB_CONNECT:
					return new RecommendSerialFragment();
			}
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			try {
				// A restore exception is printed and swallowed so the fragment's restore continues
				// instead of crashing.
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

		/**
		 * Out-of-range positions such as -1 or 3 return null, and so does an in-range page that is
		 * not instantiated or not a list page.
		 */
		public BaseRefreshListFragment getCachedFragment(int position) {
			if (isValidPosition(position)) {
				return pageCache.get(position);
			}
			return null;
		}

	}

	protected void refresh() {
		if (adapter != null) {

			// Pages never instantiated have no cache entry and are skipped.
			for (int i = 0; i < ThreeTabPagerAdapter.TAB_COUNT; i++) {
				BaseRefreshListFragment fragment = adapter.getCachedFragment(i);
				if (fragment != null) {
					fragment.refresh();
				}
			}
		}
	}

	/**
	 * Only the page at currentTab is scrolled and refreshed.
	 */
	public void scrollTop2Refresh(){
		if (adapter == null) return;

		BaseRefreshListFragment fragment = adapter.getCachedFragment(currentTab);
		if (fragment != null) {
			fragment.scrollTop2Refresh();
		}
	}

	@Override
	public void tabClick(int position, boolean triggerAgain) {
		// triggerAgain is ignored, and positions outside 0 to 2 log nothing.
		switch (position) {
			case ThreeTabPagerAdapter.TAB_BLOG:
				BlogApplication.statistics.onEvent("tjgz", "Bztab", "C", null);
				break;
			case ThreeTabPagerAdapter.TAB_THEME:
				BlogApplication.statistics.onEvent("tjgz", "Zttab", "C", null);
				break;
			case ThreeTabPagerAdapter.TAB_CONNECT:
				BlogApplication.statistics.onEvent("tjgz", "Lztab", "C", null);
				break;
		}
	}
}

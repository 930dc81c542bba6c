/*
 * Builds the time-axis screen: fetches the blog's list of years, then shows one tab and one
 * article-list page per year, or an empty state. initView must run before initData, because the
 * request callbacks and applyTheme use the views it looks up. The request's reply is checked
 * against the fragment still being attached, then either calls showEmptyState or sets up
 * YearPagerAdapter, ViewPager and SlidingTabLayout in that order. Each page is a
 * TimeAxisArticleFragment made through its newInstance, and it is given the year string and the
 * sortOptions list read from TimeAxisArticleDb.
 */
package com.sina.sinablog.ui.reader;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.vpheaderscroll.widget.SlidingTabLayout;
import com.sina.sinablog.database.TimeAxisArticleDb;
import com.sina.sinablog.models.jsondata.DataTimeAxis;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.ArchiveListApi;
import com.sina.sinablog.ui.base.BaseFragment;

import java.util.List;

/**
 * desc：时间轴页面
 */
public class TimeAxisTabFragment extends BaseFragment implements SlidingTabLayout.TabClick{

	private static final String TAG = TimeAxisTabFragment.class.getSimpleName();
	private SlidingTabLayout tabLayout;
	private ViewPager viewPager;

	private LinearLayout emptyLayout;
	private ImageView emptyImage;
	private TextView emptyText;
	private TextView emptyButton ;

	private View tabContainer;

	private YearPagerAdapter pagerAdapter;
	private ArchiveListApi timeAxisRequest;
	/**
	 * Year strings from the server, in the order the tabs are shown.
	 */
	private List<String> years; // 时间轴年份
	private String blogUid; // 用户blog_uid

	/**
	 * Tab selected when the tab strip is first attached to the pager.
	 */
	private int initialTab = 0;

	/**
	 * Filled from TimeAxisArticleDb.getBlogIds() and given to every year page as its year list.
	 */
	private List<String> sortOptions;

	@Override
	protected void applyTheme(int theme) {

		// Any theme value other than 1 gets the day colours; 1 gets the night colours.
		if (theme != 1) {
			tabLayout.setTabBackgroundColor(getResources().getColor(R.color.white));
			tabLayout.setTabTextColor(getResources().getColorStateList(R.color.title_tab_txt_selecter2));
			tabLayout.setSelectedIndicatorColors(0xFFFF7043);
			tabLayout.setTabLineColor(getResources().getColor(R.color.divider_line));
			emptyText.setTextColor(getResources().getColor(R.color.c_999999));
		} else {
			tabLayout.setTabBackgroundColor(getResources().getColor(R.color.white_night));
			tabLayout.setTabTextColor(getResources().getColorStateList(R.color.title_tab_txt_selecter2_night));
			tabLayout.setSelectedIndicatorColors(0xFFA34424);
			tabLayout.setTabLineColor(getResources().getColor(R.color.divider_line_night));
			emptyText.setTextColor(getResources().getColor(R.color.c_999999_night));
			// Only the night branch sets the empty image's alpha, so switching back to day leaves
			// it dimmed.
			emptyImage.setAlpha(0.6f);
		}

	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			// blogUid is read only from saved state; on a first creation it stays at whatever
			// value the field already has when the request is sent.
			this.blogUid = savedInstanceState.getString("blog_uid");
		}

		sortOptions = TimeAxisArticleDb.getBlogIds();

		timeAxisRequest = new ArchiveListApi();

		timeAxisRequest.getArchiveList(new ArchiveListApi.ArchiveListTask(TAG) {
			@Override
			public void onRequestFail(ResponseResult<DataTimeAxis> req) {
				// The reply can arrive after the fragment is detached; without these checks
				// getString and view updates would run on a dead fragment.
				if (getActivity() != null && isAdded()) {
					showEmptyState(getString(R.string.common_data_empty));
				}
			}

			@Override
			public void onRequestSucc(Object obj) {
				if (getActivity() != null && isAdded() && obj instanceof DataTimeAxis) {
					DataTimeAxis req = (DataTimeAxis) obj;
					if (req.isSucc()) {

						// A successful reply with no years shows the no-time-axis message, not the
						// generic empty text.
						if (req.getData() == null || req.getData().size() == 0) {
							showEmptyState(getString(R.string.no_time_axis));
							return;
						}

						// 修改基本UI显示
						tabContainer.setVisibility(View.VISIBLE);
						viewPager.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);

						years = req.getData();

						// A child fragment manager keeps the year pages tied to this fragment's
						// lifecycle.
						pagerAdapter = new YearPagerAdapter(getChildFragmentManager());

						pagerAdapter.setYears(years);

						viewPager.setAdapter(pagerAdapter);

						viewPager.setCurrentItem(0);

						// Keeps up to two pages on each side of the current one alive, so nearby
						// years are not reloaded when swiped.
						viewPager.setOffscreenPageLimit(2);

						// The custom tab layout must be set before setViewPager, which builds the
						// tabs from the pager's titles.
						tabLayout.setCustomTabView(R.layout.fragment_home_program_tab_item, R.id.tab_item_text);

						tabLayout.setViewPager(viewPager, TimeAxisTabFragment.this.initialTab);
					} else {
						showEmptyState(getString(R.string.common_data_empty));
					}
				}
			}
		}, this.blogUid);

		// Registered right after the request is sent; the request's reply arrives later through
		// its callbacks.
		tabLayout.setTabClick(this);
	}

	@Override
	protected void initView(View contentView) {
		tabContainer = contentView.findViewById(R.id.tab_layout);
		viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
		tabLayout = (SlidingTabLayout) contentView.findViewById(R.id.tabs);
		emptyLayout = (LinearLayout) contentView.findViewById(R.id.layout_empty);
		emptyImage = (ImageView) contentView.findViewById(R.id.common_empty_img);
		emptyText = (TextView) contentView.findViewById(R.id.common_empty_text);
		emptyButton = (TextView) contentView.findViewById(R.id.common_empty_btn);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_time_axis;
	}

	/**
	 * Hides tabs and pager, shows the shared empty layout with the given text, and always hides
	 * its button.
	 */
	private void showEmptyState(String desc) {
		tabContainer.setVisibility(View.GONE);
		viewPager.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);

		emptyImage.setImageResource(R.mipmap.attention_empty);
		emptyText.setText(desc);
		emptyButton.setVisibility(View.GONE);
	}

	@Override
	public void tabClick(int position, boolean tabClick) {
		// Logs a fixed analytics event on each tab click; position and click source are ignored.
		BlogApplication.eventLogger.logEvent("", "", "BS_CONTENTS_TIMENODE", null);
	}

	/**
	 * FragmentStatePagerAdapter can drop off-screen pages and their state, so getItem has to be
	 * able to build a fresh page for any position.
	 */
	public class YearPagerAdapter extends FragmentStatePagerAdapter {

		private List<String> years;

		public YearPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return years == null ? 0 : years.size();
		}

		@Override
		public CharSequence getPageTitle(int pos) {
			// Titles join the year with the character 年, so "2015" becomes "2015年".
			return years == null ? "" : years.get(pos) + "年";
		}

		@Override
		public Fragment getItem(int pos) {
			// A new article fragment is made on each call; the shared sortOptions list goes to
			// every page.
			return TimeAxisArticleFragment.newInstance(years == null ? "":years.get(pos), sortOptions);
		}

		public void setYears(List<String> years) {

			// An earlier list is emptied in place before its reference is dropped, which also
			// empties the caller's own copy of it.
			if (this.years != null) {
				this.years.clear();
				this.years = null;
			}

			this.years = years;
			notifyDataSetChanged();
		}

	}
}

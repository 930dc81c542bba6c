/*
 * Shows a three-page home pager (recommend, quality, serial) with a tab strip and a search button,
 * and its pages are fixed fragments created once in initView. initData only fetches the channel
 * tag list from the network and saves it through ChannelTagDao; nothing here updates the pager
 * from that list. Selecting a page posts a FeedRefreshIconEvent and logs page 1, and tapping a tab
 * that is already selected scrolls that page to the top.
 */
package com.sina.sinablog.ui.home.channel;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.cache.channel.ChannelTagDao;
import com.sina.sinablog.customview.vpheaderscroll.widget.SlidingTabLayout;
import com.sina.sinablog.models.event.FeedRefreshIconEvent;
import com.sina.sinablog.models.jsondata.topic.DataGetChannelTag;
import com.sina.sinablog.models.jsonui.topic.ChannelTag;
import com.sina.sinablog.network.ChannelNavRequest;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.ui.base.BaseFragment;
import com.sina.sinablog.ui.quality.QualityFragment;
import com.sina.sinablog.ui.serial.SerialHomeFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * @Note 博客主页面
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener,SlidingTabLayout.TabClick {


	public static final int TAB_RECOMMEND = 0; // 推荐
	public static final int TAB_QUALITY = 1; // 精华
	public static final int TAB_SERIAL=2;   //连载
	private SerialHomeFragment serialFragment;

	private static final boolean IS_DEBUG = false;

	private static final String TAG = HomeFragment.class.getSimpleName();
	private View dividerLine;

	private SlidingTabLayout tabLayout;
	private ImageView searchButton;
	private ViewPager viewPager; // 推荐，精华，连载三个页面


	private BaseFragment[] fragments;

	private ProgramFragment recommendFragment;
	/**
	 * The page shown first; it stays 0 unless the one-argument constructor sets it.
	 */
	private int initialPage = 0;
	private ChannelNavRequest channelRequest;

	/**
	 * The index is used once, when initView attaches the adapter.
	 */
	public HomeFragment(int initialPage){
		this.initialPage = initialPage;
	}
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_home;
	}

	@Override
	protected void applyTheme(int theme) {
		// The search icon is the same in both themes; only the tab colors, the indicator and the
		// divider change, and theme 1 picks the night set.
		searchButton.setImageResource(R.drawable.search_common);
		if(theme!=1){
			tabLayout.setTabTextColor(getResources().getColorStateList(R.color.title_tab_txt_selecter));
			tabLayout.setSelectedIndicatorColors(0xffff7043);
			dividerLine.setBackgroundColor(0xfff7f7f7);
		} else {
			tabLayout.setTabTextColor(getResources().getColorStateList(R.color.title_tab_txt_selecter_night));
			tabLayout.setSelectedIndicatorColors(0xffa34424);
			dividerLine.setBackgroundColor(0xff1D1D1D);
		}

	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		channelRequest = new ChannelNavRequest();
		// Failures are ignored, and a success only writes the list to the local cache.
		channelRequest.fetchChannelNav(new ChannelNavRequest.ChannelNavCallback(TAG) {
			@Override
			public void onRequestFail(ResponseResult<DataGetChannelTag> responseResult) {
			}

			@Override
			public void onRequestSucc(Object responseResult) {
				if (responseResult instanceof DataGetChannelTag) {
					DataGetChannelTag result = (DataGetChannelTag) responseResult;
					if (result.isSucc()) {
						List<ChannelTag> data = result.getData();
						if (data != null) {
							ChannelTagDao.saveTags(data);
						}
					}
				}

			}
		});
	}


	@Override
	protected void initView(View view) {


		viewPager = (ViewPager) view.findViewById(R.id.home_pager);
		// With three pages, a limit of two keeps every page alive whichever page is shown.
		viewPager.setOffscreenPageLimit(2); // 缓存两个页面

		// The array is kept in fragments so that getCurrentFragment and tabClick can index it by
		// page, and the recommend page is created with tag id "11". The adapter gets the
		// activity's fragment manager, not a child manager.
		HomePagerAdapter adapter = new HomePagerAdapter(getActivity().getSupportFragmentManager(),
				fragments = new BaseFragment[]{
						recommendFragment = ProgramFragment.newInstance(TAB_RECOMMEND, "11", "推荐"),
						new QualityFragment(),serialFragment = new SerialHomeFragment()
				});

		viewPager.setAdapter(adapter);
		// Applied right after setAdapter and before the tabs are bound.
		viewPager.setCurrentItem(initialPage);



		searchButton = (ImageView) view.findViewById(R.id.home_search_btn);
		searchButton.setOnClickListener(this);



		tabLayout = (SlidingTabLayout) view.findViewById(R.id.home_tabs);
		tabLayout.setCustomTabView(R.layout.fragment_home_tab_item, R.id.tab_item_text);
		// The custom tab layout must be set before setViewPager builds the tabs.
		tabLayout.setViewPager(viewPager);
		tabLayout.setTabBackgroundColor(Color.TRANSPARENT);
		tabLayout.setTabLineColor(Color.TRANSPARENT);
		// Tab taps go to tabClick, while swipes are reported through the page listener added
		// below.
		tabLayout.setTabClick(this);

		dividerLine = view.findViewById(R.id.divider_line);

		viewPager.addOnPageChangeListener(this);

	}

	public BaseFragment getCurrentFragment(){
		if(viewPager != null){
			// The page index doubles as the array index, so the order of the array must match the
			// adapter's pages.
			return fragments[viewPager.getCurrentItem()];
		}

		return null;
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()){
			case R.id.home_search_btn:
				// 搜索
				ActivityNavigator.startSearch(v.getContext(), 3);
				BlogApplication.sinaLogger.logEvent("","","BS_FEED_SEARCH",null);

				break;

		}
	}


	public void setCurrentPage(int position){

		if(viewPager != null){
			viewPager.setCurrentItem(position);;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Selecting page 1 is logged with a different code than a tap on its tab in tabClick.
		if (position == 1)
			BlogApplication.sinaLogger.logEvent("", "Bksbtn", "SC", null);

		EventBus.getDefault().post(new FeedRefreshIconEvent(position == 0));

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * The no-argument constructor leaves initialPage at 0.
	 */
	public HomeFragment(){

	}

	@Override
	public void tabClick(int position,boolean isReselected) {
		if(isReselected){
			// Only a tap on the tab that is already selected scrolls that page back to the top.
			fragments[position].smoothScrollTop();
		}
		if (position == 1)
			BlogApplication.sinaLogger.logEvent("", "Bksbtn", "C", null);
	}
}

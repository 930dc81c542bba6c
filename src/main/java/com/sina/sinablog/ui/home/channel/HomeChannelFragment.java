/*
 * Shows the home channel pager, a tab strip over a ViewPager driven by HomeChannelAdapter, where
 * the first four pages are fixed and the rest follow the channel tag list. The list comes from
 * saved instance state; without it, the list is read from ChannelTagDao and a network fetch
 * follows, which saves the server list, reads it back from the DAO and rebinds the pager. Event
 * bus handlers rebuild or move the pager when tabs are clicked or reordered, and they fetch again
 * after login or logout. initData uses the views found in initView, and each list shown has the
 * tag with id "11" removed first.
 */
package com.sina.sinablog.ui.home.channel;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.cache.channel.ChannelTagDao;
import com.sina.sinablog.customview.vpheaderscroll.widget.SlidingTabLayout;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.FeedRefreshIconEvent;
import com.sina.sinablog.models.event.HomeProgramRefresh;
import com.sina.sinablog.models.event.ProgramTabChange;
import com.sina.sinablog.models.event.ProgramTabClick;
import com.sina.sinablog.models.jsondata.topic.DataGetChannelTag;
import com.sina.sinablog.models.jsonui.topic.ChannelTag;
import com.sina.sinablog.network.ChannelNavRequest;
import com.sina.sinablog.network.OkHttpUtils;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.ui.MainActivity;
import com.sina.sinablog.ui.base.BaseFragment;
import com.sina.sinablog.ui.find.AttentionRecommendActivity;
import com.sina.sinablog.ui.home.channel.drag.ChannelSortPopup;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomeChannelFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private TextView hotTitle;
    private View dividerLine;
    private ImageView searchButton;
    private ImageView followAddButton;

    private static final String TAG = HomeChannelFragment.class.getSimpleName();

    public static final String KEY_INDEX = "TAG_INDEX";
    private static final String KEY_CHANNEL = "TAG_CHANNEL"; //　频道分类
    private static final int REQUEST_LIMIT = 100;

    private View tabLayoutContainer;
    private View shadowLeft, shadowRight;
    private ImageView sortIcon;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    /**
     * Tags currently shown as pages 4 and up; this same list object is handed to the adapter.
     */
    private ArrayList<ChannelTag> channelTags;
    private ChannelSortPopup sortPopup;
    private HomeChannelAdapter adapter;
    private ChannelNavRequest channelRequest;
    /**
     * Stops overlapping fetches in refresh. It is cleared on failure (except code -21002), on a
     * successful UI update, or by a login or logout event.
     */
    private boolean refreshing = false;
    /**
     * Tag id of the page shown when the sort popup was opened, or empty for a fixed page; after a
     * reorder it is used to land on the same tag again.
     */
    private String selectedTagId;

    private void clearNetworkCache(){
        // Cancels pending requests tagged with TAG, such as a fetch still running from refresh.
        OkHttpUtils.cancelOnMainThread(TAG);
    }

    /**
     * @Note 移除 id 为 11 的频道，如果存在
     * @param channelList
     */
    private void removeSearchChannel(List<ChannelTag> channelList){
        // A null list is left alone. Only the first match is removed, and the loop stops right
        // after the removal, because iterating on after removing from the list inside a for-each
        // loop would throw ConcurrentModificationException.
        if(channelList == null){
            return;
        }
        for(ChannelTag channelTag : channelList){
            if(TextUtils.equals("11", channelTag.getTag_id()) ){
                // 只移除 id 为 11 的频道
                channelList.remove(channelTag);
                break;
            }
        }
    }


    public void selectPage(int selectPage) {
        // Does nothing until initView has found the pager.
        if (viewPager != null) {
            viewPager.setCurrentItem(selectPage);
        }
    }

    public void dismissSortPopup() {
        // Goes through the popup's own back-press handling; hideSortPopup dismisses the popup
        // directly instead.
        if (sortPopup != null) {
            sortPopup.onBackPressed();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_channel;
    }

    @Override
    protected void applyTheme(int theme) {
        // Theme value 1 selects the night colors and a tab strip at 0.6 alpha; any other value
        // uses the day set.
        if (theme != 1) {
            tabLayout.setTabBackgroundColor(getResources().getColor(R.color.white));
            tabLayout.setAlpha(1);
            tabLayout.setTabLineColor(getResources().getColor(R.color.divider_line));
            tabLayout.setTabTextColor(getResources().getColorStateList(R.color.title_tab_txt_selecter));
            hotTitle.setTextColor(0xff000000);
            dividerLine.setBackgroundColor(0xfff7f7f7);
            shadowLeft.setBackgroundResource(R.drawable.home_channel_sort_edge);
            shadowRight.setBackgroundResource(R.drawable.home_channel_sort_edge);
            sortIcon.setImageResource(R.mipmap.home_channel_sort);
            searchButton.setImageResource(R.drawable.icon_search);
            followAddButton.setImageResource(R.drawable.icon_follow_add);
        } else {
            tabLayout.setTabBackgroundColor(getResources().getColor(R.color.white_night));
            tabLayout.setAlpha((float) 0.6);
            tabLayout.setTabLineColor(getResources().getColor(R.color.divider_line_night));
            tabLayout.setTabTextColor(getResources().getColorStateList(R.color.title_tab_txt_selecter_night));
            hotTitle.setTextColor(0xff808080);
            dividerLine.setBackgroundColor(0xff1D1D1D);
            shadowLeft.setBackgroundResource(R.drawable.home_channel_sort_edge_night);
            shadowRight.setBackgroundResource(R.drawable.home_channel_sort_edge_night);
            sortIcon.setImageResource(R.mipmap.home_channel_sort_night);
            searchButton.setImageResource(R.drawable.icon_search_night);
            followAddButton.setImageResource(R.drawable.icon_follow_add_night);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // After a restart the tag list comes back from the saved bundle, so no DAO read or network
        // refresh happens.
        if (savedInstanceState != null) {
            channelTags = savedInstanceState.getParcelableArrayList(KEY_CHANNEL);
        }

        boolean needRefresh = false;
        if (channelTags == null) {
            needRefresh = true;
            // With no saved list, this reads the local cache, strips the tag with id "11", and
            // marks that a network refresh must follow.
            channelTags = ChannelTagDao.getAllTags();

            // 移除 id 为 11 的频道
            removeSearchChannel(channelTags);

            adapter = new HomeChannelAdapter(getChildFragmentManager());
        } else {
            adapter = new HomeChannelAdapter(getChildFragmentManager());
        }

        // The adapter must have its tags, and so its fragment array, before it is attached,
        // because the pager asks for items as soon as setAdapter runs.
        adapter.setChannelTags(channelTags);
        viewPager.setAdapter(adapter);
        // The custom tab view has to be set before setViewPager, which builds the tabs from the
        // adapter titles.
        tabLayout.setCustomTabView(R.layout.fragment_home_program_tab_item, R.id.tab_item_text);
        tabLayout.setViewPager(viewPager);
        if (getArguments() != null) {
            // An index passed in the arguments picks the first page shown; a missing key gives 0,
            // the recommend page.
            selectPage(getArguments().getInt("discover_child_index"));
        }
        if (needRefresh) {
            // Runs last so that the fetch result rebinds a pager that is already set up.
            refresh();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void initView(View view) {
        tabLayoutContainer = view.findViewById(R.id.tab_layout);
        shadowLeft = view.findViewById(R.id.shadow_left);
        shadowRight = view.findViewById(R.id.shadow_right);
        sortIcon = view.findViewById(R.id.sort_icon);
        sortIcon.setOnClickListener(this);

        viewPager = view.findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(this);
        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setTabTextSize(16);

        hotTitle = (TextView) view.findViewById(R.id.hot_title);
        dividerLine = view.findViewById(R.id.divider_line);
        searchButton = (ImageView) view.findViewById(R.id.home_search_btn);
        followAddButton = (ImageView) view.findViewById(R.id.home_follow_add);

        searchButton.setOnClickListener(this);
        followAddButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_follow_add:
                // 关注
                Intent intent = new Intent(getActivity(), AttentionRecommendActivity.class);
                startActivity(intent);
                break;
            case R.id.home_search_btn:
                // 搜索
                ActivityNavigator.startSearch(v.getContext(), 3);
                BlogApplication.sinaLogger.logEvent("", "", "BS_FEED_SEARCH", null);

                break;
            case R.id.sort_icon:
                if (sortPopup == null) {
                    sortPopup = new ChannelSortPopup();
                }
                // The page index minus the four fixed pages gives the tag index, so page 6 is tag
                // 2; a fixed page gives a negative value and leaves selectedTagId empty.
                int position = viewPager.getCurrentItem() - 4;
                if (channelTags.isEmpty() || position < 0 || position >= channelTags.size()) {
                    selectedTagId = "";
                } else {
                    selectedTagId = channelTags.get(position).getTag_id();
                }
                // The host activity must be a MainActivity; its toolbar is passed to the popup
                // together with the current theme.
                sortPopup.show(getContext(), ((MainActivity) getActivity()).mToolbar, themeMode);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Both page listeners are detached so that neither keeps calling into this fragment after
        // it is destroyed.
        if (tabLayout != null) {
            tabLayout.setOnPageChangeListener(null);
        }
        if(viewPager != null){
            viewPager.removeOnPageChangeListener(this);
        }
        super.onDestroy();
    }

    /**
     * The handler names follow the greenrobot EventBus convention for delivering events on the
     * main thread.
     */
    public void onEventMainThread(HomeProgramRefresh event) {
        refresh();
    }

    public void onEventMainThread(ProgramTabClick event) {
        // Event positions count tags, so 4 is added to get the page; a negative value means no
        // click.
        final int clickPosition = event.getClickPosition() > -1 ? event.getClickPosition() + 4 : -1;
        System.out.println("onEventMainThread ProgramTabClick clickPosition = " + clickPosition);
        if (clickPosition > -1) {
            int maxPosition = channelTags.size() + 4;
            // The target is clamped to the last page: with 3 tags there are 7 pages, so a click on
            // tag 5 maps to page 9 and is clamped to page 6.
            int scrollToPositon = maxPosition > clickPosition ? clickPosition : maxPosition - 1;
            if (viewPager.getCurrentItem() != scrollToPositon) {
                viewPager.setCurrentItem(scrollToPositon, false);
            } else {
                // Calling setCurrentItem for the page already shown fires no selection callback,
                // so the tab strip is told directly.
                tabLayout.onViewPagerPageSelected(scrollToPositon);
            }
        }
    }

    public void onEventMainThread(ProgramTabChange event) {
        // The reordered tags are read again from the DAO instead of using the event's ids, and the
        // tag with id "11" is then stripped.
        ArrayList<ChannelTag> changeData = ChannelTagDao.getAllTags();

        // 移除 id 为 11 的频道
        removeSearchChannel(changeData);

        channelTags = changeData;
        System.out.println("onEventMainThread ProgramTabChange mChannelTags changeData size = " + (channelTags == null ? "null" : channelTags.size()) + " , ids = " + event.getIds());


        // The target page is chosen in this order: the tag clicked in the event, then the tag that
        // was shown when the sort popup opened (found by id in the new order), then the current
        // page.
        int index = viewPager.getCurrentItem(); // 默认保持当前页
        if(event.getClickPosition() > -1){
            index = event.getClickPosition() + 4; // 前 4 个为固定标签
        } else if (!TextUtils.isEmpty(selectedTagId)) {
            for (int i = 0; i < channelTags.size(); i++) {
                if (TextUtils.equals(selectedTagId, channelTags.get(i).getTag_id())) {
                    // For example, if the selected tag moved to index 2, the target becomes page
                    // 6.
                    index = i + 4;
                    break;
                }
            }
        }

        // A fresh adapter with fresh fragments replaces the old one; setAdapter resets the pager,
        // so the index chosen above is applied afterwards.
        adapter = new HomeChannelAdapter(getChildFragmentManager());
        adapter.setChannelTags(channelTags);
        viewPager.setAdapter(adapter);

        tabLayout.setViewPager(viewPager, index);
        // As in the tab-click handler, reselecting the page already shown fires no callback, so
        // the tab strip is updated directly.
        if(index != viewPager.getCurrentItem()){
            viewPager.setCurrentItem(index, false);
        }else{
            tabLayout.onViewPagerPageSelected(index);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Posts a FeedRefreshIconEvent that carries true only when page 0 is selected and false for
     * every other page.
     */
    @Override
    public void onPageSelected(int position) {
        //0是推荐
        EventBus.getDefault().post(new FeedRefreshIconEvent(position == 0));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The saved list is what initData restores; the page index is stored under KEY_INDEX.
        if (channelTags != null) {
            outState.putParcelableArrayList(KEY_CHANNEL, channelTags);
        }
        if (viewPager != null) {
            outState.putInt(KEY_INDEX, viewPager.getCurrentItem());
        }
        super.onSaveInstanceState(outState);
    }

    public void onEventMainThread(BlogEvent event) {

        if(event == null ){
            return;
        }

        switch (event.eventType){
            case TYPE_LOGOUT: case TYPE_LOGIN_BIND_PHONE:
            case TYPE_LOGIN:

                    // Skipped once the activity is gone or finishing.
                    if(getActivity() == null || getActivity().isFinishing()){
                        break;
                    }

                    clearNetworkCache();  //清理缓存

                    // The flag is cleared after the cancel so that the refresh below is not
                    // blocked by the fetch that was just cancelled.
                    refreshing = false;

                    refresh();

                break;
        }
    }

    public void refresh() {
        System.out.println(TAG + " , refresh isRefreshing = " + refreshing);
        // A second call while a fetch is still outstanding does nothing; the result of the first
        // fetch rebinds the pager.
        if (refreshing) {
            return;
        }
        refreshing = true;

        // The request object is created once and reused by later refreshes.
        if(channelRequest == null){
            channelRequest = new ChannelNavRequest();
        }

        channelRequest.fetchChannelNav(new ChannelNavRequest.ChannelNavCallback(TAG){
            // With code -21002 the flag stays set, so later refresh calls return early until a
            // login or logout event clears it.
            @Override
            public void onRequestFail(ResponseResult<DataGetChannelTag> responseResult) {

                // 错误码 -21002 时不重置刷新状态
                if(responseResult.getCode() != -21002){
                    refreshing = false;
                }
            }

            @Override
            public void onRequestSucc(Object responseResult) {

                // Nothing is reset when the result is of another type, is unsuccessful or has no
                // data; in those cases refreshing stays true.
                if(responseResult instanceof  DataGetChannelTag){
                    DataGetChannelTag result = (DataGetChannelTag)responseResult;

                    if(result.isSucc()){
                        List<ChannelTag> data = result.getData();
                        if(data != null){
                            //　移除 id 为 11 的频道
                            removeSearchChannel(data);

                            //   保存到本地
                            ChannelTagDao.saveTags(data);

                            //run this task in UI thread
                            if(getActivity() != null && !getActivity().isFinishing()){
                                // The UI shows the list read back from the DAO after saving, not
                                // the raw server list, and that list is stripped of the id "11"
                                // tag again.
                                refreshing = false;
                                channelTags = ChannelTagDao.getAllTags();

                                //　移除 id 为 11 的频道
                                removeSearchChannel(channelTags);

                                // The pager work is posted to the UI thread; the flag and the list
                                // above are set before it runs.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // setChannelTags rebuilds the fragment array and clears
                                        // the adapter's previous list, which this field no longer
                                        // points to after the reassignment above.
                                        adapter.setChannelTags(channelTags);

                                        // Re-setting the same adapter makes the pager rebuild its
                                        // pages for the new tag count; it would go back to page 0,
                                        // so the page shown (e.g. one a link chose) is kept.
                                        int shown = viewPager.getCurrentItem();
                                        viewPager.setAdapter(viewPager.getAdapter());
                                        viewPager.setCurrentItem(shown, false);

                                        // Rebuilds the tab strip for the new page count.
                                        tabLayout.setViewPager(viewPager);

                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    public void refreshFragmentIfCurrent(ProgramFragment fragment) {
        // Refreshes only when the given fragment is the one the adapter recorded as shown.
        if (fragment != null && adapter != null && fragment == adapter.currentFragment) {
            fragment.refreshIfNeeded();
        }
    }

    public void scrollTop2Refresh() {
        if(adapter != null && adapter.currentFragment != null){
            // Forwards to scroll2TopOr2Refresh on the shown list fragment; does nothing before any
            // list page has been shown.
            adapter.currentFragment.scroll2TopOr2Refresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void refreshCurrentFragment(){
        // Only ProgramFragment pages are refreshed here; any other shown page is ignored.
        if(adapter != null && adapter.currentFragment != null && adapter.currentFragment instanceof  ProgramFragment){
            ((ProgramFragment)adapter.currentFragment).refreshIfNeeded();
        }
    }

    public void hideSortPopup() {
        if (sortPopup != null)
            sortPopup.dismiss();
    }

    public ChannelTag getChannelTag(int index) {
        if (channelTags != null) {
            // The index counts tags, not pages; past the end of the list, or with no list, the
            // result is null.
            if (index < channelTags.size()) {
                return channelTags.get(index);
            }
        }
        return null;
    }

    public Fragment getCurrentFragment() {
        if (viewPager != null) {
            // Reads the adapter's array, so the instance returned is the one built by the latest
            // setChannelTags call.
            return adapter.getItem(viewPager.getCurrentItem());
        }
        return null;
    }

    public PopupWindow getSortPopup() {
        // Null until the sort icon has been clicked once.
        return sortPopup == null ? null : sortPopup.getPopupWindow();
    }

    public boolean isSortPopupShowing() {
        return sortPopup != null && sortPopup.isShowing();
    }
}

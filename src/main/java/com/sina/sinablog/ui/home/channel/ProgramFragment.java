/*
 * Drives one channel of the home feed. When the view is set up it shows the first cached page from
 * FeedChannelTable. It then refreshes from the network if the channel's recorded request time is
 * older than CACHE_EXPIRE_MS or its tag id contains a comma. Both refresh and load-more go through
 * loadChannelData, which uses ThemeRecommendRequest for channel "11" and RecommendFeedApi for
 * every other channel. It stores each response and its paging marks through updateTagMark and
 * FeedChannelTable before passing the result on with mainThread. Channel "11" alone also loads a
 * focus header and the app launch config. A scroll listener and reportVisibleItems log which rows
 * were shown, and a sliding banner reports how many items a refresh added.
 */
package com.sina.sinablog.ui.home.channel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.cache.channel.ChannelTagDao;
import com.sina.sinablog.cache.channel.FeedChannelTable;
import com.sina.sinablog.cache.channel.FindBlogListTable;
import com.sina.sinablog.cache.channel.FindThemeTable;
import com.sina.sinablog.config.AppConfig;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.customview.CommonEmptyView;
import com.sina.sinablog.models.event.AttentionStateBlogEvent;
import com.sina.sinablog.models.event.AttentionStateThemeEvent;
import com.sina.sinablog.models.event.HomeChannelSequenceChanged;
import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsondata.DataChannelList;
import com.sina.sinablog.models.jsondata.DataConfig;
import com.sina.sinablog.models.jsondata.DataFocus;
import com.sina.sinablog.models.jsonui.FeedChannel;
import com.sina.sinablog.models.jsonui.FeedChannelList;
import com.sina.sinablog.models.jsonui.UpdateConfig;
import com.sina.sinablog.models.jsonui.topic.ChannelTag;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.ConfigApi;
import com.sina.sinablog.network.FocusRequest;
import com.sina.sinablog.network.OkHttpUtils;
import com.sina.sinablog.network.RecommendFeedApi;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.theme.ThemeRecommendRequest;
import com.sina.sinablog.ui.MainActivity;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.ui.home.FeedListAdapter;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.NetworkUtils;
import com.sina.sinablog.utils.ToastUtils;

import java.util.List;

/**
 * Main Home Program Fragment
 */
public class ProgramFragment extends BaseListFragment<FeedListAdapter, DataChannelList> {
    /**
     * Prefix for the console logs and the tag handed to every network callback.
     */
    private static final String TAG = ProgramFragment.class.getSimpleName();
    /**
     * 数据缓存有效时长
     */
    private static final long CACHE_EXPIRE_MS = AppConfig.FEED_CACHE_HOURS * 3600000;

    /**
     * Reason codes passed to reportVisibleItems; they follow the numbering described in that
     * method's doc comment.
     */
    private static final int SCROLL_REASON_INIT = 1;
    private static final int SCROLL_REASON_RESTORE = 1;
    private static final int SCROLL_REASON_NEW_FEEDS = 2;
    private static final int SCROLL_REASON_SCROLLED = 3;

    /**
     * Rows read per local page by getPage, and the page size sent with every network request.
     */
    private final int pageSize = 10;
    /**
     * Channel metadata plus the start mark, end mark and request time used for paging;
     * initOtherData builds it in memory for "11" and reads it from ChannelTagDao otherwise, and
     * most paths check it for null.
     */
    private ChannelTag channelTag;
    /**
     * Time of the last successful feed response; showNewFeedsToast measures the draw duration from
     * it.
     */
    private long lastRequestTime;
    /**
     * Argument keys written by newInstance, read back in initOtherData and written again in
     * onSaveInstanceState.
     */
    protected static final String BUNDLE_FRAGMENT_INDEX = "BaseFragment.BUNDLE_FRAGMENT_INDEX";
    protected int fragmentIndex;
    protected static final String BUNDLE_FRAGMENT_CHANNEL_ID = "ProgramFragment.BUNDLE_FRAGMENT_CHANNEL_ID";
    protected static final String BUNDLE_FRAGMENT_NAME = "ProgramFragment.BUNDLE_FRAGMENT_NAME";
    protected static final String BUNDLE_FRAGMENT_NEED_REFRESH = "ProgramFragment.BUNDLE_FRAGMENT_NEED_REFRESH";
    private String channelId;
    private String channelName = "";
    private TextView newFeedsView;
    private Animation slideFromTopAnim;
    private Animation slideToTopAnim;
    /**
     * Stays true until the first theme-recommend success, and while true that request sends offset
     * 0 and page 0 whatever the action.
     */
    private boolean isFirstPage = true;
    /**
     * Only one request object of the two is used for a given channel: feedRequest for "11" and
     * channelRequest for the rest.
     */
    private ThemeRecommendRequest feedRequest = new ThemeRecommendRequest();
    private RecommendFeedApi channelRequest = new RecommendFeedApi();
    /**
     * Paging counters. For "11" each later refresh pre-increments feedOffset and each load-more
     * pre-increments requestPage; for other channels every call post-increments requestPage.
     */
    private int feedOffset = 0;
    private int requestPage = 0;
    /**
     * Counts applyTheme calls; the first call is not forwarded to the adapter, which already gets
     * themeMode when obtainLoadMoreAdapter builds it.
     */
    private int themeApplyCount = 0;

    private FocusRequest focusRequest;
    private ConfigApi configRequest;
    /**
     * Set by checkNeedRefresh and cleared only when refreshHandler actually starts the refresh, so
     * a refresh that was cancelled or skipped offline is tried again later.
     */
    private boolean needRefresh;

    /**
     * Re-armed on every refresh so the scroll listener calls updateFeedRefreshIcon at most once
     * per refresh.
     */
    private boolean pendingTopNotify = true;

    public ProgramFragment() {

    }

    /**
     * Replaces the adapter's rows with the first cached page (offset 0, up to pageSize rows); with
     * only 2 cached rows, for example, load-more is switched off here.
     */
    private void loadLocalData() {
        List<FeedChannel> rawList = FeedChannelTable.getPage(channelId, 0, pageSize);
        System.out.println(TAG + " getLocalData  " + fragmentIndex + ", channelId= " + channelId + ", name= " + channelName + " Data Count： " + rawList.size());
        FeedListAdapter localAdapter = getRecyclerAdapter();
        localAdapter.setData(rawList);
        //when init load over, at least 3 FeedChannel means can load more
        localAdapter.setCanLoadMore(localAdapter.getRealDataSize() >= 3);
    }

    /**
     * Synchronous, cache-only version of requestFocusData for channel "11": it parses the stored
     * focus JSON and hides the header for an empty list or shows it with the list; a null or
     * failed parse leaves the header unchanged.
     */
    private void applyLocalFocus() {
        if (!TextUtils.equals("11", channelId)) {
            return;
        }

        String focusJson = DataConfig2.getDataFocusJson();
        DataFocus localDataFocus = OkHttpUtils.createGson().fromJson(focusJson, DataFocus.class);
        if (localDataFocus != null && localDataFocus.isSucc()) {
            if (localDataFocus.data == null || localDataFocus.data.isEmpty()) { //如果为空
                if (getRecyclerAdapter().isHeaderShown()) { //如果显示则隐藏
                    getRecyclerAdapter().setHeaderShown(false);
                }
            } else { //不为空
                if (!getRecyclerAdapter().isHeaderShown()) {
                    getRecyclerAdapter().setHeaderShown(true);
                }
                getRecyclerAdapter().setFocusList(localDataFocus.data);
            }
        }

    }

    /**
     * Network version of applyLocalFocus, with the same show/hide rule for channel "11". Adapter
     * changes are posted with runOnUiThread and skipped when the activity is gone or finishing. A
     * failed request leaves the header as it was.
     */
    private void requestFocusData() {
        if (!TextUtils.equals("11", channelId)) {
            return;
        }

        if (focusRequest == null) {
            focusRequest = new FocusRequest();
        }
        focusRequest.fetchFocus(new FocusRequest.FocusCallback(TAG) {
            @Override
            public void onRequestSucc(Object data) {
                if (data instanceof DataFocus) {
                    // Must be final because the anonymous Runnable below captures it.
                    final DataFocus dataFocus = (DataFocus) data;
                    if (dataFocus.data == null || dataFocus.data.isEmpty()) { //如果为空
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getRecyclerAdapter().isHeaderShown()) { //如果显示则隐藏
                                        getRecyclerAdapter().setHeaderShown(false);
                                    }
                                }
                            });
                        }
                    } else { //不为空
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!getRecyclerAdapter().isHeaderShown()) {
                                        getRecyclerAdapter().setHeaderShown(true);
                                    }
                                    getRecyclerAdapter().setFocusList(dataFocus.data);
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataFocus> request) {

            }
        });
    }

    /**
     * For channel "11" only: a successful response stores its launch config, or clears the stored
     * one when the data is null. Failed or unsuccessful responses leave the stored config
     * untouched.
     */
    private void requestUpdateConfig() {
        if (!TextUtils.equals("11", channelId)) {
            return;
        }
        if (configRequest == null) {
            configRequest = new ConfigApi();
        }
        configRequest.loadConfig(new ConfigApi.ConfigRequest(TAG) {
            @Override
            public void onRequestSucc(Object data) {
                if (data instanceof DataConfig) {
                    DataConfig dataConfig = (DataConfig) data;
                    if (dataConfig.isSucc()) {
                        UpdateConfig updateConfig = dataConfig.data;
                        if (updateConfig != null) {
                            DataConfig2.setAppLaunchConfig(updateConfig);
                        } else {
                            DataConfig2.clearAppLaunchConfig();
                        }

                    }
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataConfig> request) {

            }
        });
    }

    /**
     * Action "up" is a refresh and anything else loads more. Nothing is requested while channelTag
     * is null.
     */
    private void loadChannelData(String action) {
        final boolean isRefresh = "up".equals(action) ? true : false;
        if (channelTag != null) {
            if ("11".equals(channelTag.getTag_id())) {
                // A refresh sends mark 0; load-more sends the stored end mark so the next batch
                // follows the last item already seen.
                long mark = 0;
                if (!isRefresh) {
                    mark = channelTag.getFeedMarkEnd();
                }
                // Traced arguments for the first request: offset 0 and page 0. Afterwards a
                // refresh sends ++feedOffset with requestPage unchanged (offset 0 becomes 1), and
                // load-more sends feedOffset with ++requestPage (page 0 becomes 1).
                feedRequest.requestRecommendThemes(new ThemeRecommendRequest.ThemeRecommendCallback(TAG) {
                    @Override
                    public void onRequestSucc(Object o) {
                        // Cleared on any success callback, before the type check, so later calls
                        // use the counters.
                        isFirstPage = false;
                        if (o instanceof DataChannelList) {
                            DataChannelList feedChannelList = (DataChannelList) o;
                            int showFeedCount = 0;
                            if (feedChannelList.isSucc()) {
                                FeedChannelList feedList = feedChannelList.data;
                                if (feedList != null) {
                                    if (channelTag != null) {
                                        // Clearing threshold 6 here, versus 3 for other channels;
                                        // see updateTagMark.
                                        showFeedCount = updateTagMark(feedChannelList, feedList,
                                                feedChannelList.getAction() == RequestAction.REQUEST_REFRESH, 6);
                                    }
                                    // Runs after updateTagMark so that, when a large refresh
                                    // deletes the channel's cached rows, the new rows are written
                                    // after the delete and are not wiped by it.
                                    FeedChannelTable.saveFeeds(feedChannelList.data.getFeed_list(), true, channelId);
                                }
                            }
                            // Stamped before mainThread so the draw duration logged in
                            // showNewFeedsToast covers handing the list on.
                            lastRequestTime = System.currentTimeMillis();
                            mainThread(feedChannelList);
                            // showFeedCount stays 0 for load-more and for failed responses, so the
                            // banner only appears after a refresh that returned items.
                            showNewFeedsToast(showFeedCount);
                        }
                    }

                    @Override
                    public void onRequestFail(ResponseResult<DataChannelList> request) {
                        mainThread(request);
                    }
                }, channelId, isFirstPage ? 0 : isRefresh ? ++feedOffset : feedOffset, isFirstPage ? 0 : isRefresh ?
                        requestPage : ++requestPage, mark, pageSize, action);
            } else {
                // Every call here advances requestPage, refresh or not. The direction flag is 0
                // for refresh and 1 for load-more, and the tag id goes along with it.
                channelRequest.loadRecommendFeed(new RecommendFeedApi.RecommendFeedRequest(TAG) {
                    @Override
                    public void onRequestSucc(Object o) {
                        if (o instanceof DataChannelList) {
                            DataChannelList feedChannelList = (DataChannelList) o;
                            int showFeedCount = 0;
                            if (feedChannelList.isSucc()) {
                                FeedChannelList feedList = feedChannelList.data;
                                if (feedList != null) {
                                    if (channelTag != null) {
                                        showFeedCount = updateTagMark(feedChannelList, feedList,
                                                feedChannelList.getAction() == RequestAction.REQUEST_REFRESH, 3);
                                    }
                                    FeedChannelTable.saveFeeds(feedChannelList.data.getFeed_list(), true, channelId);
                                }
                            }
                            lastRequestTime = System.currentTimeMillis();
                            // When the response carries no data, an empty DataChannelList is sent
                            // instead, with the common_data_empty message if the activity is still
                            // alive, and no banner is shown.
                            if (feedChannelList == null || feedChannelList.data == null) {
                                BaseJsonData<DataChannelList> tmp = new DataChannelList();
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    tmp.setMsg(getActivity().getString(R.string.common_data_empty));
                                }
                                mainThread(tmp);
                            } else {
                                mainThread(feedChannelList);
                                showNewFeedsToast(showFeedCount);
                            }
                        }
                    }

                    @Override
                    public void onRequestFail(ResponseResult<DataChannelList> request) {
                        mainThread(request);
                    }
                }, requestPage++, pageSize, isRefresh ? 0 : 1, channelTag.getTag_id());
            }
        }
    }

    /**
     * On refresh it records the start mark and the request time (checkNeedRefresh later compares
     * against that time) and counts the returned items. With threshold 6, a refresh of 8 items
     * deletes the channel's cached rows and tells setFeedMarkEnd to clear, then returns 8. A
     * refresh of 4 items flags the result to be added on top instead, then returns 4. The end mark
     * is always stored; load-more returns 0.
     */
    private int updateTagMark(DataChannelList feedChannelList, FeedChannelList feedList, boolean isRefresh,
                              int clearThreshold) {
        int feedsNum = 0;
        boolean needClearData = false;
        if (isRefresh) {
            ChannelTagDao.setFeedMarkStart(channelTag, feedList.getStartMark());
            //记录请求数据的时间
            ChannelTagDao.setFeedRequestTime(channelTag, System.currentTimeMillis());
            feedsNum = feedList.getFeed_list() != null && feedList.getFeed_list().size() > 0 ?
                    feedList.getFeed_list().size() : 0;
            if (feedsNum >= clearThreshold) {
                FeedChannelTable.deleteByChannelId(channelId);
                needClearData = true;
            } else {
                feedChannelList.setIsAddData(true);
            }
        }
        ChannelTagDao.setFeedMarkEnd(channelTag, feedList.getEndMark(), needClearData);
        return feedsNum;
    }

    /**
     * The banner slides in, and when that animation ends it starts the slide-out, whose end hides
     * the view. Both animations are created once and reused. The isAdded check keeps getResources
     * from running on a detached fragment.
     */
    private void showNewFeedsToast(final int feedsNum) {
        if (feedsNum <= 0) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        if (slideToTopAnim == null) {
            slideToTopAnim = AnimationUtils.loadAnimation(BlogApplication.getInstance(), R.anim.slide_to_top);
            slideToTopAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    newFeedsView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        if (slideFromTopAnim == null) {
            slideFromTopAnim = AnimationUtils.loadAnimation(BlogApplication.getInstance(), R.anim.slide_from_top);
            slideFromTopAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The slide-in may end after the fragment is detached, so the chain stops
                    // there.
                    if (!isAdded()) {
                        return;
                    }
                    newFeedsView.setVisibility(View.VISIBLE);
                    newFeedsView.startAnimation(slideToTopAnim);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        // themeMode 0 picks the day colours; any other value picks the night ones.
        newFeedsView.setText(getResources().getString(R.string.toast_num_new_feeds, feedsNum));
        newFeedsView.setTextColor(themeMode == 0 ? getResources().getColor(R.color
                .white) : getResources().getColor(R.color.c_b2b2b2));
        newFeedsView.setBackgroundColor(themeMode == 0 ? getResources().getColor(R.color
                .action_bar_toast_bg) : getResources().getColor(R.color.color_accent_night));
        newFeedsView.startAnimation(slideFromTopAnim);
        //为了兼容 停止滑动后 数据刷新 导致上报数据异常，这里直接标志位置为-1
        reportVisibleItems(getRecyclerView(), SCROLL_REASON_NEW_FEEDS, -1);
        BlogApplication.sinaLogger.trackDrawDuration("feed", System.currentTimeMillis() - lastRequestTime);
    }

    /**
     * @return return a instance of ProgramFragment
     */
    public static ProgramFragment newInstance(int index, String channelId, String channelName) {
        // Everything the fragment needs travels in the arguments Bundle so the system can recreate
        // it; initOtherData reads it back.
        ProgramFragment fragment = new ProgramFragment();
        System.out.println(TAG + " newInstance channelId = " + channelId + ", name = " + channelName + ", index = " + index);
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_FRAGMENT_INDEX, index);
        bundle.putString(BUNDLE_FRAGMENT_CHANNEL_ID, channelId);
        bundle.putString(BUNDLE_FRAGMENT_NAME, channelName);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Message 1 clears needRefresh before starting the refresh, so later visibility changes do not
     * queue a second one.
     */
    private Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                needRefresh = false;
                setIsUpdating(true, RequestAction.REQUEST_REFRESH, true, false);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Drops any queued refresh and detaches the header and list scroll listeners before the
        // base class tears down.
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
        if (getRecyclerAdapter().themeHeader != null) {
            getRecyclerAdapter().themeHeader.removeScrollListener();
        }
        if (getRecyclerAdapter().userHeader != null) {
            getRecyclerAdapter().userHeader.removeScrollListener();
        }
        if (getRecyclerView() != null) {
            getRecyclerView().removeOnScrollListener(scrollListener);
        }
        super.onDestroy();
    }

    /**
     * Only ever sets needRefresh, never clears it. A tag whose recorded request time is 0 counts
     * as expired as soon as the clock is past CACHE_EXPIRE_MS, and a comma anywhere in the tag id
     * forces a refresh.
     */
    private void checkNeedRefresh() {
        if (channelTag != null) {
            long lastFeedRequest = channelTag.getFeedRequestTime();
            if ((System.currentTimeMillis() - lastFeedRequest) > CACHE_EXPIRE_MS) {
                needRefresh = true;
            }
            if (channelTag.getTag_id().contains(",")) {
                needRefresh = true;
            }
        }

        System.out.println(TAG + " checkNeedRefresh mNeedRefresh = " + needRefresh + " , channelId = " + channelId + ", name= " + channelName + " ,mFragmentIndex = " + fragmentIndex);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_program;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        // Banner view animated by showNewFeedsToast and hidden again by cachedViewUsed.
        newFeedsView = (TextView) rootView.findViewById(R.id.action_bar_toast);
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        // channelTag is resolved from the arguments before the visibility report, checkNeedRefresh
        // and reportChannelEntry, which all read the channel fields.
        Bundle bundle = getArguments();
        if (bundle != null) {
            channelId = bundle.getString(BUNDLE_FRAGMENT_CHANNEL_ID);
            channelName = bundle.getString(BUNDLE_FRAGMENT_NAME);
            fragmentIndex = bundle.getInt(BUNDLE_FRAGMENT_INDEX, 0);
        }
        System.out.println(TAG + " initOtherData == " + fragmentIndex + " , channelId = " + channelId + ", name= " + channelName);
        // Channel "11" gets a tag built in memory with fixed id and name instead of a
        // ChannelTagDao lookup.
        if (channelId.equals("11")) {
            channelTag = new ChannelTag();
            channelTag.setTag_id("11");
            channelTag.setTag_name("推荐");
        } else {
            channelTag = ChannelTagDao.getTagById(channelId);
        }
        System.out.println(TAG + " initOtherData lid = " + channelId + ",name =" + channelName + " , mCurrentSubscribe = " + channelTag);
        //页面加载 上报展示状态
        reportVisibleItems(getRecyclerView(), SCROLL_REASON_INIT, -1);
        checkNeedRefresh();
        reportChannelEntry();
    }

    @Override
    protected boolean needInitRefreshData() {
        // Returns false on both paths. Inside HomeChannelFragment the parent decides through
        // refreshFragmentIfCurrent; otherwise the fragment refreshes itself when needRefresh is
        // set.
        Fragment parent = getParentFragment();
        System.out.println("needInitRefreshData ProgramFragmentRefresh fragment = " + parent);
        if (parent != null && parent instanceof HomeChannelFragment) {
            ((HomeChannelFragment) parent).refreshFragmentIfCurrent(this);
            return false;
        } else {
            refreshIfNeeded();
        }
        return false;
    }

    public void refreshIfNeeded() {
        if (needRefresh) {
            scheduleRefresh(10);
        }
    }

    /**
     * Clearing first keeps at most one refresh queued. When offline it shows the no-connection UI
     * instead and leaves needRefresh set, so a later visibility change retries.
     */
    private void scheduleRefresh(long delayMillis) {
        refreshHandler.removeCallbacksAndMessages(null);
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            updateUIWhenNotConnection();
        } else {
            refreshHandler.sendEmptyMessageDelayed(1, delayMillis);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves under the same keys as the arguments, so a restored state reads back the same
        // values.
        outState.putString(BUNDLE_FRAGMENT_CHANNEL_ID, channelId);
        outState.putString(BUNDLE_FRAGMENT_NAME, channelName);
        outState.putInt(BUNDLE_FRAGMENT_INDEX, fragmentIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        System.out.println(TAG + " setUserVisibleHint = " + needRefresh + " , "
                + (channelTag == null ? "empty" : channelTag.getTag_name() + " , isVisibleToUser = " + isVisibleToUser));
        // Becoming visible with a pending refresh queues it after 10 ms; being hidden cancels it
        // while needRefresh stays true for the next time it is shown.
        if (isVisibleToUser && needRefresh) {
            scheduleRefresh(10);
        } else if (!isVisibleToUser && needRefresh) {
            if (refreshHandler != null) {
                refreshHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    public void onEventMainThread(HomeChannelSequenceChanged event) {
        // Only channel "11" uses the channel order; the adapter gets the new tags and every row is
        // redrawn.
        if (TextUtils.equals("11", channelId)) {
            getRecyclerAdapter().setChannelTags(event.getChannelTags());
            getRecyclerAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Removing before adding keeps the listener from being registered twice when the view is
        // set up again.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);

        // The focus header state is applied before the cached rows are loaded into the adapter.
        applyLocalFocus();

        loadLocalData();
    }

    @Override
    public void smoothScrollTop() {
        smoothScrollToTop();
    }

    @Override
    protected void refresh(boolean isUserAction) {
        super.refresh(isUserAction);

        // Re-arms the one-time notice for the scroll listener; addTopData is true only for
        // refreshes the user did not start.
        pendingTopNotify = true;
        addTopData = !isUserAction;

        if (channelTag != null && TextUtils.equals("11", channelTag.getTag_id()) && getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateFeedRefreshIcon(false, true);
        }

        // Only a user-started refresh also reloads the focus header, the launch config and both
        // header views; every refresh then requests new feeds.
        if (isUserAction) {
            requestFocusData();
            requestUpdateConfig();
            if (getRecyclerAdapter().themeHeader != null) {
                getRecyclerAdapter().themeHeader.loadData();
            }
            if (getRecyclerAdapter().userHeader != null) {
                getRecyclerAdapter().userHeader.loadData();
            }
        }

        loadChannelData("up");

    }

    @Override
    protected void loadMore() {
        // Reads the next cached page from the current row count, so with 10 rows shown and
        // pageSize 10 it asks the table for rows 10 to 19. The network is used only once the cache
        // runs out.
        List<FeedChannel> data = FeedChannelTable.getPage(channelId, getRecyclerAdapter().getRealDataSize(), pageSize);
        if (data.isEmpty()) { //检查本地data 没有数据 去网络加载
            loadChannelData("down");
        } else { //如果有数据 直接添加
            addLocalMoreData(data);
        }
    }

    @Override
    protected void loadDataFail(boolean isList, DataChannelList errorData) {
        // Nothing is shown when the activity is gone. Special codes go to CommentErrorHandler, the
        // two listed codes are silent, and any other code shows the server message as a toast.
        String code = errorData.getCode();
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (CommentErrorHandler.isSpecialCode(code)) {
                CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, code);
            } else if (!"S90001".equals(code)
                    && !"S10003".equals(code)) {
                ToastUtils.makeShortToast(getActivity(), errorData.getMsg());
            }
        }
    }

    @Override
    protected FeedListAdapter obtainLoadMoreAdapter() {
        FeedListAdapter adapter = new FeedListAdapter(getActivity(), this, false, themeMode) {
            @Override
            public String getChannelKey(FeedChannel feedChannel) {
                // Key built from channel id and name, e.g. id "5" and name "X" give "sy_5_X".
                return "sy_" + channelId + "_" + channelName;
            }
        };
        if (channelTag != null) {
            adapter.setChannelTag(channelTag);
        }
        return adapter;
    }

    @Override
    protected List getData(DataChannelList result) {
        // Hands the base class the feed list, or null when the result or its data is missing.
        if (result != null && result.data != null) {
            return result.data.getFeed_list();
        }
        return null;
    }

    @Override
    protected boolean shouldShowEmptyView(DataChannelList result, ResponseResult<DataChannelList> response) {
        // The empty view is suppressed while header rows, feed rows or cached theme or blog rows
        // exist for this channel; only then does the base class decide.
        if (getRecyclerAdapter().getHeaderCount() > 0) { //如果有头 则不显示无内容view
            return false;
        }
        if (getRecyclerAdapter().getRealDataSize() > 0) {
            return false;
        }
        if (FindThemeTable.countByChannelId(channelId) > 0 || FindBlogListTable.countByChannel(channelId) > 0) {
            return false;
        }
        return super.shouldShowEmptyView(result, response);
    }

    @Override
    protected boolean getCanLoadMore(DataChannelList result, boolean hasMoreData) {
        // Traced cases: with no more data the adapter's current flag is kept, and a null result
        // gives false. A result with data allows more only for a non-empty list. A refresh without
        // data keeps the adapter's flag only when the start mark is above 0, and otherwise gives
        // false.
        if (!hasMoreData) {
            return getRecyclerAdapter().canLoadMore();
        }
        if (result == null) {
            return false;
        }
        boolean tempCanLoadMore = false;
        if (result.data != null) {
            if (result.data.getFeed_list() != null && result.data.getFeed_list().size() > 0) {
                tempCanLoadMore = true;
            }
        } else if (RequestAction.REQUEST_REFRESH.equals(result.getAction())) {
            if (channelTag.getFeedMarkStart() > 0) {
                tempCanLoadMore = getRecyclerAdapter().canLoadMore();
            }
        }
        return tempCanLoadMore;
    }

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        // The first call is skipped and each later call passes the new mode to the adapter.
        themeApplyCount++;
        if (themeApplyCount > 1) {
            if (getRecyclerAdapter() != null) {
                getRecyclerAdapter().setThemeMode(themeMode);
            }
        }
    }

    @Override
    protected boolean needCheckLocalDataIsEmpty() {
        return true;
    }

    @Override
    protected void checkLocalDataIsEmpty() {
        if (!needCheckLocalDataIsEmpty()) {
            return;
        }
        // Online, nothing happens here; offline, the empty view is shown for a refresh without
        // data.
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            updateEmptyView(RequestAction.REQUEST_REFRESH, false, null);
        }
    }

    @Override
    protected boolean checkData(List list) {
        if (channelTag != null) {
            // With a tag, a list counts as valid when the start mark is 0 or the list has rows, so
            // mark 0 with an empty list gives true.
            return channelTag.getFeedMarkStart() == 0 || (list != null && !list.isEmpty());
        }
        return super.checkData(list);
    }

    @Override
    protected void initCommonEmptyView(CommonEmptyView commonEmptyView) {
        super.initCommonEmptyView(commonEmptyView);
        commonEmptyView.setBackgroundColor(themeMode == 0 ? getResources().getColor(R.color.c_ffffff) : getResources().getColor(R.color.white_night));
    }

    @Override
    protected void cachedViewUsed() {
        // A reused view may still show a banner left from before, and its scroll listener is
        // re-attached once.
        if (newFeedsView.getVisibility() == View.VISIBLE) {
            newFeedsView.setVisibility(View.INVISIBLE);
        }
        if (getRecyclerView() != null) {
            getRecyclerView().removeOnScrollListener(scrollListener);
            getRecyclerView().addOnScrollListener(scrollListener);
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Kept across idle events so an unchanged first-visible position is not reported twice.
        private int lastReportedPosition = -1;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                lastReportedPosition = reportVisibleItems(recyclerView, SCROLL_REASON_SCROLLED, lastReportedPosition);
            }
        }

        /**
         * Callback method to be invoked when the RecyclerView has been scrolled. This will be
         * called after the scroll has completed.
         * <p>
         * This callback will also be called if visible item range changes after a layout
         * calculation. In that case, dx and dy will be 0.
         *
         * @param recyclerView The RecyclerView which scrolled.
         * @param dx           The amount of horizontal scroll.
         * @param dy           The amount of vertical scroll.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            //判断当前tab 以及当前tab 有数据的情况
            if (getActivity() instanceof MainActivity) {
                // With 5 newly added top items, MainActivity is told once the last visible
                // position reaches 6, and the notice then stays off until the next refresh.
                if (pendingTopNotify && getRecyclerAdapter() != null && getRecyclerAdapter().listTopDataCount > 0) {
                    int lastPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    if (lastPosition >= getRecyclerAdapter().listTopDataCount + 1) {
                        ((MainActivity) getActivity()).updateFeedRefreshIcon(true, true);
                        pendingTopNotify = false;
                    }
                }
            }

        }
    };

    /**
     * @param reason       1:相当于进入新界面 需要上报，并且不用再记录 最后展示位置， 2：新增feed数据后，相当于 界面刷新，需要上报，并且不用再记录 最后展示位置
     *                     3给你的是列表已经停止滑动的时候 上报，并且记录最后上报位置以及 之后不曝光的数据不处理
     * @return 返回最新的上报 position
     */
    private int reportVisibleItems(RecyclerView recyclerView, int reason, int lastPosition) {
        // Returns -1 without a RecyclerView, otherwise the first visible position. The rows are
        // logged only when that position differs from lastPosition, which is how
        // SCROLL_REASON_SCROLLED avoids repeats.
        int firstVisibleItem = -1;
        if (recyclerView == null) {
            return firstVisibleItem;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager mRecyclerViewLlayoutManager = (LinearLayoutManager) layoutManager;
            firstVisibleItem = mRecyclerViewLlayoutManager.findFirstVisibleItemPosition();
            if (lastPosition != firstVisibleItem) {
                int lastVisibleItem = mRecyclerViewLlayoutManager.findLastVisibleItemPosition();
                StringBuilder infoBuilder = new StringBuilder();
                StringBuilder articleBuilder = new StringBuilder();
                for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                    FeedChannel feedChannel = getRecyclerAdapter().getFeedChannel(i);
                    // Rows without info are skipped together with their article id, so both joined
                    // lists stay in step.
                    if (feedChannel != null && !TextUtils.isEmpty(feedChannel.info)) {
                        infoBuilder.append(feedChannel.info);
                        infoBuilder.append(",");
                        articleBuilder.append(feedChannel.article_id);
                        articleBuilder.append(",");
                    }
                }
                if (infoBuilder.length() > 0) {
                    // Cuts off the trailing comma, so infos "a" and "b" give "a,b".
                    String requestInfo = infoBuilder.substring(0, infoBuilder.length() - 1);
                    infoBuilder.delete(0, infoBuilder.length());
                    String articleIds = articleBuilder.substring(0, articleBuilder.length() - 1);
                    articleBuilder.delete(0, articleBuilder.length());
                    BlogApplication.sinaLogger.trackTagEvent(channelTag, requestInfo, false, articleIds);
                }
            }
        }
        return firstVisibleItem;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * 频道页 event report
     */
    public void reportChannelEntry() {
        // Maps the channel name to a short source code for the entry event; any other name sends
        // an empty string.
        String feedSource = "";
        switch (channelName) {
            case "社会":
                feedSource = "Sh";
                break;
            case "文学":
                feedSource = "Wx";
                break;
            case "生活":
                feedSource = "Life";
                break;
            case "娱乐":
                feedSource = "Yl";
                break;
            case "财经":
                feedSource = "Cj";
                break;
            case "时尚":
                feedSource = "Ss";
                break;
            case "人文":
                feedSource = "Rw";
                break;
            case "情感":
                feedSource = "Qg";
                break;
            case "育儿":
                feedSource = "Ye";
                break;
            case "推荐":
                feedSource = "tj";
                break;
            default:
                break;
        }
        BlogApplication.sinaLogger.reportEvent("rm", feedSource, "M", null);
    }

    public void onEventMainThread(AttentionStateThemeEvent event) {
        if (event == null) {
            return;
        }
        // Theme follow changes made elsewhere update the theme header, if it exists, without a
        // reload.
        if (getRecyclerAdapter().themeHeader != null) {
            getRecyclerAdapter().themeHeader.updateAttentionState(event.getAttentionThemeId(),
                    event.getAttention());
        }
    }

    public void onEventMainThread(AttentionStateBlogEvent event) {
        if (event == null) {
            return;
        }
        // Blog follow changes made elsewhere update the user header, if it exists, without a
        // reload.
        if (getRecyclerAdapter().userHeader != null) {
            getRecyclerAdapter().userHeader.updateAttentionState(event.getAttentionBlogId(),
                    event.getAttention());
        }
    }
}

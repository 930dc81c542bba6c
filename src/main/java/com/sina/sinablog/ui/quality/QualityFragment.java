/*
 * Shows a feed of channels in a list, one page of 5 at a time, using a time cursor taken from the
 * last item of each page. `refresh` clears the cursor and asks for the first page, and `loadMore`
 * sends the current cursor. Each response is tagged as a refresh or an append and handed to the
 * base class's `mainThread`, which reads it back through `getData` and `getCanLoadMore`. The first
 * load starts when the fragment becomes visible and no response has yet reached the UI. Whenever
 * the list comes to rest after scrolling, and after each successful response, the subject ids of
 * the visible rows are logged together in one event.
 */
package com.sina.sinablog.ui.quality;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.DataQualityHome;
import com.sina.sinablog.models.jsonui.QualityHome;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.quality.ChannelFeedRequest;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.utils.ToastUtils;

import java.util.List;

public class QualityFragment extends BaseListFragment<QualityHomeAdapter, DataQualityHome> {
    public static final String TAG = QualityFragment.class.getSimpleName();

    /**
     * Cursor sent with every request; a refresh resets it, otherwise it is only moved by a
     * response with a non-empty list.
     */
    private String lastTime = "";
    /**
     * Sent as the page size with every feed request; loading stops only when a page comes back
     * empty, not when it is short.
     */
    private int pageSize = 5;

    private QualityHomeAdapter adapter;
    private RecyclerView recyclerView;
    private ChannelFeedRequest homeRequest;

    /**
     * Stays false until a successful response arrives while `canUpdateUI()` is true, so until then
     * each time the fragment becomes visible a new refresh with spinner is started.
     */
    private boolean uiReady;

    /**
     * 上传可见项目的id
     *
     * @param lastFirstItem 保存上次用于比较的第一项，避免重复上传
     */
    private int reportVisibleItems(RecyclerView view, int lastFirstItem) {
        // Returns the first visible position so the caller can pass it back as `lastFirstItem`; -1
        // for a null view or a non-linear layout manager, so the next call never matches and
        // always recomputes.
        if (view == null) return -1;
        RecyclerView.LayoutManager lm = view.getLayoutManager();
        int firstVisibleItem;
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) lm;
            firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            //如果第一项没变化，说明滑动乏力，没必要重新计算可视项
            if (lastFirstItem == firstVisibleItem) return firstVisibleItem;
            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            // 1004: 底部加载项
            if (adapter == null || adapter.getItemViewType(lastVisibleItem) == 1004)
                return firstVisibleItem;
            // 1007: 头部项
            if (adapter.getItemViewType(firstVisibleItem) == 1007)
                firstVisibleItem += 1;
            // Positions map to data index i - 1: with the header at position 0 skipped and last
            // visible position 3, the loop reads items 0, 1 and 2.
            StringBuilder sb = new StringBuilder();
            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                // With no data every position is skipped, the builder stays empty and the method
                // returns below without logging.
                if (adapter.getData() == null) continue;
                QualityHome.ChannelListBean channelListBean = adapter.getData().get(i - 1);
                if (channelListBean != null) {
                    sb.append(channelListBean.getSubject_id()).append(",");
                }
            }
            if (sb.length() <= 0) return firstVisibleItem;
            // Drops the trailing comma, so "a,b," becomes "a,b".
            sb = sb.delete(sb.length() - 1, sb.length());
            String ids = sb.substring(0, sb.length());
            sb.delete(0, sb.length());
            // One event per settle carries all visible ids; an unchanged first position on the
            // next settle skips this entirely.
            BlogApplication.sinaLogger.logEvent("bksl", "Bg", "M", new String[][]{{"tid", ids}});
            return firstVisibleItem;
        }
        return -1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_quality_home;
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        BlogApplication.sinaLogger.logEvent("rm", "Bksl", "M", null);
    }

    @Override
    protected void initRecyclerView(RecyclerView rcv) {
        recyclerView = rcv;
        rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // the adapter counts no load-more footer while more can be loaded: reaching the end by scrolling asks for the next page
        rcv.addOnScrollListener(adapter.getScrollListener());
        //    用于收集可见item的id
        rcv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // -1 never equals a real position, so the first idle state always logs.
            private int lastFirstItem = -1;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //        只有新状态是非滑动状态才进行统计
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    lastFirstItem = reportVisibleItems(recyclerView, lastFirstItem);
            }
        });
    }

    @Override
    protected QualityHomeAdapter obtainLoadMoreAdapter() {
        // Kept in a field because `initRecyclerView` and `applyTheme` use it; `initRecyclerView`
        // dereferences it, so this must run first.
        adapter = new QualityHomeAdapter(getActivity(), themeMode);
        return adapter;
    }

    @Override
    protected void applyTheme(int themeMode) {
        //    主题更换后Adapter要在Fragment的基础上额外处理一些引起样式改变的值
        if (adapter != null) adapter.applyTheme(themeMode);
        // The adapter is given the new theme before the base class applies its own.
        super.applyTheme(themeMode);
    }

    @Override
    public void scrollTop2Refresh() {
        smoothScrollToTop();
        refresh();
    }

    @Override
    public void smoothScrollTop() {
        smoothScrollToTop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !uiReady) {
            // Shows the spinner directly because this first load is not started by a pull gesture.
            showSwipeToRefreshProgress(true);
            refresh(true);
        }
    }

    @Override
    protected void refresh(boolean clean) {
        super.refresh(clean);
        // Cleared after the base refresh and before the request, so the first page is always asked
        // for with an empty cursor.
        lastTime = "";
        requestData(true);
    }

    @Override
    protected void loadMore() {
        requestData(false);
    }

    /**
     * 请求首页频道列表
     */
    private void requestData(final boolean isRefresh) {
        // One request object is created lazily and reused for both refresh and load-more calls.
        if (homeRequest == null) homeRequest = new ChannelFeedRequest();
        homeRequest.requestChannelFeed(new ChannelFeedRequest.ChannelFeedCallback(TAG) {
            @Override
            public void onRequestSucc(Object data) {
                if (data == null || !(data instanceof DataQualityHome)) return;
                DataQualityHome homeData = (DataQualityHome) data;
                // The action and add flag tell the base class whether to replace the list
                // (refresh) or append to it.
                homeData.setAction(isRefresh ? RequestAction.REQUEST_REFRESH : RequestAction.REQUEST_LOADMORE);
                homeData.setIsAddData(!isRefresh);
                QualityHome result = homeData.data;
                if (result != null) {
                    List<QualityHome.ChannelListBean> list = result.getChannel_list();
                    if (list != null && list.size() != 0) {
                        // Advances the cursor to the time of this page's last item; an empty page
                        // leaves it unchanged, and `getCanLoadMore` then stops further loads.
                        lastTime = list.get(list.size() - 1).getTime();
                    }
                }
                // The assignment records whether the UI could be updated; if not, the data is
                // dropped and `uiReady` stays false so the next visibility refreshes again.
                if ((uiReady = canUpdateUI()))
                    mainThread(homeData);
                // Passing -1 forces a full recompute, so the rows visible after each response are
                // logged even without scrolling.
                reportVisibleItems(getRecyclerView(), -1);
            }

            @Override
            public void onRequestFail(final ResponseResult<DataQualityHome> response) {
                // Failure switches to the UI thread itself and is ignored once the activity is
                // gone or finishing.
                if (getActivity() == null || getActivity().isFinishing()) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainThread(response);
                    }
                });
            }
        }, lastTime, pageSize);
    }

    @Override
    protected void loadDataFail(boolean isAppend, DataQualityHome data) {

    }

    @Override
    protected List getData(DataQualityHome data) {
        if (data != null && data.data != null) {
            return data.data.getChannel_list();
        }
        return null;
    }

    @Override
    protected boolean getCanLoadMore(DataQualityHome data, boolean isAppend) {
        // Any non-empty page allows another load: 3 items still allow one, and only an empty or
        // missing list stops it, with a short toast.
        final boolean yes = data != null && data.data != null && data.data.getChannel_list() != null &&
                data.data.getChannel_list().size() > 0;
        if (!yes) {
            ToastUtils.makeShortToast(getActivity(), "暂无更多博客书");
        }
        return yes;
    }

}

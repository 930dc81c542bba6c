/*
 * Shows a paged list of hot topics fetched with RecommendSquareRequest and logs which topic ids
 * have appeared on screen. refresh resets to page 1 and loadMore moves to the next page; both go
 * through requestPage, where isLoading allows one request at a time and the result goes to the
 * base list's mainThread. getData then shapes each result: a refresh gets an entry card first, and
 * a missing result becomes a single "no more" row. After each successful load and whenever
 * scrolling stops, reportExposure logs topic ids newly visible, and each id is logged once per
 * fragment instance.
 */
package com.sina.sinablog.ui.find;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.topic.DataGetFindHotTheme;
import com.sina.sinablog.models.jsonui.topic.FindTheme;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.theme.RecommendSquareRequest;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class HotThemeFragment extends BaseListFragment<FindAdapter, DataGetFindHotTheme> {

    /**
     * Passed to the request callback.
     */
    private static final String TAG = HotThemeFragment.class.getSimpleName();
    private RecommendSquareRequest hotThemeHttp;
    /**
     * Items asked for per request, on refresh and on load more alike.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * One-based page number; loadMore raises it before requesting, and a failed request rolls it
     * back.
     */
    private int page = 1;
    /**
     * Set by requestPage and cleared in its callbacks; while set, refresh, loadMore and
     * requestPage all return at once.
     */
    private boolean isLoading = false;
    private FindAdapter adapter;
    /**
     * Never cleared here, so a refresh does not report already seen topics again.
     */
    private final HashSet<String> exposedIds = new HashSet<>(); // 发现页已统计的话题 id
    // 返回的是第一条可见视图在 List 中的索引
    private int reportExposure(RecyclerView recyclerView, int position) {
        // Reads the visible range from the LinearLayoutManager, walks it skipping entry and
        // closing rows and ids already seen, and logs the new ids in one event; for rows 1 to 3
        // holding ids 11, 12 and 13 with 12 already seen, it logs tid "11,13".
        int firstPosition = -1;
        if (recyclerView == null || adapter == null || adapter.getData() == null) return firstPosition;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

        if (!(manager instanceof LinearLayoutManager)) // 版面布局 null 或不匹配
            return -1;
        firstPosition = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();

        // Both callers pass -1, so this returns early when the list shows nothing and
        // findFirstVisibleItemPosition gives -1.
        if (position == firstPosition) return firstPosition;
        int lostPosition = ((LinearLayoutManager) manager).findLastVisibleItemPosition();

        // A first position past the last one means no rows are visible, so there is nothing to
        // report.
        if (firstPosition > lostPosition) return firstPosition;
        StringBuilder stringBuilder = new StringBuilder();
        String dom = "Zt";
        String routeId = "Bg";
        // The loop also stops at the data size and at index 0 from below, and a null item ends the
        // walk instead of being skipped.
        for (int i = firstPosition; i <= lostPosition && i >= 0 && i < adapter.getData().size(); i++) {
            if (adapter.getData().get(i) == null) break;
            // 只统计话题条目
            if (adapter.getItemViewType(i) == FindAdapter.TYPE_DEFAULT || adapter.getItemViewType(i) == FindAdapter.TYPE_NO_MORE)
                continue;
            // Every remaining row is a FindTheme, since getData only returns FindTheme lists.
            String themeId = ((FindTheme) adapter.getData().get(i)).getTheme_id();
            if (TextUtils.isEmpty(themeId) || exposedIds.contains(themeId)) continue;
            exposedIds.add(themeId);
            stringBuilder.append(themeId);
            stringBuilder.append(",");
        }
        if (stringBuilder.length() > 0) {
            // Drops the trailing comma left by the loop.
            String tids = stringBuilder.substring(0, stringBuilder.length() - 1);
            stringBuilder.delete(0, stringBuilder.length());
            BlogApplication.sinaLogger.logEvent(dom, routeId, "M", new String[][]{{"tid", tids}});
        }
        return firstPosition;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hot_theme_topic;
    }

    /**
     * default data
     */
    private List<FindTheme> buildDefaultItems() {
        // A single TYPE_DEFAULT cell, placed first on refresh so the adapter's row 0 lines up with
        // it.
        FindTheme cell = new FindTheme();
        cell.viewType = FindAdapter.TYPE_DEFAULT;
        List<FindTheme> newData = new ArrayList<>();
        newData.add(cell);
        return newData;
    }

    /**
     * no more data
     */
    private List<FindTheme> buildNoMoreItems() {
        // A single TYPE_NO_MORE cell, which the adapter draws as the closing row.
        FindTheme cell = new FindTheme();
        cell.viewType = FindAdapter.TYPE_NO_MORE;
        List<FindTheme> newData = new ArrayList<>();
        newData.add(cell);
        return newData;
    }

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        // The adapter exists only after obtainLoadMoreAdapter; once it does, it gets the new
        // theme's resources and every row is rebound.
        if (null != adapter) {
            adapter.initThemeMode(getContext(), themeMode);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initOtherData(Bundle state) {
        // prepareData is empty, so nothing is loaded here; the event is logged on each call.
        hotThemeHttp = new RecommendSquareRequest();
        prepareData();
        BlogApplication.sinaLogger.logEvent("rm", "Zt", "M", null);
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only an idle scroll state reports exposure, so a fling is reported once where it
                // stops.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        reportExposure(recyclerView, -1);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
    }

    @Override
    protected void loadMore() {
        // A page request already in flight blocks a second one, and page is left unchanged.
        if (isLoading) {
            return;
        }
        page = page + 1;
        requestPage(PAGE_SIZE);
    }

    @Override
    protected boolean getCanLoadMore(DataGetFindHotTheme returnResult, boolean hasObject) {
        // With no result object, the adapter's own flag decides; a null result stops loading; any
        // data allows more; a refresh without data defers to the adapter; a load more without data
        // stops.
        if (!hasObject) { // load more
            return getRecyclerAdapter().canLoadMore();
        }
        if (returnResult == null) {
            return false;
        }
        if (returnResult.getData() != null) {
            return true;
        } else if (returnResult.getAction().equals(RequestAction.REQUEST_REFRESH)) {
            return getRecyclerAdapter().canLoadMore();
        }
        return false;
    }

    @Override
    protected List<FindTheme> getData(DataGetFindHotTheme returnResult) {
        // A null result or missing data still returns one row, the closing "no more" cell, never
        // an empty list.
        if (returnResult == null || returnResult.getData() == null) {
            return buildNoMoreItems(); // UI show no more data
        }
        if (returnResult.getAction() == RequestAction.REQUEST_REFRESH) { // 刷新时首位加入默认卡片
            // On refresh the entry card goes first, so the first topic of the response lands at
            // row 1.
            List<FindTheme> newData = buildDefaultItems();
            newData.addAll(returnResult.getData().getTheme_list());
            return newData;
        }
        return returnResult.getData().getTheme_list();
    }

    @Override
    protected void refresh(boolean header) {
        if (isLoading) {
            return;
        }
        // Refresh always starts again from page 1.
        page = 1;
        requestPage(PAGE_SIZE);
        BlogApplication.sinaLogger.logEvent("Zt", "", "R", null);

    }

    @Override
    protected void loadDataFail(boolean hasObject, DataGetFindHotTheme returnResult) {
        // Special codes go to CommentErrorHandler, the two codes below are dropped silently, and
        // any other failure shows the server's message as a toast.
        String code = returnResult.getCode();
        if (CommentErrorHandler.isSpecialCode(code)) {
            CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, code);
        } else if ("S90001".equals(code) || "S10003".equals(code)) {
            // 这两种错误码不提示
        } else {
            ToastUtils.makeShortToast(getActivity(), returnResult.getMsg());
        }
    }

    @Override
    public void scrollTop2Refresh() {
        // Scrolls to the top and then refreshes.
        smoothScrollToTop();
        refresh();
    }

    @Override
    public void smoothScrollTop() {
        smoothScrollToTop();
    }

    @Override
    protected FindAdapter obtainLoadMoreAdapter() {
        // Kept so reportExposure and applyTheme can reach the adapter.
        adapter = new FindAdapter(getActivity(), themeMode);
        return adapter;
    }

    public void requestPage(int pageSize) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        // The page this request asked for; on failure only that increment is undone, e.g. loadMore
        // moves page 1 to 2 and a failure returns it to 1, while page 1 itself is never lowered.
        final int requestedPage = page;
        if (hotThemeHttp == null) {
            hotThemeHttp = new RecommendSquareRequest();
        }
        hotThemeHttp.requestRecommendSquarePage(new RecommendSquareRequest.RecommendSquareCallback(TAG) {
            @SuppressWarnings("NullableProblems")
            @Override
            public void onRequestFail(final ResponseResult<DataGetFindHotTheme> reason) {
                // The failure result reaches mainThread only while the activity is alive.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    mainThread(reason);
                }
                if (requestedPage > 1 && page == requestedPage) {
                    page = requestedPage - 1;
                }
                // Cleared after the failure is handled, so a new request can start.
                isLoading = false;
            }

            @SuppressWarnings({"NullableProblems", "unchecked"})
            @Override
            public void onRequestSucc(Object result) {
                if (result instanceof DataGetFindHotTheme) {
                    final DataGetFindHotTheme _result = (DataGetFindHotTheme) result;
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // mainThread runs on the UI thread because the list is changed there.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainThread(_result);
                                // 延迟上报曝光
                                BlogApplication.mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        reportExposure(getRecyclerView(), -1);
                                    }
                                },300);

                            }
                        });
                    }
                }
                // Cleared on the callback's thread, which can be before the UI runnable runs; it
                // is also cleared when the result has another type or the activity is gone.
                isLoading = false;
            }
        }, pageSize, page);
    }

    public void prepareData() {

    }


}

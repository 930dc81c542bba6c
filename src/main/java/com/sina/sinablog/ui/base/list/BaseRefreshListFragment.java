/*
 * Drives one list screen through a single updating flag and a current action. setIsUpdating starts
 * a refresh (which checks the connection, hides the empty view and calls refresh(isUserAction)) or
 * a load-more (which calls loadMore). The answer comes back through one of the mainThread methods,
 * which clears the flag and passes the rows to the adapter, then lets afterData and
 * updateEmptyView set the footer and the empty view. initView must run before initData, because
 * the adapter is made lazily and needs the recycler view.
 */
package com.sina.sinablog.ui.base.list;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.CommonEmptyView;
import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.network.OkHttpUtils;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.ui.base.BaseFragment;
import com.sina.sinablog.util.SwipeRefreshHelper;
import com.sina.sinablog.utils.NetworkUtils;

import java.util.List;

/**
 * A fragment that shows one list: pull to refresh (view ptr_layout), the list (recycler_view) and
 * an empty or failure view (common_empty_layout). A refresh is started by the pull, by the empty
 * view's retry button, by setIsUpdating, or at start when needInitRefreshData holds; the subclass
 * requests its data in refresh(isUserAction) and hands the answer to mainThread. A successful
 * answer replaces the rows (or, when it is flagged isAddData, is put on top of them); a failed one
 * goes to loadDataFail. The empty view shows when shouldShowEmptyView says so.
 */
public abstract class BaseRefreshListFragment<A extends BaseRecyclerAdapter, D extends BaseJsonData> extends BaseFragment
        implements SwipeRefreshHelper.RefreshCallback {

    /**
     * Null when pulling is switched off or the layout has no ptr_layout; every spinner call then
     * does nothing.
     */
    protected SwipeRefreshHelper mSwipeToRefreshHelper;
    /** Set by an automatic refresh: its new rows are marked as the top block of the list. */
    protected boolean addTopData;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CommonEmptyView commonEmptyView;
    private A recyclerAdapter;
    /**
     * True from the start of a request until its answer or failure arrives; the load-more fragment
     * reads it to avoid parallel requests.
     */
    private boolean updating;
    /**
     * Used for an answer that carries no action of its own; each new request overwrites it.
     */
    private RequestAction currentAction = RequestAction.REQUEST_REFRESH;

    protected abstract A obtainRecyclerAdapter();

    protected abstract List getData(D data);

    protected abstract void loadDataFail(boolean isRefresh, D data);

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview;
    }

    @Override
    protected void initView(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        if (refreshLayout != null) {
            if (needSwipeToRefreshLayout()) {
                mSwipeToRefreshHelper = new SwipeRefreshHelper(getActivity(), refreshLayout, this);
            } else {
                // The layout stays, but it can no longer be pulled.
                refreshLayout.setEnabled(false);
            }
        }
        commonEmptyView = (CommonEmptyView) view.findViewById(R.id.common_empty_layout);
        if (commonEmptyView != null) {
            commonEmptyView.setVisibility(View.GONE);
            commonEmptyView.setEmptyBtnOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A retry from the empty view shows the spinner and counts as a user action.
                    setIsUpdating(true, RequestAction.REQUEST_REFRESH, true, true);
                }
            });
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    }

    /**
     * The empty view and the list are set up after initOtherData, from what it read; initOtherData may use
     * the adapter, which is made on its first use.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        initOtherData(savedInstanceState);
        if (commonEmptyView != null) {
            initCommonEmptyView(commonEmptyView);
        }
        // This call makes the adapter if needed, which takes the recycler view found in initView;
        // the following line then uses the field it set.
        if (getRecyclerAdapter() != null) {
            initRecyclerView(recyclerView);
            recyclerView.setAdapter(recyclerAdapter);
        }
        checkLocalDataIsEmpty();
        if (needInitRefreshData()) {
            // The first load shows the spinner but does not count as a user action.
            setIsUpdating(true, RequestAction.REQUEST_REFRESH, true, false);
        }
    }

    @Override
    protected void applyTheme(int themeMode) {
    }

    protected void initOtherData(Bundle savedInstanceState) {
    }

    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    protected void initCommonEmptyView(CommonEmptyView commonEmptyView) {
    }

    protected boolean needRecyclerView() {
        return true;
    }

    protected boolean needSwipeToRefreshLayout() {
        return true;
    }

    protected boolean needInitRefreshData() {
        return true;
    }

    protected boolean needCheckLocalDataIsEmpty() {
        return false;
    }

    /** Shows the empty view at start when the list has no rows of its own. */
    protected void checkLocalDataIsEmpty() {
        // Reads the field, not getRecyclerAdapter, so no adapter is made here.
        if (needCheckLocalDataIsEmpty() && recyclerAdapter != null && recyclerAdapter.getRealDataSize() == 0) {
            updateEmptyView(RequestAction.REQUEST_REFRESH, true, null);
        }
    }

    public A getRecyclerAdapter() {
        // Made at most once, and only when the layout has a recycler view and needRecyclerView
        // holds; otherwise this returns null, and callers check for that.
        if (recyclerAdapter == null && recyclerView != null && needRecyclerView()) {
            recyclerAdapter = obtainRecyclerAdapter();
        }
        return recyclerAdapter;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public CommonEmptyView getCommonEmptyView() {
        return commonEmptyView;
    }

    public void setCommonEmptyViewPaddingTop(int paddingTop) {
        if (commonEmptyView != null) {
            commonEmptyView.setPadding(commonEmptyView.getPaddingLeft(), paddingTop,
                    commonEmptyView.getPaddingRight(), commonEmptyView.getPaddingBottom());
        }
    }

    /** The fragment's views may be touched: it is added and its activity is alive. */
    public boolean canUpdateUI() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    public void cancelRequestByTag(String tag) {
        OkHttpUtils.cancelOnMainThread(tag);
    }

    @Override
    public void onRefresh() {
        // Not a fragment-driven spinner call, since the pull gesture already shows the spinner.
        setIsUpdating(true, RequestAction.REQUEST_REFRESH, false, true);
    }

    public void refresh() {
        setIsUpdating(true, RequestAction.REQUEST_REFRESH, true, true);
    }

    /** The subclass requests the first page here; it calls this super first. */
    protected void refresh(boolean isUserAction) {
        currentAction = RequestAction.REQUEST_REFRESH;
    }

    protected void loadMore() {
    }

    /**
     * Starts a refresh or a load of the next page, or with updating false ends the one running.
     * A refresh hides the empty view; showProgress shows the pull-to-refresh spinner.
     */
    public void setIsUpdating(boolean updating, RequestAction action, boolean showProgress, boolean isUserAction) {
        this.updating = updating;
        if (!updating) {
            // Ending a request only hides the spinner; the action passed in is ignored.
            showSwipeToRefreshProgress(false);
            return;
        }
        currentAction = action;
        if (action == RequestAction.REQUEST_REFRESH) {
            // Only a refresh checks the connection; with none it is not sent, the flag is cleared
            // at once and the failure view may show. Without an activity the check is skipped and
            // the request goes ahead.
            if (getActivity() != null && !NetworkUtils.isNetworkConnected(getActivity())) {
                this.updating = false;
                showSwipeToRefreshProgress(false);
                updateUIWhenNotConnection();
                return;
            }
            showSwipeToRefreshProgress(showProgress);
            if (commonEmptyView != null) {
                commonEmptyView.setVisibility(View.GONE);
            }
            // The subclass's refresh sends the request; its answer clears updating through
            // mainThread.
            refresh(isUserAction);
        } else {
            // A load-more is passed on without a connection check or spinner.
            loadMore();
        }
    }

    public boolean isUpdating() {
        return updating;
    }

    protected void showSwipeToRefreshProgress(boolean show) {
        if (mSwipeToRefreshHelper != null) {
            mSwipeToRefreshHelper.setRefreshing(show);
        }
    }

    /** Without a connection: the list stays, and the failure view shows if it has no rows. */
    protected void updateUIWhenNotConnection() {
        updateEmptyView(currentAction, false, null);
    }

    /** The answer to a request: the screen's model, or a bare BaseJsonData carrying only a code. */
    @SuppressWarnings("unchecked")
    public void mainThread(BaseJsonData answer) {
        // Unchecked cast; with erasure it does not fail here whatever subclass of BaseJsonData
        // arrives.
        D data = (D) answer;
        // An answer that comes after the fragment has left its activity is dropped without
        // touching any view.
        if (!canUpdateUI()) {
            return;
        }
        // For example, if a refresh is started while a load-more is still running, currentAction
        // is already REFRESH, so an untagged load-more answer would be handled as a refresh.
        RequestAction action = data != null && data.getAction() != null ? data.getAction() : currentAction;
        boolean isRefresh = action == RequestAction.REQUEST_REFRESH;
        // The request is marked finished before the rows are handled, so the hooks below already
        // see updating as false.
        setIsUpdating(false, action, false, false);
        // Code "0" marks an answer made on the device (a guest's empty list, rows from a local table).
        boolean succ = data != null && (data.isSucc() || "0".equals(data.getCode()));
        if (succ) {
            List list = getData(data);
            // A null list skips showData, while an empty list on a refresh goes on and empties the
            // rows.
            if (checkData(list)) {
                showData(list, isRefresh, data.isAddData());
            }
        } else if (data != null) {
            // A null answer reaches neither branch; only afterData and the empty view handle it.
            loadDataFail(isRefresh, data);
        }
        // The footer is set before the empty view is decided, and the empty view is decided from
        // the rows as just updated.
        afterData(data, succ, action);
        updateEmptyView(action, succ, data);
    }

    /**
     * The path for a request that failed without a usable answer.
     */
    public void mainThread(ResponseResult<D> response) {
        if (!canUpdateUI()) {
            return;
        }
        RequestAction action = response != null && response.getAction() != null ? response.getAction() : currentAction;
        setIsUpdating(false, action, false, false);
        // A null answer leaves the footer as it was, so a failed page can be tried again.
        afterData(null, false, action);
        // Unlike the other mainThread, this checks no action, so a failed load-more on an empty
        // list shows the failure view too.
        if (shouldShowEmptyView(null, response)) {
            showEmptyView(false);
        }
    }

    /** Hook for the load-more fragment, which decides from the answer whether more pages exist. */
    void afterData(D data, boolean succ, RequestAction action) {
    }

    @SuppressWarnings("unchecked")
    void showData(List list, boolean isRefresh, boolean addData) {
        if (recyclerAdapter == null) {
            return;
        }
        // A load-more appends; a refresh flagged isAddData puts its rows on top, counted as the
        // top block only while addTopData is set; any other refresh replaces all rows.
        if (!isRefresh) {
            recyclerAdapter.addMoreData(list);
        } else if (addData) {
            recyclerAdapter.addTopData(list, addTopData);
        } else {
            recyclerAdapter.setData(list);
        }
    }

    /** Adds rows read from the local cache after the current ones. */
    @SuppressWarnings("unchecked")
    public void addLocalMoreData(List list) {
        // Ends the load-more without an answer, so afterData does not run and canLoadMore keeps
        // its value.
        setIsUpdating(false, RequestAction.REQUEST_LOADMORE, false, false);
        if (recyclerAdapter != null) {
            recyclerAdapter.addMoreData(list);
        }
    }

    /** A page is shown when there is one: an empty first page clears the list. */
    protected boolean checkData(List list) {
        return list != null;
    }

    protected boolean shouldShowEmptyView(D data, ResponseResult<D> response) {
        // By default only the adapter's own rows count; data and response are ignored, and a
        // missing adapter counts as empty.
        return recyclerAdapter == null || recyclerAdapter.getRealDataSize() == 0;
    }

    /** After a refresh: the empty view (empty data) or the failure view (failed request). */
    protected void updateEmptyView(RequestAction action, boolean succ, D data) {
        // Only a refresh changes the empty view, so a load-more, failed or not, leaves it as it
        // was.
        if (action != RequestAction.REQUEST_REFRESH || commonEmptyView == null) {
            return;
        }
        if (shouldShowEmptyView(data, null)) {
            // succ true gives the empty-data look and false the failure look, both through
            // updateUI.
            showEmptyView(succ);
        } else {
            commonEmptyView.setVisibility(View.GONE);
        }
    }

    private void showEmptyView(boolean isEmpty) {
        if (commonEmptyView != null) {
            // The look is set before the view becomes visible, so it does not first show with the
            // old look.
            commonEmptyView.updateUI(isEmpty);
            commonEmptyView.setVisibility(View.VISIBLE);
        }
    }

    public void smoothScrollToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /** Goes back to the top and reloads, as a tap on the current tab does. */
    public void scrollTop2Refresh() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        // The jump is instant, not smooth, so the reload starts with the list already at the top.
        setIsUpdating(true, RequestAction.REQUEST_REFRESH, true, true);
    }

    /** Away from the top this only scrolls up; at the top it reloads. */
    public void scroll2TopOr2Refresh() {
        // canScrollVertically(-1) holds while the list is not at its top.
        if (recyclerView != null && recyclerView.canScrollVertically(-1)) {
            smoothScrollToTop();
        } else {
            scrollTop2Refresh();
        }
    }
}

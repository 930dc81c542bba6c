/*
 * Wires the adapter's load-more footer to the fragment: the adapter reports when its last row
 * comes into view, and the fragment starts a load-more request if more can be loaded and nothing
 * else is running. When an answer arrives, afterData updates the adapter's canLoadMore from the
 * subclass's judgement and tells the user when paging has ended.
 */
package com.sina.sinablog.ui.base.list;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.utils.ToastUtils;

/**
 * A list that loads page after page. After each answer getCanLoadMore says whether another page
 * exists (its flag is true for a successful answer); while one does, the adapter shows its
 * load-more footer, and when that footer comes into view the next page is requested through
 * loadMore, one request at a time.
 */
public abstract class BaseListFragment<A extends BaseRecyclerAdapter, D extends BaseJsonData>
        extends BaseRefreshListFragment<A, D> implements BaseRecyclerAdapter.OnLastItemVisibleListener {

    protected abstract A obtainLoadMoreAdapter();

    protected abstract boolean getCanLoadMore(D data, boolean succ);

    @Override
    protected abstract void loadMore();

    @Override
    protected A obtainRecyclerAdapter() {
        A adapter = obtainLoadMoreAdapter();
        // Registered here so every adapter made through obtainRecyclerAdapter reports its footer
        // to this fragment.
        adapter.setOnLastItemVisibleListener(this);
        return adapter;
    }

    @Override
    public void onLastItemVisible() {
        // Binding the footer or scrolling can report the end many times; checking isUpdating keeps
        // it to one request at a time, and checking canLoadMore ignores reports once paging has
        // ended.
        if (getRecyclerAdapter() != null && getRecyclerAdapter().canLoadMore() && !isUpdating()) {
            // No pull-to-refresh spinner, since the footer row shows the load.
            setIsUpdating(true, RequestAction.REQUEST_LOADMORE, false, false);
        }
    }

    @Override
    void afterData(D data, boolean succ, RequestAction action) {
        A adapter = getRecyclerAdapter();
        // A request that failed before any answer keeps the footer, so the next page can be tried again.
        if (adapter == null || data == null) {
            return;
        }
        boolean couldLoadMore = adapter.canLoadMore();
        boolean canLoadMore = getCanLoadMore(data, succ);
        // Only a real change is passed on, because setCanLoadMore redraws the whole list.
        if (canLoadMore != couldLoadMore) {
            adapter.setCanLoadMore(canLoadMore);
        }
        // The toast shows only when a successful load-more has just ended paging: canLoadMore was
        // true before this answer and is false now. A first page that already has no more stays
        // silent.
        if (succ && couldLoadMore && !canLoadMore && action == RequestAction.REQUEST_LOADMORE
                && adapter.needShowLastToast() && getActivity() != null) {
            ToastUtils.makeShortToast(getActivity(), R.string.common_no_more_data);
        }
    }
}

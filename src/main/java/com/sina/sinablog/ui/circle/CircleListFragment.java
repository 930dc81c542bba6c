/*
 * Shows the circle tab as a two-column grid: the user's joined circles fill single cells and
 * recommended circles take full rows. Both kinds are merged into one shared DataCircleUIList,
 * which each request callback rebuilds and passes to mainThread. Refresh and the login event load
 * page 1, which also fetches the joined circles. loadMore asks only for the next recommended page,
 * tracked by the pageIndex field that successful responses advance. Guests get no initial load, no
 * pull-to-refresh and no load more, and a navigation bar fades in or out with the scroll position.
 */
package com.sina.sinablog.ui.circle;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.database.CircleLatestArticleTable;
import com.sina.sinablog.customview.CommonEmptyView;
import com.sina.sinablog.flutter.PageRouter;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsondata.DataCircleList;
import com.sina.sinablog.models.jsondata.DataCircleUIList;
import com.sina.sinablog.models.jsonui.CircleItem;
import com.sina.sinablog.network.CircleApi;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.ui.guide2.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CircleListFragment extends BaseListFragment<CircleAdapter, DataCircleUIList> {

    private static final String LOG_TAG = CircleListFragment.class.getSimpleName();

    private View navigationBar;
    /**
     * Filled in initView from the status bar height, not from the bar's own size, and used in the
     * scroll threshold that shows navigationBar.
     */
    private int naviBarHeight;
    private ImageView navIcon;
    private ImageView createCircleButton;
    private CircleApi requester;
    /**
     * Shared result model written by both request callbacks and read by getCanLoadMore and
     * getData; it is created in initOtherData, so no load may start before that.
     */
    private DataCircleUIList CircleList;
    /**
     * Next recommended page to request: reset to 1 on login and logout, set to 2 after a non-empty
     * first page, and raised by one after each non-empty later page.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private int themeColor;
    private int headerLogoRes;
    private int createIconRes;
    /**
     * True for guests and after a logout event; it makes getCanLoadMore return false.
     */
    private boolean loggedOut = false;
    /**
     * Running sum of negated scroll deltas, so it grows more negative as the content scrolls down.
     */
    private int totalDy = 0;
    GridLayoutManager layoutManager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_circle_recyclerview;
    }

    private void openCircleEditor() {
        PageRouter.openPage(getContext(), "flutter://circleEditor", null);
    }

    /**
     * The pageIndex parameter shadows the field: callbacks read the parameter to tell a refresh
     * from load more, and write the field through CircleListFragment.this. Only page 1 also
     * requests joined circles, and both requests write into CircleList.
     */
    private void loadCircles(final int pageIndex, int pageSize) {

        // 加载我的圈子列表
        if(pageIndex == 1) {
            requester.loadMyJoinedCircles(new CircleApi.CircleListRequest(LOG_TAG) {
                @Override
                public void onRequestFail(ResponseResult<DataCircleList> response) {

                }

                @Override
                public void onRequestSucc(Object result) {
                    if(result instanceof DataCircleList) {
                        // Clears the joined list and the flattened data source before rebuilding,
                        // so a refresh drops joined circles the server no longer returns.
                        CircleList.mMyCircleDataArray.clear();
                        CircleList.clearDataSourceArrayList();
                        DataCircleList dataObj = (DataCircleList) result;
                        if(dataObj.isSucc()) {
                            DataCircleList.CircleWrapper wrapper = dataObj.data;
                            if(wrapper != null && wrapper.circle_list != null) {
                                for(CircleItem item : wrapper.circle_list) {
                                    // Item type 4 matches the view type that the span lookup gives
                                    // a single column.
                                    item.setMItemType(4);
                                    // The new-message flag is whatever
                                    // CircleLatestArticleTable.hasNewArticle reports for this
                                    // circle id and last article time.
                                    item.setmHasNewMessage(CircleLatestArticleTable.hasNewArticle(item.getCircle_id(), item.getArticle_last_time()));
                                }
                                CircleList.mMyCircleDataArray = wrapper.circle_list;
                            }

                            // Rebuilds from scratch with (false, null), even when the response
                            // carried no circle list.
                            CircleList.rebuildDataSource(false, null);

                            CircleList.setCode(dataObj.getCode());
                            CircleList.setAction(dataObj.getAction());
                            CircleList.setIsAddData(dataObj.isAddData());
                            mainThread(CircleList);
                        }
                    }
                }
            });
        }

        // 加载推荐圈子列表
        requester.loadRecommendCircles(new CircleApi.CircleListRequest(LOG_TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataCircleList> response) {
                // A failed recommend request stops the refresh or load-more state and updates the
                // empty view, but only while canUpdateUI allows it; a failed joined request does
                // nothing.
                RequestAction reqAction = pageIndex == 1 ? RequestAction.REQUEST_REFRESH
                    : RequestAction.REQUEST_LOADMORE;
                if (canUpdateUI()) {
                    setIsUpdating(false, reqAction, false, false);
                    updateEmptyView(reqAction, false, null);
                }
            }

            @Override
            public void onRequestSucc(Object result) {
                if (result instanceof DataCircleList) {
                    DataCircleList dataObj = (DataCircleList) result;
                    if(dataObj.isSucc()) {
                        DataCircleList.CircleWrapper wrapper = dataObj.data;

                        RequestAction reqAction = pageIndex == 1 ? RequestAction.REQUEST_REFRESH
                            : RequestAction.REQUEST_LOADMORE;
                        dataObj.setAction(reqAction);
                        dataObj.setIsAddData(pageIndex == 1);

                        CircleList.setCode(dataObj.getCode());
                        // CircleList is always reported as a refresh with isAddData false,
                        // whatever the page; the page-specific action and flag go only on dataObj.
                        CircleList.setAction(RequestAction.REQUEST_REFRESH);
                        CircleList.setIsAddData(false);
                        // 默认为加载更多不可用
                        CircleList.canLoadMoreCircle = false;

                        // An empty or missing list leaves pageIndex and the data unchanged, but
                        // CircleList is still handed on with load more off.
                        if(wrapper != null && wrapper.circle_list != null && !wrapper.circle_list.isEmpty()) {
                            if (pageIndex == 1) {
                                CircleListFragment.this.pageIndex = 1;
                            }
                            // Example: a non-empty page 1 sets the field to 1 and then 2, so the
                            // next loadMore asks for page 2; a non-empty page 2 raises it to 3.
                            ++CircleListFragment.this.pageIndex;
                            for (CircleItem item : wrapper.circle_list) {
                                // Type 6 marks a recommended circle, which spans both columns.
                                item.setMItemType(6);
                            }

                            if (pageIndex == 1) {
                                // Page 1 replaces the recommended list. Later pages append to it
                                // and pass only the new items to rebuildDataSource(true, ...).
                                CircleList.clearDataSourceArrayList();
                                CircleList.findCircleDataArray = wrapper.circle_list;
                                CircleList.rebuildDataSource(false, null);
                            } else {
                                CircleList.findCircleDataArray.addAll(wrapper.circle_list);
                                CircleList.rebuildDataSource(true, wrapper.circle_list);
                            }

                            // 还有更多可用
                            if(wrapper.circle_list.size() == pageSize) {
                                // Only an exactly full page, such as 10 items when pageSize is 10,
                                // turns load more back on; 7 items leaves it off, which ends
                                // paging.
                                CircleList.canLoadMoreCircle = true;
                            }
                        }

                        mainThread(CircleList);
                    }
                }
            }
        }, pageIndex);
    }

    @Override
    protected CircleAdapter obtainLoadMoreAdapter() {
        // Built with the current themeMode; applyTheme later re-themes it through initThemeMode.
        return new CircleAdapter(getActivity(),themeMode);
    }

    @Override
    protected void applyTheme(int mode) {
        super.applyTheme(mode);
        // Mode 1 selects the night logo, create icon and primary color; any other value uses the
        // day set.
        switch (mode) {
            case 1:
                headerLogoRes = R.mipmap.circle_header_logo_night;
                createIconRes = R.mipmap.circle_nav_create_nor_night;
                themeColor = getResources().getColor(R.color.color_primary_night);
                break;
            default:
                headerLogoRes = R.mipmap.circle_header_logo;
                createIconRes = R.mipmap.circle_nav_create_nor;
                themeColor = getResources().getColor(R.color.color_primary);
                break;
        }

        // update UI
        navigationBar.setBackgroundColor(themeColor);
        // Dereferences the navigation views without null checks, so initView must have assigned
        // them before this runs.
        navIcon.setImageResource(headerLogoRes);
        createCircleButton.setImageResource(createIconRes);

        // update circleAdapter
        if (null != getRecyclerAdapter()) {
            getRecyclerAdapter().initThemeMode(getActivity(), mode);
            // Rebinds every row so the new mode also reaches rows already on screen.
            getRecyclerAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void initCommonEmptyView(CommonEmptyView commonEmptyView) {
        super.initCommonEmptyView(commonEmptyView);
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        // Created once rather than per request, so every callback and getCanLoadMore share the
        // same instance.
        CircleList = new DataCircleUIList();
        requester = new CircleApi();
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {

        // Two spans per row; getSpanSize decides whether an item takes one or both.
        layoutManager = new GridLayoutManager(this.getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 我的圈子两列显示，其余占满一行
                if (getRecyclerAdapter() != null &&
                    getRecyclerAdapter().getItemViewType(position) == 4) {
                    // View type 4 is the joined-circle item type set in loadCircles; before the
                    // adapter exists every position takes both spans.
                    return 1;
                }
                return 2;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new CircleAdapter.CircleGridSpacingDecoration(getContext(), R.dimen.circle_item_edge));

        // 滚动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when the content scrolls down, so totalDy falls while moving down
                // the list and rises again when scrolling back up.
                totalDy -= dy;
                Log.d(LOG_TAG, "SLH:onScrolled: mTotalDy = "+totalDy);

                if(navigationBar == null) {
                    return;
                }

                // Example: with a 60 px status bar the threshold is -160, so the bar fades in once
                // the list is more than 160 px down and fades out when it comes back within that
                // range.
                if(totalDy < -(naviBarHeight+100)) {
                    // The visibility checks keep the 250 ms fade from restarting on every scroll
                    // event while the bar is already in its target state.
                    if(navigationBar.getVisibility() == View.VISIBLE) {
                        return;
                    }

                    navigationBar.setVisibility(View.VISIBLE);
                    AlphaAnimation anim = new AlphaAnimation(0, 1);
                    anim.setDuration(250);
                    navigationBar.startAnimation(anim);
                    navigationBar.setEnabled(true);
                } else {
                    if(navigationBar.getVisibility() != View.VISIBLE) {
                        return;
                    }

                    navigationBar.setEnabled(false);
                    AlphaAnimation anim = new AlphaAnimation(1, 0);
                    anim.setDuration(250);
                    navigationBar.startAnimation(anim);
                    navigationBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        navigationBar = root.findViewById(R.id.circle_navigation_bar_layout);
        naviBarHeight = DisplayUtils.getStatusBarHeight(getActivity());

        navIcon = root.findViewById(R.id.circle_navigation_icon);
        createCircleButton = root.findViewById(R.id.circle_navigation_create_Circle);
        createCircleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCircleEditor();
            }
        });
    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataCircleUIList dataObj) {
    }

    @Override
    protected void loadMore() {
        // Requests the page held in the field, which the previous successful response has already
        // advanced.
        loadCircles(pageIndex, pageSize);
    }

    @Override
    protected boolean needInitRefreshData() {
        // Guests count as logged out, so refresh is disabled and no initial load runs.
        loggedOut = !(!LoginManager.getInstance().isGuest());
        boolean isLoggedIn = !loggedOut;
        mSwipeToRefreshHelper.setRefreshEnabled(isLoggedIn);
        return isLoggedIn;
    }

    // Eventbus
    public void onEventMainThread(BlogEvent event) {
        if(event == null)
            return;

        EventType type = event.eventType;
        switch (type) {
            case TYPE_LOGIN: {
                // Login resets paging and reloads page 1, which fetches both joined and
                // recommended circles.
                pageIndex = 1;
                loggedOut = false;
                mSwipeToRefreshHelper.setRefreshEnabled(true);
                refresh();
                break;
            }
            case TYPE_LOGOUT: {
                pageIndex = 1;
                loggedOut = true;
                mSwipeToRefreshHelper.setRefreshEnabled(false);
                if (null != getRecyclerAdapter()) {
                    // Logout clears the adapter's rows directly and turns off load more;
                    // CircleList itself is left as is until the next load rebuilds it.
                    getRecyclerAdapter().setData(null);
                    getRecyclerAdapter().setCanLoadMore(false);
                    getRecyclerAdapter().notifyDataSetChanged();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void refresh(boolean needToast) {
        super.refresh(needToast);
        // Always reloads page 1, whatever the pageIndex field holds; the success callback then
        // resets the field.
        loadCircles(1, pageSize);
    }

    @Override
    protected boolean getCanLoadMore(DataCircleUIList DataCircleUIList, boolean refresh) {
        if (loggedOut) {
            return false;
        }

        // For load more the adapter's own flag decides. For a refresh, the recommended list must
        // be non-empty and the last page must have been full.
        if (!refresh) {
            return getRecyclerAdapter().canLoadMore();
        }

        if (DataCircleUIList.findCircleDataArray.isEmpty()) {
            return false;
        }

        return DataCircleUIList.canLoadMoreCircle;
    }

    @Override
    protected List getData(DataCircleUIList DataCircleUIList) {
        // Returns null rather than an empty list when there is nothing to show.
        if(DataCircleUIList != null) {
            ArrayList<CircleItem> data = DataCircleUIList.getDataSourceArrayList();
            if (data != null && !data.isEmpty()) {
                return data;
            }
        }
        return null;
    }
}

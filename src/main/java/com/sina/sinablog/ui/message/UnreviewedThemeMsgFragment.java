/*
 * Shows one channel's submission messages in a RecyclerView and pages through them with marks from
 * the server. refresh asks for mark 0 going "up", and loadMore asks from endMark going "down".
 * getData keeps the endMark of every page, so the next load-more follows on from it.
 * getCanLoadMore decides paging by page size. Login events reload the list and logout clears it.
 * onDestroy cancels requests tagged TAG, unless a login-state change has just happened.
 */
package com.sina.sinablog.ui.message;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.jsondata.topic.DataThemeMsgList;
import com.sina.sinablog.models.jsonui.topic.ThemeMsgInfo;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.OkHttpUtils;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.theme.ThemeMessageListApi;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.list.BaseListFragment;

import java.util.List;

/**
 * List of submission messages for one channel, paged by marks returned from the server.
 */
public class UnreviewedThemeMsgFragment extends BaseListFragment<UnreviewedThemeMsgAdapter, DataThemeMsgList> {
    /**
     * Tag shared by every list request and by cancelRequest.
     */
    private static final String TAG = UnreviewedThemeMsgFragment.class.getSimpleName();
    private long startMark;
    /**
     * Zero until the first page with data arrives. After that it is the mark that loadMore sends.
     */
    private long endMark;
    private ThemeMessageListApi msgListRequest;// 列表请求
    /**
     * A page of exactly pageSize items means more may follow. A shorter page ends load-more.
     */
    private int pageSize = 30;

    /**
     * Public, and read both in obtainLoadMoreAdapter and on every request, so it must be set
     * before the adapter is created. A later change reaches the requests but not the adapter.
     */
    public String channelId;
    public String channelName;

    /**
     * Set by login and logout events, and cleared by the next onDestroy.
     */
    private boolean loginStateChanged;

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        // requestMsgList uses this object, so this must run before any refresh or load-more.
        msgListRequest = new ThemeMessageListApi();
        // Channel fields are restored from saved state only. Otherwise they keep whatever was
        // assigned to the public fields.
        if (savedInstanceState != null) {
            channelId = savedInstanceState.getString("channel_id");
            channelName = savedInstanceState.getString("channel_name");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview;
    }

    @Override
    protected void initRecyclerView(RecyclerView view) {
        view.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataThemeMsgList response) {

    }

    /**
     * Example: a page with 30 items gives true, and one with 12 gives false. A response whose
     * payload is null also gives false, unless its action is a refresh.
     */
    @Override
    protected boolean getCanLoadMore(DataThemeMsgList msgData, boolean hasData) {
        // Without data, the adapter keeps its current load-more flag.
        if (!hasData) {
            return getRecyclerAdapter().canLoadMore();
        }
        boolean canLoadMore = false;
        if (msgData == null) {
            return canLoadMore;
        } else if (msgData.getData() != null) {
            List<ThemeMsgInfo> data =
                    msgData.getData().getTheme_info();
            // The check covers both a null list and a short one.
            if (data != null && pageSize == data.size()) {
                canLoadMore = true;
            }
        } else if (msgData.getAction().equals(RequestAction.REQUEST_REFRESH)) //刷新请求容错
        {
            // A refresh that returns no data payload keeps the current flag instead of turning
            // load-more off.
            canLoadMore = getRecyclerAdapter().canLoadMore();
        }
        return canLoadMore;
    }

    @Override
    protected void loadMore() {
        // Load-more continues "down" from the end mark of the last page received.
        requestMsgList(endMark, "down");
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    @Override
    protected boolean needInitRefreshData() {
        // Guests get no initial refresh.
        return !LoginManager.getInstance().isGuest();
    }

    @Override
    protected List<ThemeMsgInfo> getData(DataThemeMsgList response) {
        // A null response or payload returns null and leaves both marks unchanged.
        if (response != null) {
            DataThemeMsgList.ThemeMsgList data = response.getData();
            if (data != null) {
                // startMark changes only on refresh. endMark changes on every page, so the next
                // load-more continues after the latest one.
                if (response.getAction() == RequestAction.REQUEST_REFRESH) {
                    startMark = data.getStartMark();
                }
                endMark = data.getEndMark();
                // May be null when the payload has no list.
                return data.getTheme_info();
            }
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // After a login or logout event, the next onDestroy skips cancelling once and resets the
        // flag.
        if (loginStateChanged) {
            loginStateChanged = false;
        } else {
            cancelRequest();
        }
        super.onDestroy();
    }

    @Override
    protected void refresh(boolean force) {
        // The base refresh runs first, then the list request from mark 0.
        super.refresh(force);
        // Refresh always restarts from mark 0, going "up".
        requestMsgList(0, "up");
    }

    private void cancelRequest() {
        // Cancels every request tagged with TAG, which both list calls use.
        OkHttpUtils.cancelOnMainThread(TAG);
    }

    /**
     * Success results that are not DataThemeMsgList are dropped.
     */
    private void requestMsgList(long mark, String direction) {
        msgListRequest.fetchThemeMessageList(
                new ThemeMessageListApi.ThemeMessageListCallback(TAG) {
                    @Override
                    public void onRequestFail(ResponseResult<DataThemeMsgList> themeMsgListApiResponse) {
                        // Failure and success both go through mainThread.
                        mainThread(themeMsgListApiResponse);
                    }

                    @Override
                    public void onRequestSucc(Object object) {
                        if (object instanceof DataThemeMsgList) {
                            DataThemeMsgList data = (DataThemeMsgList) object;
                            mainThread(data);

                        }
                    }
                }, 1, "", channelId, direction, mark, pageSize
        );

    }

    /**
     * Named after EventBus's onEventMainThread convention, which delivers events on the main
     * thread. Only login, bind-phone login and logout are handled.
     */
    public void onEventMainThread(BlogEvent event) {
        if (event != null) {
            switch (event.eventType) {
                case TYPE_LOGIN_BIND_PHONE:
                case TYPE_LOGIN:
                    // Login reloads the list. Logout cancels requests, clears the rows and stops
                    // paging.
                    loginStateChanged = true;
                    refresh();
                    break;
                case TYPE_LOGOUT:
                    loginStateChanged = true;
                    cancelRequest();
                    UnreviewedThemeMsgAdapter recyclerAdapter = getRecyclerAdapter();
                    // After clearing and disabling paging, the list stays empty until a login
                    // triggers a refresh.
                    recyclerAdapter.clearData();
                    recyclerAdapter.setCanLoadMore(false);
                    break;
            }
        }
    }

    @Override
    protected UnreviewedThemeMsgAdapter obtainLoadMoreAdapter() {
        // The adapter gets channelId and channelName once, here.
        UnreviewedThemeMsgAdapter adapter =
                new UnreviewedThemeMsgAdapter(getActivity(), themeMode);
        adapter.setChannelId(channelId);
        adapter.setChannelName(channelName);
        return adapter;
    }


}

/*
 * Loads the signed-in user's theme messages page by page into a MsgAdminInviteAdapter inside
 * MsgThemeActivity. msgType sets the filter: 0 requests status "2" (pending invites), and any
 * other value requests "1,3" (answered ones). refresh starts from time 0 scrolling "up", while
 * loadMore continues from the endMark that getData saved from the previous page. getCanLoadMore
 * judges from page size whether another page may exist. Each successful response may clear the
 * unread count, gets special error codes handled, is handed to the base list through mainThread,
 * and sets the activity's tab 1 red dot.
 */
package com.sina.sinablog.ui.message;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.topic.DataThemeMsgList;
import com.sina.sinablog.models.jsonui.topic.ThemeMsgInfo;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.EmptyUnreadApi;
import com.sina.sinablog.network.OkHttpUtils;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.theme.ThemeMessageListApi;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.util.CommentErrorHandler;

import java.util.List;

public class MsgThemeFragment extends BaseListFragment<MsgAdminInviteAdapter, DataThemeMsgList> {
    public static final int MODE_REFRESH = 0;
    public static final int MODE_LOAD_MORE = 1;

    private static final String TAG = MsgThemeFragment.class.getSimpleName();

    private ThemeMessageListApi themeMsgRequest;
    private EmptyUnreadApi themeMsgHelper;

    private int msgType;
    private long startMark;
    private long endMark;
    /**
     * A page holding exactly this many items is taken as a sign that more may follow.
     */
    private int pageSize = 30;

    /**
     * While true, a successful refresh clears the unread theme-admin count. It is restored from
     * saved state under "IS_NEED_EMPTY2".
     */
    private boolean needEmptyView = true;

    /**
     * Android recreates fragments through the no-argument constructor, so an instance rebuilt that
     * way has msgType 0.
     */
    @SuppressLint("ValidFragment")
    public MsgThemeFragment(int msgType) {
        this.msgType = msgType;
    }

    public MsgThemeFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview;
    }

    @Override
    protected boolean needInitRefreshData() {
        // Guests get no initial refresh.
        return !LoginManager.getInstance().isGuest();
    }

    @Override
    protected boolean getCanLoadMore(DataThemeMsgList msg, boolean isRefresh) {
        boolean canLoadMore = false;
        if (!isRefresh) { // 上拉加载更多
            // For a load-more, the adapter's own flag decides.
            canLoadMore = getRecyclerAdapter().canLoadMore();
            return canLoadMore;
        }
        // 后台请求的数据
        if (msg == null) {
            return false;
        }
        DataThemeMsgList themeMsgList = msg;
        if (themeMsgList.getData() != null) {
            List<ThemeMsgInfo> msglist = themeMsgList.getData().getTheme_info();
            // A full page means more may exist: 30 items gives true, 29 gives false.
            if (msglist != null && pageSize == msglist.size()) {
                canLoadMore = true;
            }
        } else {
            // A refresh that returned no data keeps the adapter's current flag. A non-refresh
            // action with no data gives false.
            if (themeMsgList.getAction().equals(RequestAction.REQUEST_REFRESH)) {
                canLoadMore = getRecyclerAdapter().canLoadMore();
            }
        }
        return canLoadMore;
    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataThemeMsgList msg) {

    }

    @Override
    protected MsgAdminInviteAdapter obtainLoadMoreAdapter() {
        return new MsgAdminInviteAdapter(getActivity(), themeMode);
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        themeMsgRequest = new ThemeMessageListApi();
        themeMsgHelper = new EmptyUnreadApi();

        if (savedInstanceState != null) {
            needEmptyView = savedInstanceState.getBoolean("IS_NEED_EMPTY2");
        }
    }

    @Override
    protected List<ThemeMsgInfo> getData(DataThemeMsgList msg) {
        List<ThemeMsgInfo> list = null;
        if (msg == null) {
            return null;
        }

        DataThemeMsgList themeMsgList = msg;
        final DataThemeMsgList.ThemeMsgList listData = themeMsgList.getData();
        if (listData != null) {
            // startMark is taken only from the first page. endMark is updated on every page, so
            // the next loadMore continues after the last page loaded.
            if (themeMsgList.getAction() == RequestAction.REQUEST_REFRESH) {
                startMark = listData.getStartMark();
            }
            endMark = listData.getEndMark();
            list = listData.getTheme_info();
        }
        return list;
    }

    private void requestThemeMsgs(long time, String scroll) {
        ThemeMessageListApi.ThemeMessageListCallback callback = new ThemeMessageListApi.ThemeMessageListCallback(TAG) {
            @Override
            public void onRequestSucc(Object obj) {
                if (!(obj instanceof DataThemeMsgList)) {
                    return;
                }
                DataThemeMsgList week = (DataThemeMsgList) obj;
                // 设置未读数据为0
                if (week.getAction() == RequestAction.REQUEST_REFRESH) {
                    // The unread count is cleared only after a successful refresh, never after a
                    // load-more.
                    if (week.isSucc() && needEmptyView) {
                        themeMsgHelper.clearThemeAdmin();
                    }
                }
                if (CommentErrorHandler.isSpecialCode(week.getCode())) {
                    CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, week.getCode());
                }
                // The dot is on only for msgType 0 with a non-empty page. An answered-messages
                // list or an empty page turns it off, and load-more responses update it too.
                mainThread(week);
                ((MsgThemeActivity) getActivity()).updateTabRedPoint(1,
                        msgType == 0 && week != null && week.getData() != null && week.getData().getTheme_info() != null && week.getData().getTheme_info().size() > 0);
            }

            @Override
            public void onRequestFail(ResponseResult<DataThemeMsgList> result) {
                mainThread(result);
            }
        };
        // The fixed 3 and the empty string go to the request unchanged; the status filter follows
        // msgType.
        themeMsgRequest.fetchThemeMessageList(callback, 3, msgType == 0 ? "2" : "1,3", "", scroll, time, pageSize);

    }

    @Override
    protected void loadMore() {
        // Continues downward from the oldest mark received so far.
        requestThemeMsgs(endMark, "down");
    }

    @Override
    protected void refresh(boolean clearData) {
        // Time 0 with "up" requests the newest page.
        requestThemeMsgs(0, "up");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with TAG, the same tag the list callback is built with, so no
        // response arrives after the fragment is destroyed.
        cancelRequests();
    }

    private void cancelRequests() {
        OkHttpUtils.cancelOnMainThread(TAG);
    }
}

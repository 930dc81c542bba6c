/*
 * Loads the message list page by page and feeds it to ThemeMessageAdapter through the base list
 * fragment. refresh requests the newest messages with mark 0 and direction "up", getData records
 * each page's end mark, and loadMore continues "down" from that mark. A successful refresh also
 * clears the matching unread counters through EmptyUnreadApi, choosing which ones by the type
 * filter. setTypeFilter must be called before the first request, because the filter is sent with
 * every request and compared in the callback.
 */
package com.sina.sinablog.ui.message;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.topic.DataThemeOtherMsgList;
import com.sina.sinablog.models.jsonui.topic.ThemeOtherMsgInfo;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.EmptyUnreadApi;
import com.sina.sinablog.network.OkHttpUtils;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.theme.ThemeOtherMsgRequest;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.util.CommentErrorHandler;

import java.util.List;

public class ThemeMessageFragment extends BaseListFragment<ThemeMessageAdapter, DataThemeOtherMsgList> {

    /**
     * This tag is given to each request callback and used by cancelRequests, so onDestroy cancels
     * the requests started by this fragment.
     */
    private static final String TAG = ThemeMessageFragment.class.getSimpleName();
    private ThemeOtherMsgRequest request;
    private EmptyUnreadApi tabView;
    /**
     * Page size sent with every request; a refresh that returns exactly this many items enables
     * loading more.
     */
    private int pageSize = 30;
    private long startMark = 0, endMark = 0;

    /**
     * Message type codes matched by the adapter; as compile-time constants they can serve as
     * switch case labels.
     */
    public static final String TYPE_FOLLOW_USER = "23",
            TYPE_FOLLOW_THEME = "157",
            TYPE_FOLLOW_SERIAL = "160",
            TYPE_LIKE = "13",
            TYPE_COLLECT = "7",
            TYPE_REPUBLISH = "8";

    private String typeFilter;
    /**
     * needEmptyData gates the clearing of unread counters after a refresh; the three fans counts
     * decide which follow counters are cleared.
     */
    private boolean needEmptyData = true;
    private int fansUserNum = 0, fansThemeNum = 0, fansSerialNum = 0;

    private void cancelRequests() {
        OkHttpUtils.cancelOnMainThread(TAG);
    }

    private void requestThemeMessages(long sence, String direction) {
        ThemeOtherMsgRequest.ThemeOtherMsgCallback msgCallback = new ThemeOtherMsgRequest.ThemeOtherMsgCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataThemeOtherMsgList> response) {
                mainThread(response);
            }

            @Override
            public void onRequestSucc(Object t) {
                if (t instanceof DataThemeOtherMsgList) {
                    DataThemeOtherMsgList response = (DataThemeOtherMsgList) t;
                    // Counters are cleared only after a successful refresh, never after load more,
                    // and only while needEmptyData is set.
                    if (response.getAction() == RequestAction.REQUEST_REFRESH && response.isSucc() &&
                            needEmptyData) {
                        // The filter "23,157,160" joins the follow-user, follow-theme and
                        // follow-serial codes; for it only counters with a positive count are
                        // cleared, while any other filter clears the like, favourite and quote
                        // counters unconditionally.
                        if (typeFilter.equals("23,157,160")) {
                            if (fansUserNum > 0) {
                                tabView.clearAttentionUsers();
                            }
                            if (fansThemeNum > 0) {
                                tabView.clearThemeFollow();
                            }
                            if (fansSerialNum > 0) {
                                tabView.clearAttentionSerial();
                            }
                        } else {
                            tabView.clearLike();
                            tabView.clearFavourite();
                            tabView.clearArticleQuote();
                        }
                    }
                    // Special error codes are handled first, and the response is still passed to
                    // mainThread afterwards.
                    if (CommentErrorHandler.isSpecialCode(response.getCode())) {
                        CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, response.getCode());
                    }
                    mainThread(response);
                }
            }
        };
        // sence travels as a string: 0 on refresh and the last end mark on load more.
        request.requestOtherMsg(msgCallback, typeFilter, direction, String.valueOf(sence), pageSize);
    }

    /**
     * 用于各个子类，初始化自己的数据
     *
     * @param mResumeBundle may be null
     */
    @Override
    protected void initOtherData(Bundle mResumeBundle) {
        request = new ThemeOtherMsgRequest();
        tabView = new EmptyUnreadApi();
        // Without a bundle the defaults stay (clearing on, all counts 0); with a bundle, missing
        // keys read as false and 0, which turns the clearing off.
        if (mResumeBundle != null) {
            needEmptyData = mResumeBundle.getBoolean("IS_NEED_EMPTY");
            fansUserNum = mResumeBundle.getInt("FANS_NUM_USER");
            fansThemeNum = mResumeBundle.getInt("FANS_NUM_THEME");
            fansSerialNum = mResumeBundle.getInt("FANS_NUM_SERIAL");
        }
    }

    /**
     * 初始化recycler view的LayoutManager
     *
     * @param recyclerView
     */
    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview;
    }

    @Override
    protected void loadMore() {
        requestThemeMessages(this.endMark, "down");
    }

    @Override
    protected boolean needInitRefreshData() {
        // Guests get no automatic first load.
        return !LoginManager.getInstance().isGuest();
    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataThemeOtherMsgList response) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelRequests();
    }

    @Override
    protected void refresh(boolean loadMore) {
        super.refresh(loadMore);
        requestThemeMessages(0, "up");
    }

    @Override
    protected boolean getCanLoadMore(DataThemeOtherMsgList response, boolean isRefresh) {
        // On refresh, more pages are assumed only when a full page came back, so 30 items enables
        // load more and 29 does not. A refresh with no data keeps the adapter's current flag, and
        // load-more results always defer to the adapter.
        boolean canLoadMore = false;
        if (!isRefresh) {
            canLoadMore = getRecyclerAdapter().canLoadMore();
        } else {
            if (response == null) {
                return false;
            }

            if (response.getData() != null) {
                List<ThemeOtherMsgInfo> list = response.getData().getTheme_message();
                if (list != null && pageSize == list.size()) {
                    canLoadMore = true;
                }
            } else {
                if (response.getAction().equals(RequestAction.REQUEST_REFRESH)) {
                    canLoadMore = getRecyclerAdapter().canLoadMore();
                }
            }
        }
        return canLoadMore;
    }

    @Override
    protected List<ThemeOtherMsgInfo> getData(DataThemeOtherMsgList response) {
        List<ThemeOtherMsgInfo> list = null;
        if (response != null) {
            DataThemeOtherMsgList.ThemeOtherMsgList data = response.getData();
            if (data != null) {
                // The start mark changes only on refresh, while the end mark follows every page so
                // the next loadMore continues after the last item received; a null response or
                // null data leaves both marks as they were and returns null.
                if (response.getAction() == RequestAction.REQUEST_REFRESH) {
                    startMark = data.getStartMark();
                }
                endMark = data.getEndMark();
                list = data.getTheme_message();
                return list;
            }
        }
        return list;
    }

    @Override
    protected ThemeMessageAdapter obtainLoadMoreAdapter() {
        return new ThemeMessageAdapter(getActivity(), themeMode);
    }


    /**
     * Comma-separated type codes sent with each request; this must be set before the first
     * refresh, since the success callback calls typeFilter.equals.
     */
    public void setTypeFilter(String typeFilter) {
        this.typeFilter = typeFilter;

    }
}

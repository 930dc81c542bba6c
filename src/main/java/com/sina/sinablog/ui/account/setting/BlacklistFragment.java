/*
 * Pages through the logged-in user's black list from the server and shows it with
 * AttentionFansAdapter. Refresh asks for mark 0 with action "up". Load-more asks from the endMark
 * saved by the last response with action "down". getData updates the marks and hands the list to
 * the base class, and getCanLoadMore uses the page size to decide whether more pages remain.
 * Server replies and failures both go back through mainThread.
 */
package com.sina.sinablog.ui.account.setting;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.CommonEmptyView;
import com.sina.sinablog.models.jsondata.DataAttentionFansList;
import com.sina.sinablog.models.jsonui.AttentionFans;
import com.sina.sinablog.models.jsonui.AttentionFansList;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.BlacklistApi;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.ToastUtils;

import java.util.List;

/**
 * 黑名单Fragment
 */

public class BlacklistFragment extends BaseListFragment<AttentionFansAdapter, DataAttentionFansList> {
    private static final String TAG = BlacklistFragment.class.getSimpleName();
    private BlacklistApi blacklistRequest;
    private String userId;  // 我的id
    /**
     * Requested page size; a full page of 15 signals that more pages may follow.
     */
    private int pageSize = 15; // 每页多少
    /**
     * Updated only on refresh responses.
     */
    private long startMark = 0; // 起始位
    /**
     * Cursor for the next load-more, updated by every response that carries data.
     */
    private long endMark = 0; // 末尾位

    @Override
    protected AttentionFansAdapter obtainLoadMoreAdapter() {
        return new AttentionFansAdapter<>(getActivity(), themeMode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_attention_list;
    }

    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void refresh(boolean isRefresh) {
        // Every refresh restarts from mark 0, whatever isRefresh says.
        loadBlacklist(0, "up");
    }

    @Override
    protected void loadMore() {
        loadBlacklist(endMark, "down");
    }

    /**
     * After a refresh, more pages are allowed only when the returned black list has exactly
     * pageSize entries. For example, 15 entries allow more and 14 do not. A refresh without list
     * data keeps the adapter's current setting, and load-more always keeps it.
     */
    protected boolean getCanLoadMore(DataAttentionFansList data, boolean isRefresh) {
        if (isRefresh) {
            // A refresh with no response at all disables load-more.
            if (data == null) {
                return false;
            }
            AttentionFansList attentionFansList = data.data;
            boolean canLoadMore = false;
            if (attentionFansList != null) {
                List<AttentionFans> list = attentionFansList.getBlack_list();
                if (list != null && pageSize == list.size()) {
                    canLoadMore = true;
                }
            } else {
                // 当前是刷新操作，没有返回列表数据
                if (data.getAction().equals(RequestAction.REQUEST_REFRESH)) {
                    canLoadMore = getRecyclerAdapter().canLoadMore();
                }
            }
            return canLoadMore;
        } else {
            return getRecyclerAdapter().canLoadMore();
        }
    }

    /**
     * Returns null when the response or its data is missing, and then leaves both marks unchanged.
     */
    protected List<AttentionFans> getData(DataAttentionFansList dataAttentionFansList) {
        if (dataAttentionFansList != null && dataAttentionFansList.data != null) {
            if (dataAttentionFansList.getAction() == RequestAction.REQUEST_REFRESH) {
                startMark = dataAttentionFansList.data.startMark;
            }
            endMark = dataAttentionFansList.data.endMark;
            return dataAttentionFansList.data.getBlack_list();
        }
        return null;
    }

    protected void loadDataFail(boolean isRefresh, DataAttentionFansList dataAttentionFansList) {
        // Shows the server's message for a failed load.
        ToastUtils.showToast(getActivity(), dataAttentionFansList.getMsg());
    }

    protected void initCommonEmptyView(CommonEmptyView commonEmptyView) {
        super.initCommonEmptyView(commonEmptyView);
        commonEmptyView.setDefaultImgEmpty(R.mipmap.attention_empty);
        commonEmptyView.setDefaultTextEmpty(R.string.no_black_list);
    }

    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        // Theme 1 uses the darker grey empty text and theme 0 the lighter one; other modes keep
        // the current color.
        switch (themeMode) {
            case 1:
                getCommonEmptyView().setTextColor(0xff666666);
                break;
            case 0:
                getCommonEmptyView().setTextColor(0xff999999);
                break;
        }
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        // The uid is read once at setup and used for every page request.
        userId = BlogApplication.getInstance().getLoginUid();
        blacklistRequest = new BlacklistApi();
    }

    /**
     * 加载黑名单
     *
     * @param mark   0-刷新；加载更多时为endMark
     * @param action up-刷新，down-下滑加载
     */
    private void loadBlacklist(final long mark, final String action) {
        blacklistRequest.loadBlacklist(new BlacklistApi.BlacklistRequest(TAG) {
            @Override
            public void onRequestSucc(Object result) {
                if (result instanceof DataAttentionFansList) {
                    DataAttentionFansList attentionFansList = (DataAttentionFansList) result;
                    // Results that arrive after the activity is gone or finishing are dropped.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // Special codes get their own handling, but the result still goes on to
                    // mainThread.
                    if (CommentErrorHandler.isSpecialCode(attentionFansList.getCode())) {
                        CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, attentionFansList.getCode());
                    }
                    mainThread(attentionFansList);
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataAttentionFansList> error) {
                // Failures take the same mainThread path as successes.
                mainThread(error);
            }
        }, userId, mark, pageSize, action);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}

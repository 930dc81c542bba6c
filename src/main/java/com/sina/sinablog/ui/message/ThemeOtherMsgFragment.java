package com.sina.sinablog.ui.message;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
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

public class ThemeOtherMsgFragment extends BaseListFragment<OtherMessageAdapter, DataThemeOtherMsgList> {

    private static final String TAG = ThemeOtherMsgFragment.class.getSimpleName();

    private int pageSize = 30;

    private long startMark = 0;

    private long endMark = 0;

    private ThemeOtherMsgRequest request;

    private boolean isNeedEmpty = true;

    private EmptyUnreadApi refreshHelper;

    @Override
    protected void initOtherData(Bundle bundle) {
        request = new ThemeOtherMsgRequest();
        refreshHelper = new EmptyUnreadApi();
        if (bundle != null) {
            // 是否需要清空未读
            isNeedEmpty = bundle.getBoolean("IS_NEED_EMPTY3");

            // 是否是推送跳转（记录启动统计）
            boolean b = bundle.getBoolean("push");
            int type = bundle.getInt("type");
            if (b) {
                BlogApplication.sinaLogger.logEvent("", "", "BS_PUSH_OPENAPP", new String[][]{
                        new String[]{"type", type + ""},
                        new String[]{"pushid", ""}
                });
            }
        }
    }

    @Override
    protected boolean needInitRefreshData() {
        return !LoginManager.getInstance().isGuest();
    }

    @Override
    protected void initRecyclerView(RecyclerView recycler) {
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview;
    }

    @Override
    protected void refresh(boolean byAuto) {
        super.refresh(byAuto);
        loadData(0, "up");
    }

    @Override
    protected void loadDataFail(boolean isUp, DataThemeOtherMsgList jsonData) {

    }

    @Override
    protected void loadMore() {
        loadData(endMark, "down");
    }

    @Override
    protected boolean getCanLoadMore(DataThemeOtherMsgList baseJsonData, boolean isUp) {
        if (!isUp) {
            return getRecyclerAdapter().canLoadMore();
        }
        boolean canLoadMore = false;
        if (baseJsonData == null) {
            return false;
        }
        if (baseJsonData.getData() != null) {
            List<ThemeOtherMsgInfo> infos = baseJsonData.getData().getTheme_message();
            if (infos != null && pageSize == infos.size()) {
                canLoadMore = true;
            }
        }else if(baseJsonData.getAction().equals(RequestAction.REQUEST_REFRESH)){
            canLoadMore = getRecyclerAdapter().canLoadMore();
        }
        return canLoadMore;
    }

    private void loadData(long mark, String direction) {
        request.requestOtherMsg(new ThemeOtherMsgRequest.ThemeOtherMsgCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataThemeOtherMsgList> error) {
                mainThread(error);
            }

            @Override
            public void onRequestSucc(Object object) {
                if (object instanceof DataThemeOtherMsgList) {
                    final DataThemeOtherMsgList jsonData = (DataThemeOtherMsgList) object;
                    if (jsonData.getAction() == RequestAction.REQUEST_REFRESH && jsonData.isSucc()) {
                        if (isNeedEmpty) {
                            refreshHelper.clearOtherMsg();
                        }
                    }
                    if (CommentErrorHandler.isSpecialCode(jsonData.getCode())) {
                        CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, jsonData.getCode());
                    }
                    mainThread(jsonData);
                }
            }
        }, "154,155,156,158",
                direction, String.valueOf(mark), pageSize);
    }

    @Override
    protected OtherMessageAdapter obtainLoadMoreAdapter() {
        return new OtherMessageAdapter(getActivity(), themeMode);
    }

    @Override
    protected List<ThemeOtherMsgInfo> getData(DataThemeOtherMsgList jsonData) {
        if (jsonData != null) {
            DataThemeOtherMsgList.ThemeOtherMsgList data = jsonData.getData();
            if (data != null) {
                if (jsonData.getAction() == RequestAction.REQUEST_REFRESH) {
                    startMark = data.getStartMark();
                }
                endMark = data.getEndMark();
                return data.getTheme_message();
            }
        }
        return null;
    }

    private void cancelRequest() {
        OkHttpUtils.cancelOnMainThread(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelRequest();
    }
}

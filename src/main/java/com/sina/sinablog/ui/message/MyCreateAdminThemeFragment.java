package com.sina.sinablog.ui.message;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.event.SubmitThemeListRefresh;
import com.sina.sinablog.models.jsondata.topic.DataMyCreateAdminThemeListMsg;
import com.sina.sinablog.models.jsonui.topic.AdminThemeMsgInfo;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.EmptyUnreadApi;
import com.sina.sinablog.network.OkHttpUtils;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.theme.MyAdminCreateThemeListMsgApi;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.util.CommentErrorHandler;

import java.util.List;

public class MyCreateAdminThemeFragment extends BaseListFragment<AdminThemeMsgAdapter, DataMyCreateAdminThemeListMsg> {

    private static final String TAG = MyCreateAdminThemeFragment.class.getSimpleName();

    private int pageSize = 100;

    private long startMark = 0;

    private long endMark = 0;

    private MyAdminCreateThemeListMsgApi request;

    private boolean isNeedEmpty = true;

    private EmptyUnreadApi refreshHelper;

    @Override
    protected void initOtherData(Bundle bundle) {
        request = new MyAdminCreateThemeListMsgApi();
        refreshHelper = new EmptyUnreadApi();
        if (bundle != null) {
            // 是否需要清空未读
            isNeedEmpty = bundle.getBoolean("IS_NEED_EMPTY");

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
    protected void loadDataFail(boolean isUp, DataMyCreateAdminThemeListMsg jsonData) {

    }

    @Override
    protected void loadMore() {
        loadData(endMark, "down");
    }

    @Override
    protected boolean getCanLoadMore(DataMyCreateAdminThemeListMsg baseJsonData, boolean isUp) {
        if (!isUp) {
            return getRecyclerAdapter().canLoadMore();
        }
        boolean canLoadMore = false;
        if (baseJsonData == null) {
            return false;
        }
        if (baseJsonData.getData() != null) {
            List<AdminThemeMsgInfo> infos = baseJsonData.getData().theme_info;
            if (infos != null && pageSize == infos.size()) {
                canLoadMore = true;
            }
        }else if(baseJsonData.getAction().equals(RequestAction.REQUEST_REFRESH)){
            canLoadMore = getRecyclerAdapter().canLoadMore();
        }
        return canLoadMore;
    }

    @Override
    protected List<AdminThemeMsgInfo> getData(DataMyCreateAdminThemeListMsg jsonData) {
        if (jsonData != null) {
            DataMyCreateAdminThemeListMsg.MyThemeList data = jsonData.getData();
            if (data != null) {
                if (jsonData.getAction() == RequestAction.REQUEST_REFRESH) {
                    startMark = jsonData.getData().getStartMark();
                }
                endMark = jsonData.getData().getEndMark();
                return data.theme_info;
            }
        }
        return null;
    }

    @Override
    protected AdminThemeMsgAdapter obtainLoadMoreAdapter() {
        return new AdminThemeMsgAdapter(getActivity(), themeMode);
    }

    private void loadData(long mark, String direction) {
        request.fetchMyAdminCreateThemeListMsg(new MyAdminCreateThemeListMsgApi.MyAdminCreateThemeListMsgCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataMyCreateAdminThemeListMsg> error) {
                mainThread(error);
            }

            @Override
            public void onRequestSucc(Object object) {
                if (object instanceof DataMyCreateAdminThemeListMsg) {
                    final DataMyCreateAdminThemeListMsg jsonData = (DataMyCreateAdminThemeListMsg) object;
                    if (jsonData.getAction() == RequestAction.REQUEST_REFRESH && jsonData.isSucc()) {
                        if (isNeedEmpty) {
                            refreshHelper.clearTougao();
                        }
                    }
                    if (CommentErrorHandler.isSpecialCode(jsonData.getCode())) {
                        CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, jsonData.getCode());
                    }
                    mainThread(jsonData);
                    updateTabBadge(jsonData);
                }
            }
        }, mark, pageSize, direction);
    }

    private void cancelRequest() {
        OkHttpUtils.cancelOnMainThread(TAG);
    }

    private void updateTabBadge(DataMyCreateAdminThemeListMsg msg){
        // The tab badge lives in MsgThemeActivity; SubmitThemeListActivity hosts this list alone.
        if(msg!=null && getActivity() instanceof MsgThemeActivity){
            if(msg.getData()!=null && msg.getData().theme_info!=null){
                List<AdminThemeMsgInfo> infos = msg.getData().theme_info;
                boolean hasUnread = false;
                for(AdminThemeMsgInfo info : infos){
                    if(info.getPending_count()>0){
                        ((MsgThemeActivity)getActivity()).updateTabRedPoint(0,true);
                        hasUnread = true;
                        break;
                    }
                }
                if(!hasUnread){
                    ((MsgThemeActivity)getActivity()).updateTabRedPoint(0,false);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelRequest();
    }

    public void onEventMainThread(final SubmitThemeListRefresh themeListRefresh) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh(false);
            }
        },1000);
    }
}

package com.sina.sinablog.ui.message;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsondata.topic.DataThemeMsgList;
import com.sina.sinablog.models.jsonui.topic.ThemeMsgInfo;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.theme.ThemeMessageListApi;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.network.OkHttpUtils;

import java.util.List;

public class ThemeMsgFragment extends BaseListFragment<ThemeMsgAdapter, DataThemeMsgList> {

    private static final String TAG = ThemeMsgFragment.class.getSimpleName();

    public String channelId;

    public String channelName;

    private int pageSize = 30;

    private long startMark = 0 ;

    private long endMark = 0;

    private ThemeMessageListApi request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initOtherData(Bundle bundle) {
        request = new ThemeMessageListApi();
        if (bundle != null) {
            channelId = bundle.getString("channel_id");
            channelName = bundle.getString("channel_name");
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
    protected void loadDataFail(boolean isUp, DataThemeMsgList jsonData) {

    }

    @Override
    protected void refresh(boolean byAuto) {
        super.refresh(byAuto);
        loadData(0, "up");
    }

    @Override
    protected void loadMore() {
        loadData(endMark, "down");
    }

    @Override
    protected boolean getCanLoadMore(DataThemeMsgList baseJsonData, boolean isUp) {
        if (!isUp) {
            return getRecyclerAdapter().canLoadMore();
        }
        boolean canLoadMore = false;
        if (baseJsonData == null) {
            return false;
        }
        if (baseJsonData.getData() != null) {
            List<ThemeMsgInfo> infos = baseJsonData.getData().getTheme_info();
            if (infos != null && pageSize == infos.size()) {
                canLoadMore = true;
            }
        }else if(baseJsonData.getAction().equals(RequestAction.REQUEST_REFRESH)){
            canLoadMore = getRecyclerAdapter().canLoadMore();
        }
        return canLoadMore;
    }

    @Override
    protected List<ThemeMsgInfo> getData(DataThemeMsgList jsonData) {
        if (jsonData != null) {
            DataThemeMsgList.ThemeMsgList data = jsonData.getData();
            if (data != null) {
                if (jsonData.getAction() == RequestAction.REQUEST_REFRESH) {
                    startMark = data.getStartMark();
                }
                endMark = data.getEndMark();
                return data.getTheme_info();
            }
        }
        return null;
    }

    @Override
    protected ThemeMsgAdapter obtainLoadMoreAdapter() {
        ThemeMsgAdapter adapter = new ThemeMsgAdapter(getActivity(), themeMode);
        adapter.setChannelId(channelId);
        adapter.setChannelName(channelName);
        return adapter;
    }

    private void loadData(long mark, String direction) {
        request.fetchThemeMessageList(new ThemeMessageListApi.ThemeMessageListCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataThemeMsgList> error) {
                mainThread(error);
            }

            @Override
            public void onRequestSucc(Object object) {
                if (object instanceof DataThemeMsgList) {
                    DataThemeMsgList jsonData = ((DataThemeMsgList) object);
                    mainThread(jsonData);
                }
            }
        }, 2, "", channelId, direction, mark, pageSize);
    }

    private void cancelRequest() {
        OkHttpUtils.cancelOnMainThread(TAG);
    }

    private boolean loginStateChanged;

    @Override
    public void onDestroy() {
        if (loginStateChanged) {
            //由于登录之后会立即请求接口，所以不用取消
            loginStateChanged = false;
        } else {
            cancelRequest();
        }
        super.onDestroy();
    }

    public void onEventMainThread(BlogEvent blogEvent) {
        if (blogEvent != null) {
            EventType eventType = blogEvent.eventType;
            switch (eventType) {
                case TYPE_LOGIN:
                case TYPE_LOGIN_BIND_PHONE:
                    loginStateChanged = true;
                    refresh();
                    break;
                case TYPE_LOGOUT:
                    loginStateChanged = true;
                    cancelRequest();
                    ThemeMsgAdapter adapter = getRecyclerAdapter();
                    adapter.clearData();
                    adapter.setCanLoadMore(false);
                    break;
            }
        }
    }

}

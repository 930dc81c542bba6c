/*
 * Lists the logged-in user's subscribed channels, requested by page number with 10 per page.
 * `refresh` resets the page to 1 and fetches it, while `loadMore` fetches whatever page is
 * current. On success the response is tagged as a refresh when it is page 1 and as an append
 * otherwise; the page counter is then advanced and the data handed to the base class's
 * `mainThread`. Another load is offered only while pages come back full.
 */
package com.sina.sinablog.ui.quality;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.quality.DataQualitySubscribeMine;
import com.sina.sinablog.models.jsonui.quality.QualitySubscribeMine;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.quality.SubscribedChannelsRequest;
import com.sina.sinablog.ui.base.list.BaseListFragment;

import java.util.List;

/**
 * 我订阅的书列表
 */

public class QualityMineFragment extends BaseListFragment<QualityMineAdapter, DataQualitySubscribeMine> {
    private static final String TAG = QualityMineFragment.class.getSimpleName();

    private SubscribedChannelsRequest mineRequest;
    /**
     * `page` is the next page to request: it starts at 1 and is advanced only by a successful
     * response.
     */
    private int page = 1, pageSize = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview;
    }

    @Override
    protected void initRecyclerView(RecyclerView rcv) {
        rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
    }

    @Override
    protected void loadMore() {
        loadMineChannels();
    }

    @Override
    protected void loadDataFail(boolean isAppend, DataQualitySubscribeMine data) {

    }

    /**
     * 本页数量等于pageSize时才可能还有更多
     */
    @Override
    protected boolean getCanLoadMore(DataQualitySubscribeMine data, boolean isAppend) {
        boolean yes = false;
        if (data != null && data.data != null && data.data.getChannel_list() != null)
            yes = data.data.getChannel_list().size() == pageSize;
        return yes;
    }

    @Override
    protected List getData(DataQualitySubscribeMine result) {
        if (result != null) {
            QualitySubscribeMine data = result.data;
            if (data != null)
                return data.getChannel_list();
        }
        return null;
    }

    @Override
    protected QualityMineAdapter obtainLoadMoreAdapter() {
        return new QualityMineAdapter(getActivity(), themeMode);
    }

    @Override
    protected void refresh(boolean smoothScroll2Top) {
        super.refresh(smoothScroll2Top);
        // Reset after the base refresh, so the request below asks for page 1 and its response
        // replaces the list.
        page = 1;
        loadMineChannels();
    }

    private void loadMineChannels() {
        if (mineRequest == null) mineRequest = new SubscribedChannelsRequest();
        mineRequest.requestOrderChannelList(new SubscribedChannelsRequest.SubscribedChannelsCallback(TAG) {
            @Override
            public void onRequestSucc(Object data) {
                if (data == null || !(data instanceof DataQualitySubscribeMine)) return;
                // A page of 1 here means this response is the first page, so it replaces rather
                // than appends.
                if (page == 1) {
                    ((DataQualitySubscribeMine) data).setAction(RequestAction.REQUEST_REFRESH);
                } else {
                    ((DataQualitySubscribeMine) data).setAction(RequestAction.REQUEST_LOADMORE);
                }
                // Incremented before the handoff; a failed request leaves the page unchanged, so
                // the next load retries the same page.
                page++;
                mainThread((DataQualitySubscribeMine) data);
            }

            @Override
            public void onRequestFail(ResponseResult<DataQualitySubscribeMine> response) {
            }
        }, BlogApplication.getInstance().getLoginUid(), page, pageSize);
    }
}

/*
 * Paged list of the users who liked an article, identified by the article_id argument. refresh
 * asks for the first page with direction "up" and cursor "0". loadMore asks for the next page with
 * direction "down" and the cursor kept in nextCursor, which getData updates from each response's
 * endMark. Both success and failure responses are handed to the base class's mainThread.
 */
package com.sina.sinablog.ui.reader;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.CommonEmptyView;
import com.sina.sinablog.models.jsondata.DataAttentionFansList;
import com.sina.sinablog.models.jsonui.AttentionFans;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.ArticleLikeFansRequest;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.ui.base.list.BaseListFragment;

import java.util.List;

/**
 * 赞者列表
 */
public class AttentionFansFragment extends BaseListFragment<AttentionFansAdapter,DataAttentionFansList> {
    private static final String TAG = AttentionFansFragment.class.getSimpleName();
    private ArticleLikeFansRequest fansRequest;
    private String articleId;
    /**
     * Cursor for the next loadMore. It starts at "0" and is replaced by getData with each
     * response's endMark.
     */
    private String nextCursor = "0";
    /**
     * Page size sent with every request; a refresh page holding exactly this many entries is what
     * enables loading more.
     */
    private int pageSize = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview;
    }

    @Override
    protected void initOtherData(Bundle data) {
        if (data != null) {
            // A null bundle leaves articleId null; onSaveInstanceState stores it again under the
            // same key.
            articleId = data.getString("article_id");
        }
        fansRequest = new ArticleLikeFansRequest();
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    protected void initCommonEmptyView(CommonEmptyView commonEmptyView) {
        super.initCommonEmptyView(commonEmptyView);
    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataAttentionFansList dataAttentionFansList) {

    }

    @Override
    protected boolean getCanLoadMore(DataAttentionFansList data, boolean isRefresh) {
        // For load-more results the adapter's own flag decides; only refresh results are examined
        // below.
        if(!isRefresh){
            return getRecyclerAdapter().canLoadMore();
        }
        boolean canLoad = false;
        if (data == null) {
            return false;
        }
        if (data.data != null) {
            List<AttentionFans> fansList = data.data.getAttention_list();
            // A full page means more may follow: with pageSize 10, a page of 10 entries allows
            // loading more and a page of 9 does not.
            if (fansList != null && fansList.size() == pageSize) {
                canLoad = true;
            }
        } else {
            // With no data on a refresh-action response, the adapter's current flag is kept; any
            // other action yields false.
            if(data.getAction().equals(RequestAction.REQUEST_REFRESH)){
                canLoad = getRecyclerAdapter().canLoadMore();
            }
        }
        return canLoad;
    }

    @Override
    protected List getData(DataAttentionFansList dataAttentionFansList) {
        List<AttentionFans> result = null;
        if(null != dataAttentionFansList && null != dataAttentionFansList.data){
            // Updated before the list is returned, so the next loadMore continues from this
            // response's end mark even when its list is empty or null.
            nextCursor = String.valueOf(dataAttentionFansList.data.endMark);
            result = dataAttentionFansList.data.getAttention_list();
        }
        return result;
    }

    @Override
    protected AttentionFansAdapter obtainLoadMoreAdapter() {
        return new AttentionFansAdapter(getActivity(), themeMode);
    }

    @Override
    protected void loadMore() {
        requestFans("down", nextCursor);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("article_id", articleId);
    }

    @Override
    protected void refresh(boolean refresh) {
        // A refresh always restarts from cursor "0"; nextCursor only changes once the response
        // passes through getData.
        super.refresh(refresh);
        requestFans("up", "0");
    }

    private void requestFans(String direction, String cursor) {
        // Both callbacks pass their result to mainThread; a success object of any other type is
        // dropped, so the list receives nothing.
        fansRequest.fetchLikeFans(new ArticleLikeFansRequest.ArticleLikeFansCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataAttentionFansList> response) {
                mainThread(response);
            }

            @Override
            public void onRequestSucc(Object obj) {
                if (obj instanceof DataAttentionFansList) {
                    DataAttentionFansList result = (DataAttentionFansList) obj;
                    mainThread(result);
                }
            }
        }, articleId, direction, cursor, pageSize);
    }

}

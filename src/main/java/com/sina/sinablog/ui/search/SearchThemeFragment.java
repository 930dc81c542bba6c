/*
 * Pages through theme search results for searchWords, twenty at a time, on top of
 * BaseListFragment, in the same way SearchMoreUserFragment pages users. refresh resets to page 1,
 * loadMore asks for the current pageIndex, and there is no direction argument. Replies go back
 * through the base class's mainThread, after which getData returns the theme list and advances
 * pageIndex. getCanLoadMore uses the size of the last page to decide whether more may follow, and
 * requests tagged with TAG are cancelled in onDestroy.
 */
package com.sina.sinablog.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.topic.DataGetRecommendThemeList;
import com.sina.sinablog.models.jsonui.topic.RecommendTheme;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.OkHttpUtils;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.theme.SearchThemeInfoApi;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.utils.ToastUtils;

import java.util.List;

public class SearchThemeFragment extends BaseListFragment<SearchResultAdapter, DataGetRecommendThemeList> {
    /**
     * Saved-state key for the search words; in this class searchWords is filled only from it, so
     * while it is absent searchWords stays empty and refresh sends nothing.
     */
    public static final String SEARCH_WORDS_KEY = "KEY_SEARCH_WORDS";
    private SearchThemeInfoApi themeRequest;
    private int pageSize = 20;
    private String searchWords = "";
    /**
     * Next page to request: refresh resets it to 1, and getData raises it by one for each reply
     * with data, so after page 1 arrives the next loadMore asks for page 2.
     */
    private int pageIndex = 1;
    private static final String TAG = SearchThemeFragment.class.getSimpleName();

    private void cancelRequests() {
        OkHttpUtils.cancelOnMainThread(TAG);
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        themeRequest = new SearchThemeInfoApi();

        if (savedInstanceState != null) {
            searchWords = savedInstanceState.getString(SEARCH_WORDS_KEY);
        }
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    @Override
    protected boolean getCanLoadMore(DataGetRecommendThemeList data, boolean isCheckCanLoadMore) {
        if (!isCheckCanLoadMore) {
            return getRecyclerAdapter().canLoadMore();
        }
        if (data == null) {
            return false;
        }

        if (data.getData() != null) {
            List<RecommendTheme> themeList = data.getData().getTheme_list();
            return themeList != null && pageSize == themeList.size();
        } else if (data.getAction().equals(RequestAction.REQUEST_REFRESH)) {
            return getRecyclerAdapter().canLoadMore();
        }
        return false;
    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataGetRecommendThemeList data) {

    }

    @Override
    protected void loadMore() {
        requestThemes(searchWords, pageIndex, pageSize);
    }

    @Override
    protected List<RecommendTheme> getData(DataGetRecommendThemeList data) {
        if (data != null && data.getData() != null) {
            pageIndex++;
            return data.getData().getTheme_list();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelRequests();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview;
    }

    @Override
    protected boolean needInitRefreshData() {
        return true;
    }

    @Override
    protected void refresh(boolean isPullDownToRefresh) {
        super.refresh(isPullDownToRefresh);
        if (!TextUtils.isEmpty(searchWords)) {
            pageIndex = 1;
            requestThemes(searchWords, 1, pageSize);
        }

    }

    private void requestThemes(String keyword,int pageIndex,int pageSize) {
        // The request carries TAG so cancelRequests can cancel it when the fragment is destroyed.
        themeRequest.searchThemeInfo(new SearchThemeInfoApi.SearchThemeInfoCallback(TAG) {

            @Override
            public void onRequestSucc(Object response) {
                // Replies of any other type are dropped without notice.
                if (response instanceof DataGetRecommendThemeList) {
                    mainThread((DataGetRecommendThemeList) response);
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataGetRecommendThemeList> error) {
                // Error code -21000 gets the network hint string; any other failure shows the
                // error's tag text.
                if(-21000==error.getCode()){
                    ToastUtils.makeShortToast(getActivity(), R.string.search_net_tip_error);
                }else{
                    ToastUtils.showToast(getActivity(),error.getTag());
                }
            }
        }, keyword, "", pageIndex, pageSize);
    }

    @Override
    protected SearchResultAdapter obtainLoadMoreAdapter() {
        SearchResultAdapter adapter = new SearchResultAdapter(getActivity(),themeMode);
        adapter.setKeyword(searchWords);
        return adapter;
    }
}

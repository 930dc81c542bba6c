/*
 * Shows keyword suggestions in a list with no pull-to-refresh, no initial load and no paging.
 * requestSuggestions cancels the previous tagged request, pushes the keyword to the adapter and
 * asks the suggest service, whose result or failure goes to mainThread and then to getData.
 * setKeyword must be called before onResume or requestSuggestions, since each request uses the
 * stored keyword; hiding the fragment clears the list.
 */
package com.sina.sinablog.ui.search;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.DataSearchKeySuggest;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.SearchUserSuggestService;
import com.sina.sinablog.ui.base.list.BaseListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 功能描述：搜索建议的结果list
 */
public class SearchSuggestFragment extends BaseListFragment<SearchSuggestAdapter, DataSearchKeySuggest> {

    private static final String TAG = SearchSuggestFragment.class.getSimpleName();

    /**
     * Tag of the request in flight, made of TAG plus the keyword; kept so that the next request or
     * onDestroy can cancel it.
     */
    private String requestTag;

    private SearchUserSuggestService suggestRequest;

    /**
     * Cached by obtainLoadMoreAdapter so that requestSuggestions can update the keyword of the
     * adapter in use.
     */
    private SearchSuggestAdapter suggestAdapter;

    private String keyword = "";

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        suggestRequest = new SearchUserSuggestService();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_suggest;
    }

    @Override
    protected boolean getCanLoadMore(DataSearchKeySuggest data, boolean success) {
        return false;
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected boolean needSwipeToRefreshLayout() {
        return false;
    }

    @Override
    protected boolean needInitRefreshData() {
        return false;
    }

    @Override
    protected void loadMore() {

    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataSearchKeySuggest data) {

    }

    public void requestSuggestions() {
        // Cancelling first stops an older keyword's answer from being shown after this request.
        if (!TextUtils.isEmpty(requestTag)) {
            cancelRequestByTag(requestTag);
        }
        // Null before the list has created its adapter; the keyword then reaches the adapter only
        // through a later call.
        if (suggestAdapter != null) {
            suggestAdapter.setKeyword(keyword);
        }
        requestTag = TAG + keyword;
        // Rebuilt here in case this runs before initOtherData.
        if (suggestRequest == null) {
            suggestRequest = new SearchUserSuggestService();
        }
        suggestRequest.searchUserSuggest(new SearchUserSuggestService.SearchUserSuggestRequest(requestTag, TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataSearchKeySuggest> apiResponse) {
                mainThread(apiResponse);
            }

            @Override
            public void onRequestSucc(Object data) {
                if (data instanceof DataSearchKeySuggest) {
                    mainThread((DataSearchKeySuggest) data);
                }
            }
        }, keyword, "20");
    }

    @Override
    protected List getData(DataSearchKeySuggest dataSearchKeySuggest) {
        // Arrays.asList gives a fixed-size view, so copying it into an ArrayList gives the list a
        // resizable copy. Any missing level returns null.
        if (dataSearchKeySuggest != null && dataSearchKeySuggest.getData() != null && dataSearchKeySuggest.getData().data != null) {
            return new ArrayList<>(Arrays.asList(dataSearchKeySuggest.getData().data));
        }
        return null;
    }

    @Override
    protected SearchSuggestAdapter obtainLoadMoreAdapter() {
        // Returns null while the fragment has no activity; a later call then builds the adapter.
        if (suggestAdapter == null && getActivity() != null) {
            suggestAdapter = new SearchSuggestAdapter(getActivity(), themeMode);
        }
        return suggestAdapter;
    }

    @Override
    protected void applyTheme(int themeMode) {
        if (getRecyclerAdapter() != null) {
            getRecyclerAdapter().initThemeMode(getContext(), themeMode);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the last suggestion request before the base teardown.
        if (!TextUtils.isEmpty(requestTag)) {
            cancelRequestByTag(requestTag);
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding empties the list so that stale suggestions are not shown when the fragment
        // reappears.
        if (hidden) {
            getRecyclerAdapter().clearData();
        }
        getRecyclerAdapter().notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        requestSuggestions();
    }


    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setThemeMode(int themeMode) {
        this.themeMode = themeMode;
    }
}

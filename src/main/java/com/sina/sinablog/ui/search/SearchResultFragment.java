/*
 * Shows search results for a keyword as one list built by a chain of three tagged requests: users,
 * then recommended themes, then the first page of articles, each step started from the previous
 * step's callback. All three write into the shared resultData, and only the article step hands it
 * to mainThread for the list base class, which reads it through getData and getCanLoadMore.
 * refresh resets resultData and pageIndex and restarts the chain, and loadMore fetches further
 * article pages. setKeyword must be called before refresh, because an empty keyword starts
 * nothing.
 */
package com.sina.sinablog.ui.search;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.CommonEmptyView;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsondata.DataSearchArticle;
import com.sina.sinablog.models.jsondata.DataSearchUser;
import com.sina.sinablog.models.jsondata.topic.DataGetRecommendThemeList;
import com.sina.sinablog.models.jsonui.SearchArticle;
import com.sina.sinablog.models.jsonui.SearchUserList;
import com.sina.sinablog.models.jsonui.topic.IRecommend;
import com.sina.sinablog.models.jsonui.topic.RecommendTheme;
import com.sina.sinablog.models.jsonui.topic.RecommendUser;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.OkHttpUtils;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.SearchArticleService;
import com.sina.sinablog.network.SearchUserApi;
import com.sina.sinablog.network.theme.SearchThemeInfoApi;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.util.AccountDialogs;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：搜索的结果list
 */

public class SearchResultFragment extends BaseListFragment<SearchResultAdapter, SearchResultFragment.SearchResultData> {

    private static final String TAG = SearchResultFragment.class.getSimpleName();

    private SearchUserApi searchUserRequest;

    private SearchThemeInfoApi recommendThemeRequest;

    private SearchArticleService searchArticleRequest;

    private SearchResultData resultData;

    /**
     * Count sent with both the user request and the theme request.
     */
    private int pageNum = 2;

    /**
     * Articles requested per page; SearchResultData.hasMore compares against its own pageSize,
     * which has the same value.
     */
    private int pageSize = 10;

    /**
     * Suffix of the tag shared by every request in one search chain, so that cancelRequests
     * reaches all of them; loadUsers sets it anew.
     */
    private long lastRequestTime = 0;

    /**
     * Next article page to fetch; refresh resets it to 1 and getData advances it each time a
     * result list is delivered.
     */
    private int pageIndex = 1;

    private String keyword = "";

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview;
    }

    private void cancelRequests() {
        OkHttpUtils.cancelOnMainThread(TAG + lastRequestTime);
    }

    /**
     * Last step of the chain and also the load-more path. Only this step delivers resultData to
     * the list; the user and theme steps merely fill it.
     */
    private void loadArticles(final String keyword, final int pageIndex) {
        searchArticleRequest.search(new SearchArticleService.SearchArticleRequest(TAG + lastRequestTime) {

            @Override
            public void onRequestFail(ResponseResult<DataSearchArticle> apiResponse) {
                if (!canUpdateUI()) {
                    return;
                }
                // Code -21000 only shows a toast and delivers nothing.
                if (-21000 == apiResponse.getCode()) {
                    ToastUtils.makeShortToast(getActivity(), R.string.search_net_tip_error);
                } else if (pageIndex <= 1 && resultData.items != null && resultData.items.size() > 0) {
                    resultData.setCode("0");
                    resultData.setAction(RequestAction.REQUEST_REFRESH);
                    if (getRecyclerAdapter() != null) {
                        // Uses the fragment's keyword field, while the success path uses the
                        // parameter passed in.
                        getRecyclerAdapter().setKeyword(SearchResultFragment.this.keyword);
                    }
                    mainThread(resultData);
                }
            }

            @Override
            public void onRequestSucc(Object data) {
                if (!canUpdateUI()) {
                    return;
                }
                if (data instanceof DataSearchArticle) {
                    DataSearchArticle dataSearchArticle = (DataSearchArticle) data;
                    resultData.setCode(dataSearchArticle.getCode());
                    // On an empty page no articles are added, but resultData is still delivered
                    // so that users and themes appear.
                    resultData.addArticles(dataSearchArticle, pageIndex);
                    if (getRecyclerAdapter() != null) {
                        getRecyclerAdapter().setKeyword(keyword);
                    }
                    mainThread(resultData);
                }
            }
        }, keyword, pageIndex, pageSize);
    }

    /**
     * A failure other than -21000 or a cancel (-21002) moves on to the articles, so a failed theme
     * lookup does not block results. Unlike loadArticles, these callbacks do not check canUpdateUI.
     */
    private void loadRecommendThemes(final String keyword) {
        recommendThemeRequest.searchThemeInfo(new SearchThemeInfoApi.SearchThemeInfoCallback(TAG + lastRequestTime) {
            @Override
            public void onRequestFail(ResponseResult<DataGetRecommendThemeList> apiResponse) {
                if (-21000 == apiResponse.getCode()) {
                    ToastUtils.makeShortToast(getActivity(), R.string.search_net_tip_error);
                } else if (-21002 != apiResponse.getCode()) {
                    loadArticles(keyword, 1);
                }
            }

            @Override
            public void onRequestSucc(Object data) {
                if (data instanceof DataGetRecommendThemeList) {
                    DataGetRecommendThemeList dataThemeList = (DataGetRecommendThemeList) data;
                    // Themes are appended after the user section that addUsers placed first.
                    resultData.addThemes(dataThemeList);
                    loadArticles(keyword, 1);
                }
            }
        }, keyword, "", 1, pageNum);
    }

    /**
     * Entry point of the search chain. It stamps a new lastRequestTime so all three requests share
     * a fresh tag. A failure other than -21000 or a cancel (-21002) skips ahead to the themes.
     */
    private void loadUsers(final String keyword) {
        lastRequestTime = System.currentTimeMillis();
        searchUserRequest.searchUsers(new SearchUserApi.SearchUserRequest(TAG + lastRequestTime) {
            @Override
            public void onRequestFail(ResponseResult<DataSearchUser> apiResponse) {
                if (-21000 == apiResponse.getCode()) {
                    ToastUtils.makeShortToast(getActivity(), R.string.search_net_tip_error);
                } else if (-21002 != apiResponse.getCode()) {
                    loadRecommendThemes(keyword);
                }
            }

            @Override
            public void onRequestSucc(Object data) {
                if (data instanceof DataSearchUser) {
                    final DataSearchUser dataUser = (DataSearchUser) data;
                    // addUsers clears the items first, so a reused resultData starts again from
                    // the user section.
                    resultData.addUsers(dataUser);
                    loadRecommendThemes(keyword);
                }
            }
        }, keyword, "-1", 1L, pageNum, "up");
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        searchUserRequest = new SearchUserApi();
        recommendThemeRequest = new SearchThemeInfoApi();
        searchArticleRequest = new SearchArticleService();
        resultData = new SearchResultData();
    }

    @Override
    protected void initCommonEmptyView(CommonEmptyView commonEmptyView) {
        super.initCommonEmptyView(commonEmptyView);
        commonEmptyView.setDefaultTextEmpty(R.string.search_empty_data);
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * hasMore reflects the last article page delivered, and pageIndex already points past that
     * page; for example, after page 1 it is 2.
     */
    @Override
    protected void loadMore() {
        if (resultData.hasMore()) {
            loadArticles(keyword, pageIndex);
        } else {
            ToastUtils.makeShortToast(getActivity(), R.string.search_more_nodata);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelRequests();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(BlogEvent blogEvent) {
        if (blogEvent == null) {
            return;
        }
        switch (blogEvent.eventType) {
            case TYPE_LOGIN_BIND_PHONE:
                Object data = blogEvent.data;
                if (data != null && data.equals("FROM_SEARCH_RESULT_ADAPTER")) {
                    AccountDialogs.showSecurityDialog(getActivity(), themeMode, getActivity().getString(R.string.login_bind_phone_protocol));
                }
                break;
        }
    }

    /**
     * On failure the adapter keeps its current load-more state. Otherwise a delivered list decides
     * by reading hasMore from the fragment's resultData rather than from the argument.
     */
    @Override
    protected boolean getCanLoadMore(SearchResultData searchResultData, boolean success) {
        boolean canLoadMore = false;
        if (!success) {
            return getRecyclerAdapter().canLoadMore();
        }
        if (searchResultData == null) {
            return false;
        }
        if (searchResultData.items != null) {
            canLoadMore = resultData.hasMore();
        } else if (searchResultData.getAction().equals(RequestAction.REQUEST_REFRESH)) {

            canLoadMore = getRecyclerAdapter().canLoadMore();
        }
        return canLoadMore;
    }

    @Override
    protected void refresh(boolean isFragmentRefresh) {
        // An empty keyword leaves the list as the base refresh left it and sends no request.
        super.refresh(isFragmentRefresh);
        if (!TextUtils.isEmpty(keyword)) {
            // Cancelling runs before loadUsers stamps a new lastRequestTime, so it targets the tag
            // of the chain already under way.
            cancelRequests();
            resultData = new SearchResultData();
            pageIndex = 1;
            loadUsers(keyword);
        }
    }

    @Override
    protected List<IRecommend> getData(SearchResultData searchResultData) {
        if (searchResultData != null && searchResultData.items != null) {
            pageIndex++;
            return searchResultData.items;
        }
        return null;
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    protected void loadDataFail(boolean isRefresh, SearchResultData data) {
        // Special codes go to CommentErrorHandler, S90001 and S10003 get no toast, and any other
        // non-null code toasts the server message. The message is logged in every case.
        String code = data.getCode();
        if (code != null) {
            if (CommentErrorHandler.isSpecialCode(code)) {
                CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, code);
            } else if (!"S90001".equals(code) && !"S10003".equals(code)) {
                ToastUtils.makeShortToast(getActivity(), data.getMsg());
            }
        }
        Logger.error(TAG, data.getMsg());
    }

    @Override
    protected SearchResultAdapter obtainLoadMoreAdapter() {
        // Seeds the adapter with the current keyword; loadArticles updates it on each delivery.
        SearchResultAdapter searchResultAdapter = new SearchResultAdapter(getActivity(), themeMode);
        searchResultAdapter.setKeyword(keyword);
        return searchResultAdapter;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Accumulates the list shown for one search: a header item then the users, a header then the
     * themes, and a header then the articles, in the order the chain adds them. It returns itself
     * as its UI model, and isSucc is always true.
     */
    static class SearchResultData extends BaseJsonData<SearchResultData> {

        List<IRecommend> items = new ArrayList<>();

        /**
         * Sections with fewer entries than this get header type 11 or 21 instead of 10 or 20; for
         * example, one user gives 11 and two give 10. The same value applies to themes as well as
         * users.
         */
        int userThreshold = 2;

        /**
         * A page with at least this many articles sets hasMore: 10 results mean another page may
         * exist, and 7 mean none.
         */
        int pageSize = 10;

        private boolean hasMore;

        boolean hasMore() {
            return hasMore;
        }

        void addUsers(DataSearchUser dataUser) {
            // Clears even when the response failed, since the user step opens every chain.
            clearItems();
            if (dataUser == null || !dataUser.isSucc()) {
                return;
            }
            // Page 1 keeps the action set here or by addThemes, because addArticles sets an action
            // only for later pages.
            setAction(dataUser.getAction());
            SearchUserList phoneSearchUserList = dataUser.getData();
            if (phoneSearchUserList == null) {
                return;
            }
            List<RecommendUser> recommendUserList = phoneSearchUserList.getBlogUserList();
            if (recommendUserList == null || recommendUserList.size() <= 0) {
                return;
            }
            SearchArticle searchUserManager = new SearchArticle();
            if (recommendUserList.size() < userThreshold) {
                searchUserManager.setHeader_type(11);
            } else {
                searchUserManager.setHeader_type(10);
            }
            items.add(searchUserManager);
            items.addAll(recommendUserList);
        }

        void addArticles(DataSearchArticle dataSearchArticle, int pageIndex) {
            if (dataSearchArticle == null) {
                return;
            }
            DataSearchArticle.ArticleResult articleResult = dataSearchArticle.getData();
            // Later pages replace items with only the new articles and mark the action as
            // load-more, even when the page is empty.
            if (pageIndex > 1) {
                items = new ArrayList<>();
                setAction(RequestAction.REQUEST_LOADMORE);
            }
            // With no data, or with a list shorter than pageSize, hasMore turns false and loadMore
            // stops asking for pages.
            if (articleResult == null) {
                hasMore = false;
                return;
            }
            List<SearchArticle> searchArticleList = articleResult.getList();
            hasMore = (searchArticleList != null && searchArticleList.size() >= pageSize);
            if (searchArticleList == null || searchArticleList.size() <= 0) {
                return;
            }
            // Page 1 gets the article header and is appended to users and themes.
            if (pageIndex <= 1) {
                SearchArticle searchArticleTitle = new SearchArticle();
                searchArticleTitle.setHeader_type(31);
                items.add(searchArticleTitle);
            }
            items.addAll(searchArticleList);
        }

        void addThemes(DataGetRecommendThemeList dataThemeList) {
            // Same checks as addUsers: a failed or empty response adds nothing, not even a header.
            if (dataThemeList == null || !dataThemeList.isSucc()) {
                return;
            }
            setAction(dataThemeList.getAction());
            DataGetRecommendThemeList.RecommendThemeList recommendThemeList = dataThemeList.getData();
            if (recommendThemeList == null) {
                return;
            }
            List<RecommendTheme> recommendThemes = recommendThemeList.getTheme_list();
            if (recommendThemes == null || recommendThemes.size() <= 0) {
                return;
            }
            SearchArticle searchThemeManager = new SearchArticle();
            if (recommendThemes.size() < userThreshold) {
                searchThemeManager.setHeader_type(21);
            } else {
                searchThemeManager.setHeader_type(20);
            }
            items.add(searchThemeManager);
            items.addAll(recommendThemes);
        }

        void clearItems() {
            items.clear();
        }

        @Override
        public SearchResultData obtainUIModel() {
            return this;
        }

        @Override
        public boolean isSucc() {
            return true;
        }

    }

}

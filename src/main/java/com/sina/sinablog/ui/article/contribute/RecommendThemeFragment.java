/*
 * Searches themes by keyword so an article can be contributed to them, paging by page number.
 * Callers set keyword, sourceType and articleId through the setters. refresh then requests page 1
 * only when the keyword is non-empty. getData advances pageIndex on every response that carries
 * data, so loadMore always asks for the page after the last one received. The adapter is built
 * with the current sourceType, keyword and article id, and guests get no initial refresh.
 */
package com.sina.sinablog.ui.article.contribute;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.topic.DataGetRecommendThemeList;
import com.sina.sinablog.models.jsonui.topic.RecommendTheme;
import com.sina.sinablog.network.OkHttpUtils;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.theme.SearchThemeInfoApi;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.account.topic.MyThemeAdapter;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.utils.ToastUtils;

import java.util.List;

/**
 * recommend theme list
 * when user input key word, search it
 *
 */
public class RecommendThemeFragment extends BaseListFragment<MyThemeAdapter, DataGetRecommendThemeList> {

    private static final String TAG = RecommendThemeFragment.class.getSimpleName();
    private SearchThemeInfoApi themeRequest;

    /**
     * Page size for every request; a full first page is read as a sign that more pages exist.
     */
    private int PAGE_SIZE = 30;
    /**
     * sourceType and keyword start empty rather than null; an empty keyword makes refresh send no
     * request.
     */
    private String sourceType = "";
    private String keyword = "";
    private String articleId;
    /**
     * The next page number to request, 1-based; it is reset to 1 by refresh and advanced by
     * getData.
     */
    private int pageIndex = 1;

    private void cancelRequests() {
        // Cancels every request tagged with this fragment's TAG on the main thread.
        OkHttpUtils.cancelOnMainThread(TAG);
    }

    /**
     * Failures are not passed to mainThread. Code -21000 shows the search_net_tip_error string,
     * and any other failure toasts the result's tag. Only successes of type
     * DataGetRecommendThemeList reach mainThread.
     */
    private void requestThemes(String keyword, int page, int pageSize) {
        themeRequest.searchThemeInfo(new SearchThemeInfoApi.SearchThemeInfoCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataGetRecommendThemeList> result) {
                if (-21000 == result.getCode()) {
                    ToastUtils.makeShortToast(getActivity(), R.string.search_net_tip_error);
                } else {
                    ToastUtils.makeShortToastMessage(getActivity(), result.getTag());
                }
            }

            @Override
            public void onRequestSucc(Object object) {
                if (object instanceof DataGetRecommendThemeList) {
                    DataGetRecommendThemeList result = (DataGetRecommendThemeList) object;
                    mainThread(result);
                }
            }
        }, keyword, sourceType, page, pageSize);
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        // The request object must exist before refresh or loadMore call requestThemes.
        themeRequest = new SearchThemeInfoApi();
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
    }

    @Override
    protected boolean getCanLoadMore(DataGetRecommendThemeList result, boolean isFirst) {
        // After the first page, the adapter's current load-more flag is kept.
        if (!isFirst) {
            return getRecyclerAdapter().canLoadMore();
        }

        boolean hasMore = false;
        if (result == null) {
            return false;
        }
        DataGetRecommendThemeList.RecommendThemeList list = result.getData();
        if (list != null) {
            // Exactly PAGE_SIZE results on the first page turns load-more on; 30 of 30 gives true,
            // 12 gives false.
            if (list.getTheme_list() != null && PAGE_SIZE == list.getTheme_list().size()) {
                hasMore = true;
            }
        } else {
            // Unlike the created-theme list, a refresh without data keeps the adapter's flag
            // unconditionally.
            if (result.getAction().equals(RequestAction.REQUEST_REFRESH)) {
                hasMore = getRecyclerAdapter().canLoadMore();
            }
        }
        return hasMore;
    }

    @Override
    protected void loadMore() {
        // pageIndex has already been advanced by getData. For example, refresh asks for page 1,
        // its response sets pageIndex to 2, and this call asks for page 2.
        requestThemes(keyword, pageIndex, PAGE_SIZE);
    }

    @Override
    protected void loadDataFail(boolean result, DataGetRecommendThemeList dataGetMyThemeList) {

    }

    @Override
    protected List<RecommendTheme> getData(DataGetRecommendThemeList dataSearchTheme) {
        if (dataSearchTheme != null) {
            DataGetRecommendThemeList.RecommendThemeList themeList = dataSearchTheme.getData();
            if (themeList != null) {
                // The index advances even when the returned list is empty, as long as the data
                // wrapper is present.
                pageIndex++;
                return themeList.getTheme_list();
            }
        }
        return null;
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    protected boolean needInitRefreshData() {
        // no initial refresh for guests.
        return !LoginManager.getInstance().isGuest();
    }

    @Override
    public void onDestroy() {
        // Cancels any search still in flight after the base teardown.
        super.onDestroy();
        cancelRequests();
    }

    @Override
    protected MyThemeAdapter obtainLoadMoreAdapter() {
        // sourceType and keyword are passed in as they are now, so a later setKeyword changes only
        // this fragment's field, not the adapter's argument.
        MyThemeAdapter adapter = new MyThemeAdapter(getActivity(), sourceType, keyword, themeMode);
        // The adapter's "theme id" is the article to contribute; set, it turns contribute mode on.
        adapter.setThemeId(articleId);
        return adapter;
    }

    /** The article that the searched themes are offered to for contributing. */
    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    protected void refresh(boolean needShowLoading) {
        super.refresh(needShowLoading);
        // With an empty keyword, the base refresh still runs but no search is sent and pageIndex
        // is left as it was.
        if (!TextUtils.isEmpty(keyword)) {
            pageIndex = 1;
            requestThemes(keyword, 1, PAGE_SIZE);
        }
    }

    /**
     * Setting the keyword sends nothing by itself; a refresh is needed to search with it.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}

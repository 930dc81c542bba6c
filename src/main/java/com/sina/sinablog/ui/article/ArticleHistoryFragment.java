/*
 * Pages the logged-in user's read history out of the local table into the list. refresh resets the
 * page counter to zero and loads, and loadMore loads the next page. Each load reads pageSize rows
 * and tags the result as refresh or load-more, so the base class can replace or append. It then
 * hands the result to mainThread and advances page.
 */
package com.sina.sinablog.ui.article;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.database.ArticleHistoryTable;
import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsondata.DataArticleHistory;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.ui.base.list.BaseListFragment;

import java.util.List;

public class ArticleHistoryFragment extends BaseListFragment<ArticleHistoryAdapter, DataArticleHistory> {

    private ArticleHistoryAdapter adapter;
    /**
     * Index of the next page to read; it goes up by one on every load and goes back to zero on
     * refresh.
     */
    private int page = 0;
    private int pageSize = 10;
    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected boolean getCanLoadMore(DataArticleHistory data, boolean refresh) {
        // A full page means more may follow. With 20 rows in total, loads return 10, 10, then an
        // empty page, which stops further loading.
        return data != null && data.data != null && (data.data.size() == pageSize);
    }


    @Override
    protected void loadDataFail(boolean mIsRefresh, DataArticleHistory data) {

    }

    @Override
    protected List getData(DataArticleHistory data) {
        if (data != null && data.data != null) {
            return data.data;
        }
        return null;
    }

    @Override
    protected void loadMore() {
        loadPage(false);
    }

    @Override
    protected ArticleHistoryAdapter obtainLoadMoreAdapter() {
        adapter = new ArticleHistoryAdapter(getActivity(), themeMode);
        return adapter;
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {

    }

    @Override
    protected void refresh(boolean withLoading) {
        super.refresh(withLoading);
        // The reset must come before loadPage, which reads with the current page value.
        page = 0;
        loadPage(true);
    }

    private void loadPage(boolean isRefresh){
        BaseJsonData  jsonData = ArticleHistoryTable.getHistoryPage(BlogApplication.getInstance().getLoginUid(), page, pageSize);
        jsonData.setAction(isRefresh ? RequestAction.REQUEST_REFRESH : RequestAction.REQUEST_LOADMORE);
        mainThread(jsonData);
        page++;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_article_history;
    }
}

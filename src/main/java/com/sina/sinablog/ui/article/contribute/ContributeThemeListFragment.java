/*
 * Loads in a single request the themes tied to an article and shows them through
 * ContributeArticleAdapter, under a header with the remaining contribution count. initOtherData
 * reads the article id and creates the request. Each refresh then asks for up to 30 themes from
 * cursor 0 with direction "up". A successful response first pushes the allowed contribution count
 * into the adapter and then hands the result to mainThread for the base list. There is no paging:
 * getCanLoadMore always returns false and loadMore does nothing.
 */
package com.sina.sinablog.ui.article.contribute;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.topic.DataGetBlogTheme;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.theme.BlogThemeRequest;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.ToastUtils;

import java.util.List;

/**
 *
 * 投稿主页投稿列表
 */
public class ContributeThemeListFragment
        extends BaseListFragment<ContributeArticleAdapter, DataGetBlogTheme> {

    private static final String TAG = ContributeThemeListFragment.class.getSimpleName();
    private BlogThemeRequest themeRequest;
    private long pageCursor;
    private long lastCursor;
    String articleId = null;

    /**
     * Upper limit on themes asked for; with load-more turned off, no later page is requested.
     */
    private final int pageSize = 30;

    private void loadThemes(long curser, String direction) {
        themeRequest.requestBlogTheme(new BlogThemeRequest.BlogThemeCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataGetBlogTheme> result) {
                mainThread(result);
            }

            @Override
            public void onRequestSucc(Object data1) {
                if (data1 instanceof DataGetBlogTheme) {
                    DataGetBlogTheme data = (DataGetBlogTheme) data1;
                    DataGetBlogTheme.GetBlogTheme theme = data.getData();
                    // The header count is updated before the list data. It is skipped when the
                    // response has no data block, so the header keeps its last value.
                    if (theme != null) {
                        getRecyclerAdapter().setDeliverChances(theme.getAllow_deliver_times());
                    }

                    mainThread(data);
                }
            }
        }, articleId, curser, pageSize, direction);
    }

    @Override
    protected boolean checkData(List list) {
        return !(null == list || list.isEmpty());
    }

    @Override
    protected void initOtherData(Bundle saveInstanceState) {
        if (saveInstanceState != null) {
            articleId = saveInstanceState.getString(ContributeArticleActivity.ARTICLE_ID_KEY);
        }

        themeRequest = new BlogThemeRequest();
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected boolean getCanLoadMore(DataGetBlogTheme result, boolean fromMainThread) {
        // Paging is off, so the list holds only the first response.
        return false;
    }

    @Override
    protected void loadMore() {

    }

    @Override
    protected List getData(DataGetBlogTheme result) {
        DataGetBlogTheme data = result;
        if (data != null && data.getData() != null) {
            return data.getData().getTheme_info();
        }
        return null;
    }

    @Override
    protected void loadDataFail(boolean fromMainThread, DataGetBlogTheme data) {
        // Same handling as the followed-themes list: special codes go to CommentErrorHandler,
        // S90001 and S10003 stay silent, and others show the server message.
        String code = data.getCode();
        if (CommentErrorHandler.isSpecialCode(code)) {
            CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, code);
        } else if (!"S90001".equals(code) && !"S10003".equals(code)) {
            ToastUtils.showMessage(getActivity(), data.getMsg());
        }
    }

    @Override
    protected ContributeArticleAdapter obtainLoadMoreAdapter() {
        ContributeArticleAdapter adapter = new ContributeArticleAdapter(getContext(), themeMode);
        // The adapter needs the id to open the list page from its contribute button.
        adapter.setArticleId(articleId);
        return adapter;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored only when non-empty, under the key that initOtherData reads back.
        if (!TextUtils.isEmpty(articleId)) {
            outState.putSerializable(ContributeArticleActivity.ARTICLE_ID_KEY, articleId);
        }


    }

    @Override
    protected void refresh(boolean fromMainThread) {
        super.refresh(fromMainThread);
        pageCursor = 0;
        loadThemes(pageCursor, "up");

    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview;
    }
}

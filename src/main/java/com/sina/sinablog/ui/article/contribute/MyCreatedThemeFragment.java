/*
 * Lists the themes the logged-in user created so an article can be contributed to them, paging
 * with marks that the server returns. refresh resets startMark to 0 and asks for the page "up"
 * from mark 0, while loadMore asks "down" from the last endMark. Both go through requestThemes,
 * which hands every response to the base list's mainThread. The base list then consults getData,
 * which records the marks, along with getCanLoadMore, checkData and loadDataFail. articleId
 * survives recreation through the saved-state bundle and reaches the adapter as its theme id, and
 * theme create, edit and include events each trigger a refresh.
 */
package com.sina.sinablog.ui.article.contribute;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.CommonEmptyView;
import com.sina.sinablog.models.event.IncludeRefreshEvent;
import com.sina.sinablog.models.event.ThemeCreateEvent;
import com.sina.sinablog.models.event.ThemeEditEvent;
import com.sina.sinablog.models.jsondata.topic.DataMyCreateThemeList;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.models.jsonui.topic.UserCreateThemeInfo;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.theme.MyCreateThemeListApi;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.ui.reader.ReaderPageActivity;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.ToastUtils;

import java.util.List;

/**
 * contribute theme list
 */
public class MyCreatedThemeFragment extends BaseListFragment<ThemeContributeAdapter, DataMyCreateThemeList> {

    /**
     * The same key is used to write articleId in onSaveInstanceState and to read it back in
     * initOtherData.
     */
    public static final String KEY_ARTICLE_ID = "bundle_fragment_article_id";

    private static final String TAG = MyCreatedThemeFragment.class.getSimpleName();

    /**
     * Page size sent with every request; a first page holding exactly this many items is taken to
     * mean more pages exist.
     */
    private int PAGE_SIZE = 30;
    private String articleId;
    /**
     * Stays 0 after refresh until a refresh response with data records the server's start mark;
     * checkData uses 0 to accept an empty first page.
     */
    private long startMark = 0L;
    /**
     * Cursor for loadMore, overwritten by every response that carries data, whether refresh or
     * load-more.
     */
    private long endMark = 0L;
    private MyCreateThemeListApi myThemeRequest;

    /**
     * Success and failure both go to mainThread, but a success whose object is not a
     * DataMyCreateThemeList is dropped. The callback is tagged with TAG so onDestroy can cancel
     * it.
     */
    private void requestThemes(long mark, String direction) {
        myThemeRequest.fetchMyCreateThemeList(new MyCreateThemeListApi.MyCreateThemeListCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataMyCreateThemeList> result) {
                mainThread(result);
            }

            @Override
            public void onRequestSucc(Object object) {
                if (object instanceof DataMyCreateThemeList) {
                    DataMyCreateThemeList result = (DataMyCreateThemeList) object;
                    mainThread(result);
                }
            }
        }, BlogApplication.getInstance().getLoginUid(), mark, PAGE_SIZE, direction);
    }

    @Override
    protected boolean checkData(List list) {
        // While startMark is 0, any list passes, even null or empty, so an empty first page is
        // accepted. Once a refresh has recorded a nonzero start mark, only a non-empty list
        // passes.
        return startMark == 0 || (list != null && !list.isEmpty());
    }

    @Override
    protected void initCommonEmptyView(CommonEmptyView view) {
        super.initCommonEmptyView(view);
        // Only inside ReaderPageActivity does the empty view get the contribute-specific text and
        // a top padding of 30.
        if (getActivity() instanceof ReaderPageActivity) {
            view.setDefaultTextEmpty(R.string.contribute_dialog_empty);
            setCommonEmptyViewPaddingTop(30);
        }
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        // articleId is only restored here; on a fresh start it stays null until updateArticle sets
        // it.
        if (savedInstanceState != null) {
            articleId = savedInstanceState.getString(KEY_ARTICLE_ID);
        }
        // refresh and loadMore both call requestThemes, which needs this request object, so it
        // must exist before the first refresh.
        myThemeRequest = new MyCreateThemeListApi();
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
    protected boolean getCanLoadMore(DataMyCreateThemeList dataMyCreateThemeList, boolean isFirst) {
        // After the first page, the adapter's own load-more flag is kept unchanged.
        if (!isFirst) {
            return getRecyclerAdapter().canLoadMore();
        }

        boolean hasMore = false;
        if (dataMyCreateThemeList == null) {
            return false;
        }
        DataMyCreateThemeList.ThemeList themeList = dataMyCreateThemeList.getData();
        if (themeList != null) {
            // A full page means there may be more: 30 themes with PAGE_SIZE 30 gives true, while
            // 29 gives false.
            if (themeList.getTheme_info() != null && PAGE_SIZE == themeList.getTheme_info().size()) {
                hasMore = true;
            }
        } else {
            // A refresh with no data keeps the adapter's flag only if an earlier refresh already
            // recorded a start mark; otherwise load-more is turned off.
            if (dataMyCreateThemeList.getAction().equals(RequestAction.REQUEST_REFRESH)) {
                if (startMark > 0) {
                    hasMore = getRecyclerAdapter().canLoadMore();
                }
            }
        }
        return hasMore;
    }

    @Override
    protected List<UserCreateThemeInfo> getData(DataMyCreateThemeList dataGetMyThemeList) {
        if (dataGetMyThemeList != null) {
            DataMyCreateThemeList.ThemeList themeList = dataGetMyThemeList.getData();
            if (themeList != null) {
                // Only refresh responses move startMark, so load-more pages never change where a
                // refresh begins.
                if (dataGetMyThemeList.getAction() == RequestAction.REQUEST_REFRESH) {
                    startMark = themeList.getStartMark();
                }
                endMark = themeList.getEndMark();
                return themeList.getTheme_info();
            }
        }
        return null;
    }

    @Override
    protected void loadMore() {
        requestThemes(endMark, "down");
    }

    @Override
    protected void loadDataFail(boolean result, DataMyCreateThemeList dataGetMyThemeList) {
        // Special codes go to CommentErrorHandler, S90001 and S10003 are dropped silently, and
        // every other code toasts the server's message. The response must be non-null here, since
        // getCode is called on it directly.
        String code = dataGetMyThemeList.getCode();
        if (CommentErrorHandler.isSpecialCode(code)) {
            CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, code);
        } else if (!"S90001".equals(code) && !"S10003".equals(code)) {
            ToastUtils.makeShortToastMessage(getActivity(), dataGetMyThemeList.getMsg());
        }
    }

    @Override
    protected ThemeContributeAdapter obtainLoadMoreAdapter() {
        // The adapter receives articleId as its theme id, which it later sends as the article
        // being contributed.
        return new ThemeContributeAdapter(getActivity(), articleId, themeMode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_ARTICLE_ID, articleId);
    }

    @Override
    public void onDestroy() {
        // Pending theme-list requests tagged with TAG are cancelled before the base teardown runs.
        cancelRequestByTag(TAG);
        super.onDestroy();
    }

    /**
     * Creating, editing or including a theme each reloads the list from the first page.
     */
    public void onEventMainThread(ThemeCreateEvent event) {
        refresh();
    }

    public void updateArticle(Article article) {
        // Nothing happens when the id is unchanged. A new id is pushed to the live adapter, which
        // ignores empty ids and keeps its previous one.
        if (article != null && !article.getArticle_id().equals(articleId)) {
            articleId = article.getArticle_id();
            getRecyclerAdapter().setThemeId(articleId);
        }
    }

    @Override
    protected void refresh(boolean needShowLoading) {
        // startMark is reset after the base refresh and before the request, so the new first page
        // starts at mark 0 and checkData accepts it even if it is empty.
        super.refresh(needShowLoading);
        startMark = 0;
        requestThemes(startMark, "up");
    }

    public void onEventMainThread(ThemeEditEvent event) {
        refresh();
    }

    public void onEventMainThread(IncludeRefreshEvent event) {
        refresh();
    }
}

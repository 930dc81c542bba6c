/*
 * Lists the themes the logged-in user follows, paged through ThemeAttentionDetailApi and shown
 * with MyThemeAdapter. initOtherData sets the user id, article id and request object that every
 * load uses, so it must run before any load. A refresh asks for the first page with cursor 0 and
 * direction "up". Each successful page stores the server's end mark, and loadMore sends it with
 * direction "down" to fetch the next page. Success and failure results both go to mainThread for
 * the base list to show or report.
 */
package com.sina.sinablog.ui.article.contribute;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.topic.DataThemeAttentionList;
import com.sina.sinablog.models.jsonui.topic.ThemeAttentionInfo;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.theme.ThemeAttentionDetailApi;
import com.sina.sinablog.ui.account.topic.MyThemeAdapter;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.ToastUtils;

import java.util.List;

/**
 * 我的关注 专题
 */
public class ContributeAttentionThemeFragment
        extends BaseListFragment<MyThemeAdapter, DataThemeAttentionList> {

    private static final String TAG = ContributeAttentionThemeFragment.class.getSimpleName();

    private ThemeAttentionDetailApi attentionRequest;
    /**
     * Only ever reset to 0 before a refresh request.
     */
    private long pageCursor;
    /**
     * Cursor for the next page, taken from the end mark of the last successful response.
     */
    private long endMark;
    private String currentUserId;

    String articleId = null;

    private int pageSize = 20;

    private void loadAttentionThemes(long cursor, String direction) {
        attentionRequest.fetchThemeAttentionDetail(
                new ThemeAttentionDetailApi.ThemeAttentionDetailCallback(TAG) {
                    @Override
                    public void onRequestFail(ResponseResult<DataThemeAttentionList> result) {
                        mainThread(result);
                    }

                    @Override
                    public void onRequestSucc(Object data) {
                        // Results of any other type are dropped without calling mainThread.
                        if (data instanceof DataThemeAttentionList) {
                            DataThemeAttentionList result = (DataThemeAttentionList) data;
                            if (result.getData() != null) {
                                endMark = result.getData().getEndMark();
                            }
                            mainThread(result);
                        }
                    }
                }, currentUserId, cursor, pageSize, direction,articleId);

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
        currentUserId = BlogApplication.getInstance().getLoginUid();
        attentionRequest = new ThemeAttentionDetailApi();
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * A load-more result keeps the adapter's flag. After a refresh, more pages are assumed only
     * when the page came back full: 20 items gives true, 13 gives false. A result with no data
     * keeps the adapter's flag only when its action is a refresh request; otherwise it is false.
     */
    @Override
    protected boolean getCanLoadMore(DataThemeAttentionList data, boolean fromRefresh) {
        if (!fromRefresh) {
            return getRecyclerAdapter().canLoadMore();
        }
        boolean canLoadMore = false;
        if (null == data) {
            return canLoadMore;
        }
        if (data.getData() != null) {
            List<ThemeAttentionInfo> datas = data.getData().getTheme_info();

            if (datas != null) {
                canLoadMore = pageSize == datas.size();
            }
        } else if (data.getAction().equals(RequestAction.REQUEST_REFRESH)) {
            canLoadMore = getRecyclerAdapter().canLoadMore();
        }
        return canLoadMore;
    }

    @Override
    protected void loadMore() {
        loadAttentionThemes(endMark, "down");
    }

    @Override
    protected List getData(DataThemeAttentionList result) {
        DataThemeAttentionList themeListInfo = result;
        if (themeListInfo != null && themeListInfo.getData() != null) {
            return themeListInfo.getData().getTheme_info();
        }
        return null;
    }

    @Override
    protected void loadDataFail(boolean fromMainThread, DataThemeAttentionList data) {
        // Special codes get their own handling, S90001 and S10003 stay silent, and any other code
        // shows the server message.
        String code = data.getCode();
        if (CommentErrorHandler.isSpecialCode(code)) {
            CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, code);
        } else if (!"S90001".equals(code) && !"S10003".equals(code)) {
            ToastUtils.showMessage(getActivity(), data.getMsg());
        }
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
    protected MyThemeAdapter obtainLoadMoreAdapter() {
        // Takes articleId as it stands at creation; a later change to the field does not reach
        // this adapter.
        return new MyThemeAdapter(getActivity(), articleId, "", themeMode);
    }

    @Override
    protected void refresh(boolean fromMainThread) {
        super.refresh(fromMainThread);
        pageCursor = 0;
        loadAttentionThemes(pageCursor, "up");

    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview;
    }
}

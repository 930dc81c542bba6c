/*
 * Shows the signed-in user's drafts in a paged list backed by DraftListAdapter. A refresh requests
 * the newest page with direction "up" from refreshCursor. Loading more requests the next page with
 * direction "down" from endMark, the cursor saved from the last response. Network callbacks save
 * the cursor and then hand the result to mainThread on the UI thread, followed by updateEmptyView.
 * Guests get an empty local result instead of a request. Article events passed to
 * onEventMainThread keep the adapter and empty view in step with edits and deletions made
 * elsewhere.
 */
package com.sina.sinablog.ui.editor;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.event.ArticleEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsondata.DataArticleList;
import com.sina.sinablog.models.jsonui.ArticleSample;
import com.sina.sinablog.models.jsonui.Blog;
import com.sina.sinablog.network.ArticleListService;
import com.sina.sinablog.network.OkHttpUtils;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.utils.ToastUtils;

import java.util.List;

public class DraftListFragment extends BaseListFragment<DraftListAdapter, DataArticleList> {

    protected static final String TAG = DraftListFragment.class.getSimpleName();
    private String userId;
    /**
     * Only ever assigned 0 in this code, so refreshes always request from the start.
     */
    private long refreshCursor;
    /**
     * Paging cursor taken from the last response's endMark and sent on the next loadMore.
     */
    private long endMark;
    private TextView emptyView;

    //请求当次结果的条数
    private int pageSize = 10;
    private ArticleListService listRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_secret;
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        // emptyView is looked up in initView, which has to run before this method.
        emptyView.setText(R.string.empty_tip_draft);
        userId = BlogApplication.getInstance().getLoginUid();
        listRequest = new ArticleListService();
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
    }

    @Override
    protected void loadMore() {
        ArticleListService.ArticleListRequest callBack = new ArticleListService.ArticleListRequest(TAG) {
            @Override
            public void onRequestFail(final ResponseResult<DataArticleList> response) {
                Activity activity = getActivity();
                if (activity==null){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainThread(response);
                    }
                });
            }

            @Override
            public void onRequestSucc(Object response) {
                if (response instanceof DataArticleList) {
                    final DataArticleList list = (DataArticleList) response;
                    Blog result = list.data;
                    if (result != null) {
                        // The cursor is updated before the activity check, so it moves forward
                        // even when the result is not shown.
                        endMark = result.endMark;
                    }

                    Activity activity = getActivity();
                    if (activity == null){
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainThread(list);
                        }
                    });
                }
            }
        };
        // The first argument "3" selects the list type on the server side; "down" continues past
        // endMark.
        listRequest.fetch(callBack, "3", userId, endMark, pageSize, "down");
    }

    @Override
    protected boolean getCanLoadMore(DataArticleList responseResult, boolean mayHaveMore) {
        // Guests never page, because their list is built locally.
        if (LoginManager.getInstance().isGuest()) {
            return false;
        }
        // Without a fresh page, the adapter's own flag decides. With a page, for example 10 items
        // against a page size of 10, more may follow, while 7 items end paging.
        if (!mayHaveMore) {
            return getRecyclerAdapter().canLoadMore();
        } else if (responseResult != null) {
            Blog data = responseResult.data;
            if (data != null) {
                List<ArticleSample> list = data.getArticle_list();
                return list != null && list.size() >= pageSize;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Cancels the requests tagged with TAG, so their callbacks stop arriving once the fragment
        // is going away.
        OkHttpUtils.cancelOnMainThread(TAG);
        super.onDestroy();
    }

    public void onEventMainThread(ArticleEvent event) {
        EventType type = event.eventType;
        switch (type) {
            // A publish with data triggers a refresh only while the UI can be updated.
            case TYPE_ARTICLE_PUBLISH_SUCC:
                if (event.data != null) {
                    if (canUpdateUI()) {
                        setIsUpdating(true, RequestAction.REQUEST_REFRESH, false, false);
                    }
                }
                break;
            case TYPE_ARTICLE_DEL_SUCC:
                Object object = event.data;
                if (object != null) {
                    if (object instanceof ArticleSample) {
                        ArticleSample sample = (ArticleSample) object;
                        // The adapter removes the server row. When no rows of either kind are
                        // left, the empty view is shown and a refresh is started.
                        getRecyclerAdapter().removeById(sample.getArticle_id());
                        if (canUpdateUI()) {
                            if (getTotalCount() <= 0) {
                                updateEmptyView(null,null);
                                setIsUpdating(true, RequestAction.REQUEST_REFRESH, false, false);
                            }
                        }
                    }
                }
                break;
            case TYPE_ARTICLE_EDIT:
            // Both edits and local deletions change EditArticleTable, so the local rows are
            // reread.
            case TYPE_ARTICLE_LOCAL_DEL:
                getRecyclerAdapter().reloadLocalDrafts();
                break;
            case TYPE_ARTICLE_REPOST:
                refresh();
                break;
            default:
                break;
        }
    }

    private int getTotalCount() {
        // Counts server items plus local drafts, for example 0 server items and 2 local drafts
        // give 2, which keeps the empty view hidden.
        return getRecyclerAdapter().getRealDataSize() + getRecyclerAdapter().getLocalCount();
    }

    @Override
    protected List getData(DataArticleList data) {
        Blog blog = data == null ? null : data.data;
        if (blog != null) {
            return blog.getArticle_list();
        }
        return null;
    }

    @Override
    protected void refresh(boolean auto) {
        super.refresh(auto);
        if (auto) {
            // Automatic refreshes restart from cursor 0.
            refreshCursor = 0;
        }
        if (LoginManager.getInstance().isGuest()) {
            // Guests get a fabricated success response with code "0", so the base list finishes
            // its refresh without a request. updateEmptyView then shows the default empty tip.
            BaseJsonData<DataArticleList> response = new DataArticleList();
            response.setCode("0");
            mainThread(response);
            updateEmptyView("0", "");
        } else {
            ArticleListService.ArticleListRequest callBack = new ArticleListService.ArticleListRequest(TAG) {
                @Override
                public void onRequestFail(final ResponseResult<DataArticleList> response) {
                    Activity activity = getActivity();
                    if (activity ==null){
                        return ;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainThread(response);
                            // The failure code is passed on as a string, so updateEmptyView can
                            // choose a network message for -21000 or -21001.
                            updateEmptyView(String.valueOf(response.getCode()),null);
                        }
                    });

                }

                @Override
                public void onRequestSucc(Object response) {
                    if (response instanceof DataArticleList) {
                        final DataArticleList list = (DataArticleList) response;
                        Blog result = list.data;
                        if (result != null) {
                            endMark = result.endMark;
                        }
                        Activity activity = getActivity();
                        if (activity ==null){
                            return ;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainThread(list);
                                updateEmptyView(list.getCode(),list.getMsg());
                            }
                        });
                    }
                }
            };
            listRequest.fetch(callBack, "3", userId, refreshCursor, pageSize, "up");
        }
    }

    @Override
    protected void loadDataFail(boolean isDraft, DataArticleList data) {
        ToastUtils.makeShortToast(getActivity(), data.getMsg());
    }

    @Override
    protected DraftListAdapter obtainLoadMoreAdapter() {
        // Called by the base fragment to build its adapter; the count listener below runs after
        // each removeById that removed something.
        DraftListAdapter adapter = new DraftListAdapter(getActivity(),themeMode);
        adapter.setListener(new DraftListAdapter.OnCountChangedListener() {
            @Override
            public void onCountChanged(int num) {
                // After a removal, if the list end is on screen and more pages exist, the next
                // page is fetched to fill the gap. Otherwise an empty list shows the empty view.
                if (isLastItemVisible() && getRecyclerAdapter().canLoadMore()) {
                    loadMore();
                }
                if (!getRecyclerAdapter().canLoadMore()) {
                    if (getTotalCount() <= 0) {
                        updateEmptyView(null,null);
                    }
                }
            }
        });
        return adapter;
    }

    @Override
    protected void updateUIWhenNotConnection() {
        // Passes -21000, which updateEmptyView maps to the "network disconnected" text.
        updateEmptyView(String.valueOf(-21000),null);
    }

    private boolean isLastItemVisible() {
        RecyclerView listView = getRecyclerView();
        // Assumes the LinearLayoutManager set in initRecyclerView. With 5 items and last visible
        // position 4 the method returns true; an empty adapter always returns false.
        final int lastPosition = ((LinearLayoutManager) listView.getLayoutManager())
                .findLastVisibleItemPosition();

        final DraftListAdapter adapter = getRecyclerAdapter();
        final int totalItemCount = adapter.getItemCount();
        return totalItemCount > 0 && lastPosition >= totalItemCount - 1;
    }

    /**
     * Hides the empty view while any row exists. Otherwise it picks the text from errCode: server
     * message for A00165 and A00197, network strings for -21000 and -21001, and the draft tip with
     * a different icon for all other codes, including null.
     */
    private void updateEmptyView(String errCode, String msg) {
        try {
            if (getTotalCount() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                int RInt = R.mipmap.icon_failed_or_empty;
                if ("A00165".equals(errCode)) {
                    emptyView.setText(msg);
                } else if ("A00197".equals(errCode)) {
                    emptyView.setText(msg);
                } else if (String.valueOf(-21000).equals(errCode)) {
                    emptyView.setText(R.string.common_network_disconnect);
                } else if (String.valueOf(-21001).equals(errCode)) {
                    emptyView.setText(R.string.common_network_error);
                } else {
                    RInt = R.mipmap.home_attention_empty;
                    emptyView.setText(R.string.empty_tip_draft);
                }
                emptyView.setCompoundDrawablesWithIntrinsicBounds(0, RInt, 0, 0);

                emptyView.setVisibility(View.VISIBLE);
                emptyView.setAlpha(themeMode==0 ? 1.0F : 0.4F);
                emptyView.setTextColor(themeMode==0 ? getResources().getColor(R.color.c_b3b3b3) : getResources().getColor(R.color.c_333333_night));
            }
        } catch (Resources.NotFoundException | IllegalStateException e) {

        }
    }

}

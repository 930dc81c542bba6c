/*
 * Lists the logged-in user's recycle-bin articles page by page and performs delete and recover on
 * them. refresh resets startMark and loads with "up", while loadMore continues "down" from
 * endMark. Each reply first stores the new marks and is then handed to the base class's mainThread
 * on the UI thread; checkData, getData and getCanLoadMore supply the list and the paging decision.
 * Taps arrive as ArticleTrashReqEvent through onEventMainThread, which shows a progress dialog and
 * sends the request. On success the matching row is removed, and the empty view appears once no
 * rows remain.
 */
package com.sina.sinablog.ui.article.trash;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.CommonEmptyView;
import com.sina.sinablog.customview.dialog.SinaProgressDialog;
import com.sina.sinablog.models.event.ArticleTrashReqEvent;
import com.sina.sinablog.models.jsondata.DataArticleID;
import com.sina.sinablog.models.jsondata.DataArticleList;
import com.sina.sinablog.models.jsonui.ArticleSample;
import com.sina.sinablog.models.jsonui.Blog;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.ArticleListService;
import com.sina.sinablog.network.ArticleRequest;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.ui.base.list.BaseListFragment;

import java.util.List;

public class ArticleTrashFragment extends BaseListFragment<ArticleTrashAdapter, DataArticleList> {
    private final static String TAG = ArticleTrashFragment.class.getSimpleName();
    /**
     * These are paging cursors taken from each reply. Up requests send startMark and down requests
     * send endMark; refresh sets startMark to 0 before its request.
     */
    private long startMark, endMark;
    private final int pageSize = 10;
    private final ArticleListService listRequest = new ArticleListService();
    private final ArticleRequest requestManager = new ArticleRequest();
    /**
     * Read once, when the fragment is constructed, and sent with every list request.
     */
    private final String userId = BlogApplication.getInstance().getLoginUid();
    /**
     * This is the same instance that obtainLoadMoreAdapter returns. The delete and recover
     * callbacks edit its data list directly.
     */
    private ArticleTrashAdapter adapter;
    private SinaProgressDialog progressDialog;
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_article_trash;
    }
    
    @Override
    protected void initOtherData(Bundle savedInstanceState) {
    
    }
    
    @Override
    protected boolean checkData(List list) {
        // the first page is always accepted, even when empty
        if (startMark == 0) {
            return true;
        }
        // Once a reply has set a nonzero startMark, a null or empty list is rejected.
        return list != null && !list.isEmpty();
    }
    
    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }
    
    @Override
    protected void initView(View view) {
        super.initView(view);
        CommonEmptyView emptyView = view.findViewById(R.id.common_empty_layout);
        emptyView.setDefaultTextEmpty(R.string.empty_tip_trash);
        emptyView.setDefaultImgEmpty(R.mipmap.trash_empty);
    }
    
    private void showProgress(boolean show) {
        try {
            if (show) {
                // The dialog is created on first use and then reused. A show request while it is
                // already visible does nothing.
                if (progressDialog == null) {
                    progressDialog = SinaProgressDialog.create(getActivity(),
                            getString(R.string.loading_msg_wait), false, null);
                }
                if (progressDialog.isShowing()) {
                    return;
                }
                progressDialog.show();
            } else {
                dismissProgress();
            }
        } catch (Exception e) {
            // Exceptions from creating or showing the dialog are printed and not rethrown.
            e.printStackTrace();
        }
    }
    
    private void loadArticles(boolean up) {
        listRequest.fetch(new ArticleListService.ArticleListRequest(TAG) {
            // Both callbacks move their result to the activity's UI thread before calling
            // mainThread. The failure path drops the result only when there is no activity; the
            // success path also drops it when the activity is finishing.
            @Override
            public void onRequestFail(ResponseResult<DataArticleList> response) {
                final Activity activity = getActivity();
                if (null == activity) {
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
            public void onRequestSucc(Object result) {
                if (result instanceof DataArticleList) {
                    final DataArticleList list = (DataArticleList) result;
                    
                    Blog blog = list.data;
                    if (null != blog) {
                        // The marks are stored before the activity check, so the cursors advance
                        // even when the reply is never shown.
                        startMark = blog.startMark;
                        endMark = blog.endMark;
                    }
                    final Activity activity = getActivity();
                    if (null == activity || activity.isFinishing()) {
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
        }, "0", userId, up ? startMark : endMark, pageSize, up ? "up" : "down");
    }
    
    protected final void dismissProgress() {
        // Nothing is dismissed while canUpdateUI is false.
        if (!canUpdateUI()) {
            return;
        }
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
    @Override
    public void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }
    
    /**
     * Called on the main thread for the request events that ArticleTrashAdapter posts when its
     * buttons are tapped.
     */
    public void onEventMainThread(ArticleTrashReqEvent event) {
        switch (event.eventType) {
            case ArticleTrashReqEventType_Delete:
                deleteArticle(event.article);
                break;
            case ArticleTrashReqEventType_Recover:
                recoverArticle(event.article);
                break;
            default:
                break;
        }
    }
    
    private void deleteArticle(final ArticleSample article) {
        showProgress(true);
        requestManager.moveToRecycleBin(new ArticleRequest.ArticleCallback(("Delete_" + article.getArticle_id()), TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataArticleID> response) {
                showProgress(false);
            }
    
            @Override
            public void onRequestSucc(Object result) {
                // When canUpdateUI is false, this returns before anything else, including hiding
                // the progress dialog.
                if (!canUpdateUI()) {
                    return;
                }
                if ((result instanceof DataArticleID) && ((DataArticleID) result).isSucc()) {
                    // The row is found by object identity or equality through indexOf. A result of
                    // -1 means the row is already gone, so nothing is removed.
                    int position = adapter.getData().indexOf(article);
                    if (position != -1) {
                        adapter.getData().remove(article);
                        adapter.notifyItemRemoved(position);
                        // Rows from the removed position to the end are rebound so their click
                        // positions stay current. With 5 items, removing position 1 leaves
                        // getRealDataSize at 4, so 3 rows starting at position 1 are refreshed.
                        adapter.notifyItemRangeChanged(position, adapter.getRealDataSize() - position);
                    }
                }
                // This runs whether or not the server reported success, so an already empty list
                // still switches to the empty view.
                if (adapter.getData().isEmpty()) {
                    updateEmptyView(RequestAction.REQUEST_REFRESH, true, null);
                }
                showProgress(false);
            }
        }, article.getArticle_id());
    }
    
    private void recoverArticle(final ArticleSample article) {
        showProgress(true);
        requestManager.recoverArticle(new ArticleRequest.ArticleCallback("Recover_" + article.getArticle_id(), TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataArticleID> response) {
                showProgress(false);
            }
            
            @Override
            public void onRequestSucc(Object result) {
                // Here the canUpdateUI check sits inside the type check. A result that is not a
                // DataArticleID skips that check and goes straight to the empty check and the
                // dialog dismissal below.
                if (result instanceof DataArticleID) {
                    if (!canUpdateUI()) {
                        return;
                    }
                    if (((DataArticleID) result).isSucc()) {
                        int position = adapter.getData().indexOf(article);
                        if (position != -1) {
                            adapter.getData().remove(article);
                            adapter.notifyItemRemoved(position);
                            adapter.notifyItemRangeChanged(position, adapter.getRealDataSize() - position);
                        }
                    }
                }
                if (adapter.getData().isEmpty()) {
                    updateEmptyView(RequestAction.REQUEST_REFRESH, true, null);
                }
                showProgress(false);
            }
        }, article.getArticle_id());
    }
    
    @Override
    protected void loadDataFail(boolean up, DataArticleList result) {
    
    }
    
    @Override
    protected void refresh(boolean isShowProgress) {
        super.refresh(isShowProgress);
        // The reset comes before the load, so the up request starts from 0.
        startMark = 0;
        loadArticles(true);
    }
    
    @Override
    protected void loadMore() {
        loadArticles(false);
    }
    
    @Override
    protected boolean getCanLoadMore(DataArticleList result, boolean isClear) {
        if (!isClear) {
            // For a page appended to existing rows, the adapter's own flag decides.
            return getRecyclerAdapter().canLoadMore();
        }
        if (null == result) {
            return false;
        }
        
        Blog blog = result.data;
        if (null != blog) {
            List<ArticleSample> list = blog.getArticle_list();
            // More pages exist while the total article_count differs from the size of this page. A
            // count of "25" with 10 items returns true; "10" with 10 items returns false.
            // Integer.parseInt throws on a count that is not numeric.
            if (null != list && Integer.parseInt(result.data.getArticle_count()) != list.size()) {
                return true;
            }
        } else if (RequestAction.REQUEST_REFRESH.equals(result.getAction())) {
            // 刷新
            if (startMark > 0) {
                // 有数据
                return getRecyclerAdapter().canLoadMore();
            }
        }
        return false;
    }
    
    @Override
    protected List getData(DataArticleList result) {
        if (null == result) {
            return null;
        }
        Blog blog = result.data;
        // A null result or a reply without data yields a null list instead of an empty one.
        if (null == blog) {
            return null;
        }
        return blog.getArticle_list();
    }
    
    @Override
    protected ArticleTrashAdapter obtainLoadMoreAdapter() {
        // The adapter is kept so the event callbacks can edit its rows. themeMode comes from the
        // base fragment and picks the adapter's day or night resources.
        adapter = new ArticleTrashAdapter(getActivity(), themeMode);
        return adapter;
    }
}

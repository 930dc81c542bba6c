/*
 * Shows one user's article list of a single kind in a paged RecyclerView, with the kind picked by
 * jumpType from the arguments or saved state. Refresh fetches the "up" page from startMark,
 * loadMore fetches the "down" page from endMark, and each success stores the response's endMark
 * for the next loadMore. Every response is passed to mainThread on the UI thread, and after a
 * refresh updateEmptyView decides whether the empty tip shows. Guests get a blank result with no
 * request. ArticleEvent callbacks then refresh the list, remove a row or reload local rows.
 */
package com.sina.sinablog.ui.secret;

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
import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsondata.DataArticleList;
import com.sina.sinablog.models.jsonui.ArticleID;
import com.sina.sinablog.models.jsonui.ArticleSample;
import com.sina.sinablog.models.jsonui.topic.IAttention;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.ArticleListService;
import com.sina.sinablog.network.OkHttpUtils;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.utils.ToastUtils;

import java.util.List;

/**
 * Binds the base list to SecretListAdapter rows and DataArticleList responses.
 */
public class SecretArticleListFragment extends BaseListFragment<SecretListAdapter, DataArticleList> {
    /**
     * Tags every request this fragment sends, so onDestroy can cancel them all by this one tag.
     */
    protected static final String TAG = SecretArticleListFragment.class.getSimpleName();

    /**
     * The same key is used in the arguments and in the saved state.
     */
    public static final String BLOG_INFO_KEY = "SecretFragment.BUNDLE_BLOG_INFO";


    /**
     * Offset sent on refresh; this class only ever sets it to 0, on a scroll refresh.
     */
    private long startMark;
    /**
     * Cursor from the last successful response of either request, sent by loadMore to fetch the
     * page after it.
     */
    private long endMark;

    /**
     * Page size sent with each request, and the full-page size getCanLoadMore tests against; type
     * 1 raises it from 10 to 20.
     */
    private int pageSize = 10;
    private String userId;
    private IAttention blogInfo;

    private ArticleListService articleRequest;
    private String listType = ""; //1:public 5:secret 3:draft
    private String emptyTip = "";

    /**
     * 1, 2 and 3 select listType "1", "5" and "3"; any other value leaves listType and emptyTip
     * empty.
     */
    private int jumpType = 1;
    private TextView emptyView;

    /**
     * Counts server rows plus local rows, so a list holding only local articles still counts as
     * not empty.
     */
    private int getDataCount() {
        return getRecyclerAdapter().getRealDataSize() + getRecyclerAdapter().getLocalDataSize();

    }

    /**
     * True when the last adapter position is on screen, and false for an empty adapter; with 5
     * items and position 4 visible, 4 >= 4 gives true.
     */
    private boolean isLastItemVisible() {
        LinearLayoutManager manager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
        int lastItem = manager.findLastVisibleItemPosition();
        int totalItemCount = getRecyclerAdapter().getItemCount();

        if (totalItemCount > 0 && lastItem >= totalItemCount - 1) {
            return true;
        }
        return false;
    }

    /**
     * Hides the tip when any rows exist; otherwise picks text and icon from the result code, with
     * null or unmatched codes falling to the plain empty tip. Resource errors, and the
     * IllegalStateException getResources throws on a detached fragment, are swallowed so a late
     * callback cannot crash.
     */
    private void updateEmptyView(String resultCode, String errorMsg) {
        try {
            if(getDataCount() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                // The failure icon serves every code matched below; only the final else branch
                // swaps in the empty-list icon.
                int icon = R.mipmap.icon_failed_or_empty;
                // For these two server codes the server's own message is shown as the tip.
                if ("A00165".equals(resultCode)) {
                    emptyView.setText(errorMsg);
                } else if ("A00197".equals(resultCode)) {
                    emptyView.setText(errorMsg);
                } else if (String.valueOf(-21000).equals(resultCode)) {
                    emptyView.setText(R.string.common_network_disconnect);
                } else if (String.valueOf(-21001).equals(resultCode)) {
                    emptyView.setText(R.string.common_network_error);
                } else {
                    icon = R.mipmap.home_attention_empty;
                    emptyView.setText(emptyTip);
                }

                emptyView.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
                emptyView.setVisibility(View.VISIBLE);
                // Theme 0 gets full opacity and the light grey; any other theme is dimmed to 0.4
                // with the night colour.
                emptyView.setAlpha(themeMode == 0 ? 1f : 0.4f);
                emptyView.setTextColor(themeMode == 0 ? getResources().getColor(R.color.c_b3b3b3) : getResources().getColor(R.color.c_333333_night));
            }
        } catch (Resources.NotFoundException | IllegalStateException e) {
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_secret;
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        // A fresh fragment keeps the type and blogInfo of its arguments (read in onCreate). A
        // recreated one restores the type and blogInfo saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            jumpType = savedInstanceState.getInt("user_center_jump");
            blogInfo = (IAttention)savedInstanceState.getSerializable(BLOG_INFO_KEY);
        }
        switch (jumpType) {
            case 1:
                listType = "1";
                emptyTip = getString(R.string.empty_tip_public);
                pageSize = 20;
                break;
            case 2:
                listType = "5";
                emptyTip = getString(R.string.empty_tip_secret);
                break;
            case 3:
                listType = "3";
                emptyTip = getString(R.string.empty_tip_draft);
                break;
        }

        // Shows the tip text before any data arrives.
        emptyView.setText(String.valueOf(emptyTip));

        // With a blog given, the list belongs to that blog's option id; otherwise to the logged-in
        // user.
        if (blogInfo != null) {
            userId = blogInfo.getOptionId();
            getRecyclerAdapter().setBlogInfo(blogInfo);
        } else {
            userId = BlogApplication.getInstance().getLoginUid();
        }
        // refresh and loadMore use this service, so this setup must run before either.
        articleRequest = new ArticleListService();
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);

    }

    @Override
    protected SecretListAdapter obtainLoadMoreAdapter() {
        // The adapter gets the draft flag for type 3 (listType "3").
        SecretListAdapter adapter = new SecretListAdapter(getActivity(), jumpType == 3, themeMode);
        // After a row is removed: if the end is on screen and more pages exist, fetch the next
        // page to refill; if nothing is left and no more pages exist, show the empty tip.
        adapter.setListener(new SecretListAdapter.OnItemRemovedListener() {
            @Override
            public void onItemRemoved(int size) {
                if (isLastItemVisible() && getRecyclerAdapter().canLoadMore()) {
                    loadMore();
                }
                if(!getRecyclerAdapter().canLoadMore() && getDataCount() <= 0) {
                    updateEmptyView(null, null);
                }
            }
        });
        return adapter;
    }

    @Override
    protected List getData(final DataArticleList result) {
        // A null result or missing data yields a null list rather than an empty one.
        if (result != null && result.data != null) {
            return result.data.getArticle_list();
        }
        return null;
    }

    @Override
    protected void refresh(boolean isSctollUpdate){
        super.refresh(isSctollUpdate);
        // A scroll refresh restarts the offset at 0.
        if (isSctollUpdate){
            startMark = 0;
        }
        // A guest gets a made-up result with code "0" and no network call; code "0" matches no
        // branch, so the plain empty tip shows.
        if (LoginManager.getInstance().isGuest()) {
            BaseJsonData<DataArticleList> dataArticleListBaseJsonData = new DataArticleList();
            dataArticleListBaseJsonData.setCode("0");
            mainThread(dataArticleListBaseJsonData);
            updateEmptyView("0", "");
            return;
        }


        articleRequest.fetch(new ArticleListService.ArticleListRequest(TAG){

            @Override
            public void onRequestSucc(Object response) {
                if (response instanceof DataArticleList) {
                    final DataArticleList result = ((DataArticleList) response);
                    // The refresh also moves the cursor, so the next loadMore continues after this
                    // page.
                    if(result.data != null) {
                        endMark = result.data.endMark;
                    }

                    // A detached fragment has no activity, and the response is then dropped.
                    Activity context = SecretArticleListFragment.this.getActivity();
                    if (context != null) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainThread(result);
                                // Passing the server code and message lets updateEmptyView show
                                // server text for its matched codes.
                                updateEmptyView(result.getCode(), result.getMsg());

                            }
                        });
                    }
                }
            }

            @Override
            public void onRequestFail(final ResponseResult<DataArticleList> response) {
                Activity context = SecretArticleListFragment.this.getActivity();
                if (context != null) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainThread(response);
                            // The numeric code becomes a string so the -21000 and -21001 branches
                            // can match it; no message is passed.
                            updateEmptyView(String.valueOf(response.getCode()), null);

                        }
                    });
                }
            }

        }, listType, userId, startMark, pageSize, "up");
    }

    @Override
    protected void loadMore(){
        // Unlike refresh, loadMore leaves the empty view alone, since rows already exist.
        ArticleListService.ArticleListRequest articleListRequest = new ArticleListService.ArticleListRequest(TAG) {

            @Override
            public void onRequestSucc(Object response) {
                if (response instanceof DataArticleList) {
                    final DataArticleList result = ((DataArticleList) response);
                    if(result.data != null) {
                        endMark = result.data.endMark;
                    }

                    Activity context = SecretArticleListFragment.this.getActivity();
                    if (context != null) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainThread(result);
                            }
                        });
                    }
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataArticleList> response) {
                Activity context = SecretArticleListFragment.this.getActivity();

                if (context != null) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainThread(response);
                        }
                    });
                }
            }

        };


        // Asks for the page after endMark.
        articleRequest.fetch(articleListRequest, listType, userId, endMark, pageSize, "down");
    }

    @Override
    protected boolean getCanLoadMore(DataArticleList result, boolean isRefresh) {
        if (LoginManager.getInstance().isGuest()){
            return false;
        }
        if (!isRefresh) {
            return getRecyclerAdapter().canLoadMore();
        } else {
            if (result == null){
                return false;
            }else {
                if(result.data != null && result.data.getArticle_list() != null &&
                        result.data.getArticle_list().size() >= pageSize) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataArticleList result) {
        // Shows the server message as a short toast.
        ToastUtils.makeShortToast(getActivity(), result.getMsg());

    }

    @Override
    protected void updateUIWhenNotConnection(){
        // Reuses the -21000 branch to show the network-disconnected text.
        updateEmptyView(String.valueOf(-21000), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host hands the list type (user_center_jump, 1 when absent) and the blog in the
        // arguments.
        Bundle args = getArguments();
        if (args != null) {
            jumpType = args.getInt("user_center_jump", 1);
            blogInfo = (IAttention) args.getSerializable(BLOG_INFO_KEY);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests with this tag before teardown, so their callbacks do not reach
        // a destroyed fragment.
        OkHttpUtils.cancelOnMainThread(TAG);
        super.onDestroy();
    }

    public void onEventMainThread(final ArticleEvent event) {

        switch (event.eventType) {
            // A publish with data starts a refresh, but only while canUpdateUI allows.
            case TYPE_ARTICLE_PUBLISH_SUCC:
                if (event.data != null) {
                    if (canUpdateUI()) {
                        setIsUpdating(true, RequestAction.REQUEST_REFRESH, false, false);
                    }
                }
                break;
            case TYPE_ARTICLE_DEL_SUCC:
                // Drops the deleted article by id; if no rows remain, show the tip and start a
                // refresh.
                if (event.data != null && (event.data instanceof ArticleSample)) {
                    ArticleID articleID = (ArticleID) event.data;
                    getRecyclerAdapter().removeArticle(articleID.getArticle_id());
                    if (canUpdateUI() && getDataCount() <= 0) {
                        updateEmptyView(null, null);
                        setIsUpdating(true, RequestAction.REQUEST_REFRESH, false, false);
                    }
                }
                break;
            case TYPE_ARTICLE_REPOST:
                // A repost reloads the whole list from the server.
                refresh();
                break;
            case TYPE_ARTICLE_EDIT:
                // Edits and local deletes only reload the adapter's local articles, with no
                // network call.
                getRecyclerAdapter().loadLocalArticles();
                break;
            case TYPE_ARTICLE_LOCAL_DEL:
                getRecyclerAdapter().loadLocalArticles();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the type and blog so initOtherData can restore them after recreation.
        outState.putInt("user_center_jump", jumpType);
        if (blogInfo != null) {
            outState.putSerializable(BLOG_INFO_KEY, blogInfo);
        }
        super.onSaveInstanceState(outState);
    }
}

/*
 * Shows one article class of a blog as a paged list in a pager tab. refresh asks the server "up"
 * from startMark 0, and loadMore asks "down" from endMark. Each response is posted to mainThread
 * on the UI thread; getData takes the list and moves the marks, and getCanLoadMore decides whether
 * paging goes on. For the own blog, the first cached page shows at once, and the marks and refresh
 * time are kept in ArticleClassTable. The onEventMainThread handlers patch the list after articles
 * are published, deleted, commented, read or reposted, and after a nick change.
 */
package com.sina.sinablog.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.AppConfig;
import com.sina.sinablog.customview.ProgressWheel;
import com.sina.sinablog.customview.vpheaderscroll.delegate.RecyclerViewDelegate;
import com.sina.sinablog.customview.vpheaderscroll.fragment.LoadMorePagerFragment;
import com.sina.sinablog.customview.vpheaderscroll.tools.ScrollableFragmentListener;
import com.sina.sinablog.database.ArticleClassTable;
import com.sina.sinablog.database.ArticleClassListTable;
import com.sina.sinablog.models.event.ArticleEvent;
import com.sina.sinablog.models.event.ArticleReadNumberEvent;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsondata.DataArticleClassList;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.models.jsonui.ArticleClass;
import com.sina.sinablog.models.jsonui.ArticleSample;
import com.sina.sinablog.models.jsonui.Blog;
import com.sina.sinablog.models.jsonui.UserInfo;
import com.sina.sinablog.network.ArticleClassListRequest;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Article list for one article class of a blog, paged by two server marks. Only the logged-in
 * user's own blog reads from and writes to the local article tables; other blogs are always
 * fetched from the server.
 */
public class UserClassArticleFragment extends LoadMorePagerFragment<AttentionArticleAdapter, DataArticleClassList> {
    /**
     * These keys, with the literal fragment-index key, are written by newInstance and
     * onSaveInstanceState and read back by getDataByBundle and obtainLoadMoreAdapter.
     */
    protected static final String bundleClassIdKey = "BaseFragment.BUNDLE_CLASS_ID";
    protected static final String bundleBlogUidKey = "BaseFragment.BUNDLE_BLOG_UID";
    protected static final String bundleUserInfoKey = "BaseFragment.BUNDLE_USER_INFO";
    protected static final String bundleIsPublicKey = "BaseFragment.BUNDLE_IS_PUBLIC";
    /**
     * Also the tag of every request callback this fragment creates.
     */
    private static final String TAG = UserClassArticleFragment.class.getSimpleName();

    // mark用于分页加载（做偏移量）
    private long startMark;
    /**
     * The oldest mark reached so far. It only moves down in getData, loadMore pages from it, and
     * for the own blog a refresh from the top resets it to 0.
     */
    private long endMark;

    /**
     * Compared with the login uid in getDataByBundle to decide isSelf; it is also sent with every
     * request and given to the adapter.
     */
    private String blogUid;
    /**
     * Read from the arguments, then replaced in initOtherData when the parent's class list holds
     * another id at this tab's position.
     */
    private int classId;
    /**
     * Built once in initOtherData. refresh and loadMore use it without a null check, so neither
     * may run before that.
     */
    private ArticleClassListRequest apiRequester;
    private ProgressWheel loadingWheel;
    /**
     * Both views come from initView and are null before it; showLoading and updateEmptyUI check
     * for that.
     */
    private TextView emptyTipView;

    /**
     * Set only for the own blog. For other blogs it stays null, so every mark or request-time
     * write in this class is skipped.
     */
    private ArticleClass articleClass;
    /**
     * Kept so applyTheme can reach the adapter that obtainLoadMoreAdapter built.
     */
    private AttentionArticleAdapter adapter;
    private RecyclerViewDelegate recyclerViewDelegate = new RecyclerViewDelegate();

    // 栏目下查询文章个数，默认10
    private int pageSize = 10;
    // 是否查询自己的文章
    private boolean isSelf = false;
    // 是否公开
    private boolean isPublic = false;

    /**
     * The alpha is 1.0 in theme 0 and 0.6 in any other theme.
     */
    private void showLoading(boolean b) {
        if (loadingWheel != null) {
            loadingWheel.setVisibility(b ? View.VISIBLE : View.GONE);
            loadingWheel.setAlpha(themeMode == 0 ? 1.0f : 0.6f);
        }
    }

    @Override
    protected void applyTheme(int theme) {
        // The adapter is null until obtainLoadMoreAdapter runs; once it exists it takes the new
        // theme and every row is redrawn.
        if (adapter != null) {
            adapter.initThemeMode(getContext(), theme);
            adapter.notifyDataSetChanged();
        }
    }

    /*
    仅查询自己的文章有查询数据库
     */
    private void loadArticleClass() {
        // The class row is looked up only for the own blog, and only once, so an articleClass that
        // is already set is kept.
        if (isSelf() && articleClass == null) {
            // If this leaves articleClass null, initOtherData starts paging from mark 0 and
            // getData writes no marks.
            articleClass = ArticleClassTable.getByClassId(classId);
        }

    }

    /*
    仅查询自己文章的时候，查询数据库的文章列表
     */
    private ArrayList<ArticleSample> queryArticles(int start, int pageSize) {
        // Only called with start 0, to fill the first screen from the cache before any response
        // arrives.
        return ArticleClassListTable.getArticlesPage(classId, start, pageSize);
    }

    private boolean isSelf() {
        return isSelf;
    }

    /**
     * The bundle keys written here are the ones getDataByBundle reads back, so a key renamed here
     * must be renamed there too.
     */
    public static UserClassArticleFragment newInstance(int index, ScrollableFragmentListener l, String blogUid, int classId
            , UserInfo userInfo, boolean isPublic) {
        Bundle b = new Bundle();
        // The same literal key that onSaveInstanceState writes with mFragmentIndex.
        b.putInt("BaseFragment.BUNDLE_FRAGMENT_INDEX", index);
        b.putString(bundleBlogUidKey, blogUid);
        b.putInt(bundleClassIdKey, classId);
        // Read back only from the arguments, in obtainLoadMoreAdapter.
        b.putSerializable(bundleUserInfoKey, userInfo);
        b.putBoolean(bundleIsPublicKey, isPublic);
        UserClassArticleFragment fra = new UserClassArticleFragment();
        fra.setArguments(b);

        return fra;
    }

    @Override
    protected boolean checkData(List articleSamples) {
        // The first page (startMark 0) is accepted even when it is empty, so an empty class can
        // still show its empty state. Later pages must hold at least one article.
        return startMark == 0 || articleSamples != null && !articleSamples.isEmpty();
    }

    @Override
    protected void getDataByBundle(Bundle bundle) {
        blogUid = bundle.getString(bundleBlogUidKey);
        isPublic = bundle.getBoolean(bundleIsPublicKey);
        // equals is called on the login uid, so a null blogUid simply makes isSelf false.
        String savedBlogUid = BlogApplication.getInstance().getLoginUid();
        // isSelf decides whether the local tables are used for the whole fragment, so it is set
        // here before loadArticleClass runs.
        isSelf = savedBlogUid.equals(blogUid);
        classId = bundle.getInt(bundleClassIdKey);
        // Runs last because it needs both isSelf and classId from above.
        loadArticleClass();
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        // classId is checked against the parent's current list only when the host listener is a
        // UserCenterFragment.
        if (mListener != null && mListener instanceof UserCenterFragment) {
            UserCenterFragment parent = (UserCenterFragment) mListener;
            // mFragmentIndex counts from 1. Index 3 needs at least 3 classes and reads element 2.
            if (parent.articleClasses != null && parent.articleClasses.size() >= mFragmentIndex) {
                int id = parent.articleClasses.get(mFragmentIndex - 1).getClass_id();
                // A changed id is adopted. For the own blog its row is reloaded directly, since
                // loadArticleClass would keep the old one.
                if (id != classId) {
                    classId = id;
                    if (isSelf()) {
                        articleClass = ArticleClassTable.getByClassId(classId);
                    }
                }
            }
        }
        if (apiRequester == null) {
            apiRequester = new ArticleClassListRequest();
        }
        if (getRecyclerView() != null) {
            // Clears rows left from an earlier view before this one loads its data.
            getRecyclerAdapter().setData(null);
        }
        // The listener is removed before it is added so the same adapter never has two
        // registrations.
        AttentionArticleAdapter adapter = getRecyclerAdapterWhenDestroy();
        removeRVScrollListener(adapter);
        addRVScrollListener(adapter);
        if (isSelf()) {
            //如果数据库中不存在数据，那么从头开始查询
            if (articleClass == null) {
                startMark = 0;
            } else {
                //如果数据库中有startMark，查看上次更新时间是否连续。不连续，分页时从头开始
                long requestTime = articleClass.getRequestTime();
                // 86400000 is the number of milliseconds in one day, so 7 expiry days is 604800000
                // ms. A requestTime of 0 means no refresh was ever recorded, so the mark never
                // expires. When the mark has not expired, startMark is left as it is.
                if (requestTime != 0 && System.currentTimeMillis() - requestTime > AppConfig.MARK_EXPIRE_DAYS * 86400000) {
                    // With 7 expiry days, a requestTime eight days old (691200000 ms) exceeds
                    // 604800000 and resets the mark; one five days old does not.
                    startMark = 0;
                    Logger.debug(TAG, "mark 过期，重置 ");
                }
            }
        } else {
            // Another blog has no stored marks, so its list always starts from the top.
            startMark = 0;
        }
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (isSelf()) {
            // The own blog shows its cached first page at once. Load-more is enabled only when a
            // full page of 10 came back, so 9 cached rows mean the list is complete.
            ArrayList<ArticleSample> articleSamples = queryArticles(0, pageSize);
            final AttentionArticleAdapter adapter = getRecyclerAdapter();
            // setData replaces whatever the adapter held with the cached page, which may be empty.
            adapter.setData(articleSamples);
            adapter.setCanLoadMore(adapter.getDataSize() >= pageSize);
        }
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        loadingWheel = (ProgressWheel) rootView.findViewById(R.id.progress_loading);
        emptyTipView = (TextView) rootView.findViewById(R.id.user_be_killed);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_article_recycler;
    }

    @Override
    public boolean isViewBeingDragged(MotionEvent event) {
        // The answer comes from RecyclerViewDelegate, for the RecyclerView current when the touch
        // event arrives.
        return recyclerViewDelegate.isViewBeingDragged(event, getRecyclerView());
    }

    @Override
    protected boolean needSwipeToRefreshLayout() {
        // There is no swipe layout; here refreshes are started by needInitRefreshData and by the
        // article events.
        return false;
    }

    @Override
    protected void loadMore() {
        // This pages downward from endMark, the oldest mark seen so far. When the activity is gone
        // the UI update is dropped, but the own blog's page is still saved to the table.
        apiRequester.fetchArticleClassList(new ArticleClassListRequest.ArticleClassListCallback(TAG) {
            @Override
            public void onRequestFail(final ResponseResult<DataArticleClassList> result) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainThread(result);
                        }
                    });
                }
            }

            @Override
            public void onRequestSucc(Object response) {
                // A response of any other type is ignored, with no UI update and no save.
                if (response instanceof DataArticleClassList) {
                    final DataArticleClassList result = (DataArticleClassList) response;

                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainThread(result);
                            }
                        });
                    }

                    // 他人文章列表不存数据库
                    if (isSelf()) {
                        Blog blog = result.data;
                        if (blog != null) {
                            ArticleClassListTable.saveArticles(blog.getArticle_list(), false, classId);
                        }
                    }
                }
            }
        }, blogUid, endMark, pageSize, "down", classId, isPublic);
    }

    /*
    初始化自定义刷新，刷新到文章上面
     */
    @Override
    protected boolean needInitRefreshData() {
        if (getRecyclerView() != null) {
            // The first refresh runs 80 ms later, posted on the RecyclerView, and this method then
            // returns false.
            getRecyclerView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // refresh(true) shows the spinner and starts the first request from mark 0.
                    refresh(true);
                }
            }, 80);
        }
        return false;
    }

    @Override
    protected void updateUIWhenNotConnection() {
        // -21000 is the code that updateEmptyUI shows as network disconnected.
        updateEmptyUI(String.valueOf(-21000), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onEventMainThread(ArticleEvent event) {
        final EventType eventType = event.eventType;
        // Event types other than the four below are ignored.
        switch (eventType) {
            case TYPE_ARTICLE_PUBLISH_SUCC:
                // A publish with no data attached, or one that arrives while the UI cannot update,
                // triggers nothing.
                if (event.data != null) {
                    if (canUpdateUI()) {
                        // 发表文章成功后，刷新
                        setIsUpdating(true, RequestAction.REQUEST_REFRESH, false, false);
                    }
                }
                break;
            case TYPE_ARTICLE_DEL_SUCC:
                // When the last article is deleted, the empty tip is shown first, and then a
                // refresh checks for remaining articles.
                if (event.data != null && event.data instanceof Article) {
                    Article article = (Article) event.data;
                    // The row is removed even when the UI cannot update; only the empty check and
                    // the follow-up refresh wait on canUpdateUI.
                    getRecyclerAdapter().removeArticle(article.getArticle_id());
                    // When the list becomes empty, updateEmptyUI gets a null code, which falls to
                    // its last branch and shows the empty icon and the no-article text.
                    if (canUpdateUI() && getRecyclerAdapter().getDataSize() <= 0) {
                        // 删除的数量为最后一篇文章时
                        updateEmptyUI(null, null);
                        setIsUpdating(true, RequestAction.REQUEST_REFRESH, false, false);
                    }
                }
                break;
            // A null data throws on unboxing, and any type other than Integer throws
            // ClassCastException.
            case TYPE_COMMENTS:
                // For this event, data must hold the comment count as an Integer.
                int commentNum = (Integer) event.data;
                if (getRecyclerAdapter() != null) {
                    getRecyclerAdapter().updateCommentNum(commentNum, event.articleId);
                }
                break;
            case TYPE_ARTICLE_REPOST:
                // Uses the no-argument refresh, not setIsUpdating as a publish does.
                refresh();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // User info is not saved here; it stays in the original arguments that
        // obtainLoadMoreAdapter reads.
        outState.putInt("BaseFragment.BUNDLE_FRAGMENT_INDEX", mFragmentIndex);
        outState.putString(bundleBlogUidKey, blogUid);
        outState.putInt(bundleClassIdKey, classId);
        outState.putBoolean(bundleIsPublicKey, isPublic);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void refresh(boolean refresh) {
        super.refresh(refresh);
        // A refresh always asks upward from mark 0, meaning the newest articles.
        startMark = 0;
        // The spinner is hidden only inside the UI posts below. It stays up if the activity has
        // gone or is finishing when the answer comes, or if the response has another type.
        showLoading(true);
        apiRequester.fetchArticleClassList(new ArticleClassListRequest.ArticleClassListCallback(TAG) {
            @Override
            public void onRequestFail(final ResponseResult<DataArticleClassList> result) {
                Activity activity = getActivity();
                // Unlike loadMore, a finishing activity also drops the update.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainThread(result);
                        showLoading(false);
                        // With no network the error code is -21000; sent as "-21000",
                        // updateEmptyUI shows it as network disconnected.
                        updateEmptyUI(String.valueOf(result.getErrorCode()), null);
                    }
                });
            }

            @Override
            public void onRequestSucc(Object response) {
                if (response instanceof DataArticleClassList) {
                    final DataArticleClassList result = (DataArticleClassList) response;
                    // Local table writes happen only on isSucc, while the UI update below runs for
                    // any DataArticleClassList.
                    if (result.isSucc()) {
                        // If startMark is no longer 0 when the response arrives, the page is
                        // flagged to be added to the existing data.
                        if (startMark != 0) {
                            result.setIsAddData(true);
                        }
                        if (isSelf()) {
                            RequestAction action = result.getAction();
                            // On a refresh from the top, the class's cached rows are deleted and
                            // endMark is reset before the new page is saved, so the table holds
                            // only the fresh list.
                            if (action == RequestAction.REQUEST_REFRESH && startMark == 0) {
                                ArticleClassListTable.deleteByClassId(classId);
                                endMark = 0;
                                ArticleClassTable.updateMarkEnd(articleClass, endMark);
                            }
                            // Saved before the activity check, so the table is updated even when
                            // the screen is gone.
                            Blog blog = result.data;
                            if (blog != null) {
                                ArticleClassListTable.saveArticles(blog.getArticle_list(), false, classId);
                            }
                        }
                    }
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    // 更新UI
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The result's code is a String here, so a server code such as A00165
                            // reaches its branch in updateEmptyUI together with the server's
                            // message.
                            mainThread(result);
                            showLoading(false);
                            // This runs after mainThread so the empty tip is judged on the adapter
                            // as it stands after the result is handled.
                            updateEmptyUI(result.getCode(), result.getMsg());
                        }
                    });
                }
            }
        }, blogUid, startMark, pageSize, "up", classId, isPublic);
    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataArticleClassList result) {
        // 加载失败时不做处理
    }

    @Override
    protected boolean getCanLoadMore(DataArticleClassList response, boolean success) {
        // A failed load keeps the previous load-more state.
        if (!success) {
            return getRecyclerAdapter().canLoadMore();
        }
        boolean canLoadMore = false;

        if (response == null) {
            // A null response turns load-more off.
            return false;
        }

        // With no list, equals is called on the response's action, so such a response must carry
        // one. A load-more that returns no list turns paging off.
        if (response.data != null) {
            // 若返回了列表数据， 则根据是否达到规定分页数判断
            Blog blog = response.data;
            // This is stricter than initRecyclerView, which accepts 10 or more cached rows: here a
            // page of 11 items also ends paging.
            List<ArticleSample> articleSamples = blog == null ? null : blog.getArticle_list();
            // Only a page of exactly pageSize items (10) suggests more may follow. A short page
            // ends paging.
            canLoadMore = articleSamples != null && pageSize == articleSamples.size();
        } else {
            //刷新时，不返回了列表数据，则根据是否需要分页判断
            RequestAction recyclerAction = response.getAction();
            // A refresh with no list keeps the adapter's state only when paging had already begun
            // (startMark > 0). Otherwise load-more is off.
            if (recyclerAction.equals(RequestAction.REQUEST_REFRESH)) {
                if (startMark > 0) {
                    canLoadMore = getRecyclerAdapter().canLoadMore();
                }
            }
        }
        return canLoadMore;
    }

    @Override
    protected AttentionArticleAdapter obtainLoadMoreAdapter() {
        // themeMode is read once here; later theme changes reach the adapter through applyTheme.
        adapter = new AttentionArticleAdapter(getActivity(), themeMode);
        Bundle args = getArguments();
        if (args != null) {
            // Cast to UserInfo; a missing entry gives the adapter null.
            UserInfo userInfo = (UserInfo) args.getSerializable(bundleUserInfoKey);
            adapter.setUserInfo(userInfo);
        }
        adapter.setUserId(blogUid);
        return adapter;
    }

    @Override
    protected List<ArticleSample> getData(DataArticleClassList data) {
        if (data != null) {
            Blog blog = data.data;
            if (blog != null) {
                // Only refresh responses touch startMark and the stored request time; load-more
                // pages leave both alone.
                if (data.getAction() == RequestAction.REQUEST_REFRESH) {
                    // The server's startMark and the time of this refresh are stored for the own
                    // blog; initOtherData uses that time to expire the mark.
                    startMark = blog.startMark;
                    if (isSelf()) {
                        if (articleClass != null) {
                            ArticleClassTable.updateMarkStart(articleClass, startMark);
                            ArticleClassTable.updateRequestTime(articleClass, System.currentTimeMillis());
                        }
                    }
                }
                // endMark only moves down, or is set the first time while it is 0. With endMark
                // 500, a page ending at 420 moves it to 420, while one ending at 600 leaves it at
                // 500.
                if (endMark == 0 || endMark > blog.endMark) {
                    endMark = blog.endMark;
                    if (isSelf()) {
                        if (articleClass != null) {
                            ArticleClassTable.updateMarkEnd(articleClass, endMark);
                        }
                    }
                }
                return blog.getArticle_list();
            }
        }
        // A null response, or one with no blog, yields null.
        return null;
    }
    /**
     * Shows the empty or error tip only when the adapter holds no items; with any items the tip is
     * hidden.
     */
    public void updateEmptyUI(String code, String msg) {
        // Writes to standard output on every call, before any check.
        System.out.println("updateEmptyUI == code = " + code);
        if (emptyTipView == null) {
            return;
        }
        // Any row at all hides the tip, whatever the code.
        if (getRecyclerAdapter().getDataSize() > 0) {
            emptyTipView.setVisibility(View.GONE);
            return;
        }
        // The failure icon is the default; only the plain empty case switches to the empty icon.
        int id = R.mipmap.icon_failed_or_empty;
        // A refresh failure with -21001 reaches the network-error branch. An unmatched code, such
        // as a success code or the null passed after a delete, lands in the last branch.
        if ("A00165".equals(code)) {
            // A00165：展示服务端返回的提示内容
            emptyTipView.setText(msg);
        } else if ("A00197".equals(code)) {
            emptyTipView.setText(R.string.result_code_A00197);
        } else if (String.valueOf(-21000).equals(code)) {
            // 网络未连接
            emptyTipView.setText(R.string.common_network_disconnect);
        } else if (String.valueOf(-21001).equals(code)) {
            // 网络错误
            emptyTipView.setText(R.string.common_network_error);
        } else { // 其余情况视为数据为空
            id = R.mipmap.home_attention_empty;
            int emptyRes = this.isSelf ? R.string.no_class_article_for_self : R.string.no_class_article_for_other_blogger;
            emptyTipView.setText(emptyRes);
        }

        // 显示
        emptyTipView.setCompoundDrawablesWithIntrinsicBounds(0, id, 0, 0);
        // The alpha is 1.0 in theme 0 and 0.4 in any other theme.
        emptyTipView.setAlpha(themeMode == 0 ? 1.0f : 0.4f);
        emptyTipView.setVisibility(View.VISIBLE);
    }
    public void onEventMainThread(ArticleReadNumberEvent event) {
        if (event != null && getRecyclerAdapter() != null) {
            // Updates the read, comment and like counts of the matching row; an event that arrives
            // before the adapter exists is dropped.
            getRecyclerAdapter().updateClickedItem(false, event.articleId, event.read_num, event.comment_count, event.like_num);
        }
    }

    public void onEventMainThread(BlogEvent event) {
        if (event == null) {
            return;
        }
        final EventType eventType = event.eventType;
        switch (eventType) {
            case TYPE_CHANGE_USER_NICK:
                // Only the own list shows the user's nick, so other blogs ignore the change.
                if (isSelf) {
                    // The adapter must hold user info here. obtainLoadMoreAdapter leaves it null
                    // when the arguments carry none, and setUser_nick would then throw.
                    UserInfo userInfo = getRecyclerAdapter().getUserInfo();
                    // The event's data must be the new nick as a String.
                    userInfo.setUser_nick((String) event.data);
                    getRecyclerAdapter().setUserInfo(userInfo);
                    getRecyclerAdapter().notifyDataSetChanged();
                }
                break;
        }
    }
}

/*
 * Shows one blogger's articles in a paged RecyclerView: a refresh sends an "up" request from
 * startMark, and load-more sends a "down" request from endMark. Arguments come in through
 * newInstance or a saved-state bundle and fill blogUid, userInfo and isPublic; isSelf is set when
 * blogUid equals the logged-in uid. For the user's own blog, fetched pages are written to
 * ArticleSampleTable and the marks and request time to DataConfig2, and load-more reads stored
 * rows first. Network callbacks switch to the UI thread before touching views, and event-bus
 * handlers keep rows in step with app events.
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
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.customview.ProgressWheel;
import com.sina.sinablog.customview.vpheaderscroll.delegate.RecyclerViewDelegate;
import com.sina.sinablog.customview.vpheaderscroll.fragment.LoadMorePagerFragment;
import com.sina.sinablog.customview.vpheaderscroll.tools.ScrollableFragmentListener;
import com.sina.sinablog.database.ArticleSampleTable;
import com.sina.sinablog.models.event.ArticleEvent;
import com.sina.sinablog.models.event.ArticleReadNumberEvent;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsondata.DataArticleList;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.models.jsonui.ArticleSample;
import com.sina.sinablog.models.jsonui.Blog;
import com.sina.sinablog.models.jsonui.UserInfo;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.ArticleListService;
import com.sina.sinablog.network.ArticleListService.ArticleListRequest;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class UserArticleFragment extends LoadMorePagerFragment<AttentionArticleAdapter, DataArticleList>{

    /**
     * These keys are shared by newInstance, setArguments, onSaveInstanceState and getDataByBundle,
     * so a restored state bundle is read the same way as the original arguments.
     */
    protected static final String KEY_IS_PUBLIC = "BaseFragment.BUNDLE_IS_PUBLIC";
    protected static final String KEY_BLOG_UID = "BaseFragment.BUNDLE_BLOG_UID";
    protected static final String KEY_CLASS_ID = "BaseFragment.BUNDLE_CLASS_ID";
    protected static final String KEY_USER_INFO = "BaseFragment.BUNDLE_USER_INFO";
    private static final String TAG = UserArticleFragment.class.getSimpleName();
    private ArticleListService articleRequester;
    private String blogUid;
    private UserInfo userInfo;
    private AttentionArticleAdapter adapter;
    private ProgressWheel progressWheel;
    private TextView tipView;
    /**
     * Lets isViewBeingDragged report whether the list is being dragged, so a scrolling header
     * container can decide who consumes the touch.
     */
    private RecyclerViewDelegate recyclerViewDelegate = new RecyclerViewDelegate();
    /**
     * Used both as the size of a local page and of a network page, and as the test for a full page
     * in getCanLoadMore.
     */
    private int pageSize = 10;
    /**
     * Server cursor for newer articles; refresh resets it to 0 before each request and getData
     * takes the server's value.
     */
    private long startMark;
    /**
     * Server cursor for older articles; getData keeps the smallest value it has seen, and loadMore
     * sends it as the position to page down from.
     */
    private long endMark;
    /**
     * Stays false until getDataByBundle compares blogUid with the logged-in uid.
     */
    private boolean isSelf = false;
    private boolean isPublic = false;

    private boolean isSelfBlog(){
        return isSelf;
    }

    /**
     * The index is stored under the base-class key, which setArguments reads back into
     * mFragmentIndex.
     */
    public static UserArticleFragment newInstance(int fragmentIndex, ScrollableFragmentListener listener, String blogUid, UserInfo info,boolean isPublic) {
        UserArticleFragment f = new UserArticleFragment();
        final Bundle args = new Bundle();
        args.putInt("BaseFragment.BUNDLE_FRAGMENT_INDEX", fragmentIndex);
        args.putString(KEY_BLOG_UID, blogUid);
        args.putSerializable(KEY_USER_INFO, info);
        args.putBoolean(KEY_IS_PUBLIC, isPublic);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_article_recycler;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.progress_loading);
        tipView = (TextView) rootView.findViewById(R.id.user_be_killed);
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // For the user's own blog, the first page is shown straight from the local table, before
        // any network reply arrives. A full page of 10 rows enables load-more; 6 rows would not.
        if (isSelfBlog()) {
            ArrayList<ArticleSample> lastAlist = loadLocalArticles(0, pageSize);
            AttentionArticleAdapter adapter = getRecyclerAdapter();
            adapter.setData(lastAlist);
            adapter.setCanLoadMore(adapter.getDataSize()>=pageSize);
        }
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        articleRequester = new ArticleListService();
        AttentionArticleAdapter adapterWhenDestroy = getRecyclerAdapterWhenDestroy();
        // Removing the listener before adding it keeps a reused adapter from ending up with two
        // scroll listeners.
        removeRVScrollListener(adapterWhenDestroy);
        addRVScrollListener(adapterWhenDestroy);

        if (isSelfBlog()) {
            // A stored time of 0 means no request time is recorded, so the expiry test is skipped.
            long lastTime = DataConfig2.getUserArticleListRequestTime();
            // the saved marks expire after a configured number of days
            if (lastTime != 0
                    && System.currentTimeMillis()-lastTime > AppConfig.USER_ARTICLE_MARK_EXPIRE_DAYS * 86400000) {
                startMark = 0;
                DataConfig2.clearUserArticleListRequestTime();
                Logger.debug(TAG, "mark 过期，重置 ");
            }
        } else {
            startMark = 0;
        }
    }

    @Override
    protected boolean needInitRefreshData() {
        // The first refresh is posted 80 ms later on the RecyclerView's queue rather than run at
        // once. Without a RecyclerView, nothing is scheduled.
        if (getRecyclerView()!=null)
            getRecyclerView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh(true);
                }
            }, 80);
        return false;
    }

    @Override
    protected boolean needSwipeToRefreshLayout() {
        return false;
    }

    @Override
    public boolean isViewBeingDragged(MotionEvent event) {
        return recyclerViewDelegate.isViewBeingDragged(event, getRecyclerView());
    }

    @Override
    protected void applyTheme(int mode) {
        // The adapter field is set only in obtainLoadMoreAdapter; before that, a theme change does
        // nothing.
        if (adapter != null) {
            adapter.initThemeMode(getContext(), mode);
            adapter.notifyDataSetChanged();
        }
    }

    /**加载下一页数据*/
    @Override
    protected void loadMore() {
        // Copies endMark before the request starts, so the request pages down from the oldest
        // position known at call time.
        long queryMark = endMark;
        if (isSelfBlog()) {
            AttentionArticleAdapter adapter = getRecyclerAdapter();
            // The offset is the number of rows already shown. A non-empty local page is appended
            // and ends the call, so the network is used only once the table has no more rows.
            ArrayList<ArticleSample> localAlist = loadLocalArticles(adapter.getDataSize(), pageSize);
            if (!localAlist.isEmpty()) {
                addLocalMoreData(localAlist);
                return;
            }
        }

        articleRequester.fetch(new ArticleListRequest(TAG) {
            @Override
            public void onRequestFail(final ResponseResult<DataArticleList> response) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The failure is passed to mainThread on the UI thread; a fragment
                            // with no activity drops the reply.
                            mainThread(response);
                        }
                    });
                }
            }

            @Override
            public void onRequestSucc(Object object) {
                if (object instanceof DataArticleList) {
                    final DataArticleList data = (DataArticleList) object;
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainThread(data);
                            }
                        });
                    }
                    // Each older page fetched for the user's own blog is added to the table, so
                    // later load-more calls can serve it locally.
                    if (isSelfBlog()) {
                        Blog blog = data.data;
                        if (blog != null) {
                            ArticleSampleTable.saveAll(blog.getArticle_list(), false);
                        }
                    }
                }
            }
        }, isPublic? "11":null,blogUid, queryMark, pageSize, "down");
    }

    @Override
    protected boolean getCanLoadMore(DataArticleList data, boolean success) {
        if (!success) {
            // A failed request leaves the adapter's load-more state as it was.
            return getRecyclerAdapter().canLoadMore();
        }
        if (data == null) {
            return false;
        }
        boolean canLoad = false;
        Blog blog = data.data;
        if (blog != null) {
            List<ArticleSample> articleSamples = blog.getArticle_list();
            // Only a page of exactly pageSize items suggests more may follow; 10 items keeps
            // load-more on, 7 turns it off.
            canLoad = articleSamples != null && pageSize == articleSamples.size();
        } else if (data.getAction().equals(RequestAction.REQUEST_REFRESH) && startMark > 0) {
            // A refresh reply with no blog, made while startMark is positive, keeps the adapter's
            // current load-more state.
            canLoad = getRecyclerAdapter().canLoadMore();
        }
        return canLoad;
    }

    @Override
    protected void loadDataFail(boolean isAction, DataArticleList data) {

    }

    @Override
    protected boolean checkData(List data) {
        /**
         * 从第二页开始check
         */
        return startMark == 0 || (data != null && !data.isEmpty());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("BaseFragment.BUNDLE_FRAGMENT_INDEX", mFragmentIndex);
        outState.putString(KEY_BLOG_UID, blogUid);
        outState.putSerializable(KEY_USER_INFO, userInfo);
        outState.putBoolean(KEY_IS_PUBLIC, isPublic);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setArguments(Bundle bundle) {
        // A null bundle leaves the fields unchanged but is still passed to the base class.
        if (bundle != null) {
            mFragmentIndex = bundle.getInt("BaseFragment.BUNDLE_FRAGMENT_INDEX");
            blogUid = bundle.getString(KEY_BLOG_UID);
            userInfo = (UserInfo) bundle.getSerializable(KEY_USER_INFO);
            isPublic = bundle.getBoolean(KEY_IS_PUBLIC);
        }
        super.setArguments(bundle);
    }

    @Override
    protected List<ArticleSample> getData(DataArticleList data) {
        if (data != null && data.data!=null) {
            Blog TBlog = data.data;
            // Only a refresh reply moves startMark. For the user's own blog, it is saved together
            // with the current time, which initOtherData later uses for its expiry check.
            if (data.getAction() == RequestAction.REQUEST_REFRESH) {
                startMark = TBlog.startMark;
                if (isSelfBlog()) {
                    // 存储开始标记
                    DataConfig2.setUserArticleListMarkStart(startMark);
                    DataConfig2.setUserArticleListRequestTime(System.currentTimeMillis());
                }
            }
            /**
             * 存储结束标记
             */
            if (endMark == 0 || endMark > TBlog.endMark) {
                endMark = TBlog.endMark;
            }

            if (isSelfBlog()) {
                // The stored end mark is the server's value for this reply, even when the field
                // above kept a smaller one.
                DataConfig2.setUserArticleListMarkEnd(TBlog.endMark);
            }

            Logger.debug(TAG, "保存mark_end " + TBlog.endMark);
            return TBlog.getArticle_list();
        }
        return null;
    }

    @Override
    protected void getDataByBundle(Bundle bundle) {
        blogUid = bundle.getString(KEY_BLOG_UID);
        isPublic = bundle.getBoolean(KEY_IS_PUBLIC);
        userInfo = (UserInfo) bundle.getSerializable(KEY_USER_INFO);
        // getLoginUid is called on directly, so a logged-in uid is needed here; a null blogUid
        // just leaves isSelf false.
        isSelf = (BlogApplication.getInstance().getLoginUid()).equals(blogUid);
    }

    @Override
    protected AttentionArticleAdapter obtainLoadMoreAdapter() {
        adapter = new AttentionArticleAdapter(getActivity(),themeMode);
        adapter.setUserInfo(userInfo);
        adapter.setUserId(blogUid);
        return adapter;
    }

    public ArrayList<ArticleSample> loadLocalArticles(int offset, int limit) {
        // Reads rows from the local article table, starting at offset and returning at most limit
        // rows.
        return ArticleSampleTable.queryPage(offset, limit);
    }

    @Override
    protected void refresh(boolean actively) {
        super.refresh(actively);
        // Each refresh asks from position 0, so the reply holds the newest page.
        startMark = 0L;
        setProgressVisible(true);
        articleRequester.fetch(new ArticleListRequest(TAG) {
            @Override
            public void onRequestFail(final ResponseResult<DataArticleList> response) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainThread(response);
                            setProgressVisible(false);

                            showEmptyState(String.valueOf(response.getCode()), null);
                        }
                    });
                }
            }

            @Override
            public void onRequestSucc(Object object) {
                if (object instanceof DataArticleList) {
                    final DataArticleList data = (DataArticleList) object;
                    // If startMark is no longer 0 when the reply arrives, the data is flagged with
                    // setIsAddData(true).
                    if (startMark != 0) {
                        data.setIsAddData(true);
                    }
                    if (isSelfBlog()) {
                        if (data.getAction()== RequestAction.REQUEST_REFRESH) {
                            // A successful first-page refresh of the user's own blog clears the
                            // stored end mark, endMark and every cached row. The table then holds
                            // only the page saved just below.
                            if (data.isSucc()&&startMark==0) {
                                DataConfig2.clearUserArticleListMarkEnd();
                                endMark = 0L;
                                ArticleSampleTable.deleteAll();
                            }
                        }

                        Blog blog = data.data;
                        if (blog != null) {
                            ArticleSampleTable.saveAll(blog.getArticle_list(), false);
                        }
                    }

                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainThread(data);
                                setProgressVisible(false);
                                // Empty-state text is chosen after mainThread has updated the
                                // adapter, so a non-empty list hides the tip.
                                showEmptyState(data.getCode(), data.getMsg());
                            }
                        });
                    }
                }
            }
        }, isPublic? "11":null,blogUid, startMark, pageSize, "up");
    }

    @Override
    protected void updateUIWhenNotConnection() {
        // -21000 selects the network-disconnected message in showEmptyState.
        showEmptyState(String.valueOf(-21000), null);
    }

    public void showEmptyState(String code, String msg) {
        AttentionArticleAdapter adapter = getRecyclerAdapter();
        int stringResId = 0;
        int iconResId = 0;
        // Any rows in the adapter hide the tip, whatever the code.
        if (adapter.getDataSize() > 0) {
            tipView.setVisibility(View.GONE);
        } else {
            iconResId = R.mipmap.icon_failed_or_empty;

            // A00165 shows the server's own message; A00197 and the two network codes map to fixed
            // strings.
            if("A00165".equals(code)){
                tipView.setText(msg);
            }else if("A00197".equals(code)){
                tipView.setText(R.string.result_code_A00197);
            } else if (String.valueOf(-21000).equals(code)) {
                tipView.setText(R.string.common_network_disconnect);
            } else if (String.valueOf(-21001).equals(code)) {
                tipView.setText(R.string.common_network_error);
            } else {
                // Any other code, including null, shows the empty icon with an owner-specific
                // text. The user's own public list and own full list get different texts from
                // another blogger's list.
                iconResId = R.mipmap.home_attention_empty;
                if (isSelf) {
                    stringResId = isPublic ? R.string.no_public_article_for_self : R.string.no_article_for_self;
                } else {
                    stringResId = R.string.no_article_for_other_blogger;
                }
                tipView.setText(stringResId);
            }
            tipView.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
            tipView.setVisibility(View.VISIBLE);
        }
    }

    private void setProgressVisible(boolean visible) {
        progressWheel.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Full opacity is used in theme mode 0, and 0.6 in any other mode.
        progressWheel.setAlpha(themeMode == 0 ? 1f : 0.6f);
    }

    public void onEventMainThread(ArticleEvent e) {
        switch (e.eventType) {
            case TYPE_ARTICLE_PUBLISH_SUCC:
                if (e.data != null&&canUpdateUI()) {
                    // A successful publish starts a refresh-style update only when the event has
                    // data and the UI can be updated.
                    setIsUpdating(true,RequestAction.REQUEST_REFRESH,false,false);
                }
                break;
            case TYPE_ARTICLE_DEL_SUCC:
                if (e.data != null && e.data instanceof Article) {
                    Article article = (Article) e.data;
                    getRecyclerAdapter().removeArticle(article.getArticle_id());
                    // Once the last row is deleted, the empty state is shown and a refresh is
                    // started.
                    if (canUpdateUI() && getRecyclerAdapter().getDataSize()<=0) {
                        showEmptyState(null,null);
                        setIsUpdating(true, RequestAction.REQUEST_REFRESH, false, false);
                    }
                }
                break;

            case TYPE_COMMENTS:
                // The event data is unboxed to int, so this case needs a non-null Integer.
                int commentCount = (int) e.data;
                if (getRecyclerAdapter() != null) {
                    getRecyclerAdapter().updateCommentNum(commentCount,e.articleId);
                }
                break;
            case TYPE_ARTICLE_REPOST:
                refresh();
                break;
        }
    }

    public void onEventMainThread(BlogEvent e){
        if (e != null) {
            switch (e.eventType) {
                case TYPE_CHANGE_USER_NICK:
                    if (isSelf) {
                        // Changes the nick on the adapter's UserInfo and sets it back, then
                        // redraws every row so the new name appears.
                        UserInfo userInfo = getRecyclerAdapter().getUserInfo();
                        userInfo.setUser_nick( (String) e.data);
                        getRecyclerAdapter().setUserInfo(userInfo);
                        getRecyclerAdapter().notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    public void onEventMainThread(ArticleReadNumberEvent e){
        if(e != null && getRecyclerAdapter() != null){
            // Updates the read, comment and like counts of the matching article row.
            getRecyclerAdapter().updateClickedItem(false,e.articleId,e.read_num,e.comment_count,e.like_num);
        }
    }

}

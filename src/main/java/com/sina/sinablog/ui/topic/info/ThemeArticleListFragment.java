/*
 * Lists a theme channel's articles in a vertical list, paging by server cursor ten items at a
 * time. A refresh shows the progress wheel and asks for the first page with no cursor. Each
 * successful reply stores its after cursor, which loadMore then sends with the "down" direction.
 * Every reply goes to mainThread, and the wheel is hidden when it arrives if the UI can still
 * change. A positive admin flag, taken from arguments or saved state, hides the adapter footer.
 */
package com.sina.sinablog.ui.topic.info;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.CommonEmptyView;
import com.sina.sinablog.customview.ProgressWheel;
import com.sina.sinablog.customview.vpheaderscroll.delegate.RecyclerViewDelegate;
import com.sina.sinablog.customview.vpheaderscroll.fragment.LoadMorePagerFragment;
import com.sina.sinablog.models.jsondata.topic.DataThemeBlogGet;
import com.sina.sinablog.models.jsonui.topic.ThemeArticleInfo;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.theme.ThemeBlogGetApi;

import java.util.List;

public class ThemeArticleListFragment extends LoadMorePagerFragment<TopicArticleAdapter, DataThemeBlogGet> {

    private static final String TAG = ThemeArticleListFragment.class.getSimpleName();

    private static final String IS_ADMIN_KEY = "ThemeArticleListFragment.BUNDLE_FRAGMENT_IS_ADMIN";

    private ThemeBlogGetApi blogRequest;
    private RecyclerViewDelegate recyclerViewDelegate = new RecyclerViewDelegate();
    private String channelId;
    private String channelName;
    private int pageFrom;
    private int adminFlag = 0;// 0 代表不是管理员身份，否则代表是管理员身份
    /**
     * 下一页的翻页要求,也就是说，只要能正确的拿到下一页数据的标记
     */
    private String afterCursor;
    /**
     * 一页的数据等于10
     */
    private int pageSize = 10;
    private ProgressWheel progressWheel;

    private void requestArticles(String cursor, String direction) {
        // The type list "1,5", channel and page size go with every call. The cursor is replaced
        // only by a successful reply carrying data, so a failed load-more keeps the old cursor and
        // retries from the same place.
        blogRequest.fetchThemeBlogList(new ThemeBlogGetApi.ThemeBlogGetCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataThemeBlogGet> response) {
                System.out.println("主题博文列表获取失败");
                mainThread(response);
                // Callbacks can arrive after the view is gone, so the wheel is touched only while
                // canUpdateUI allows it.
                if (canUpdateUI()){
                    setProgressVisible(false);
                }
            }

            @Override
            public void onRequestSucc(Object data) {
                if (data instanceof DataThemeBlogGet) {
                    DataThemeBlogGet blogGet = (DataThemeBlogGet) data;
                    if (blogGet.isSucc()){
                        DataThemeBlogGet.ThemeBlogGet get = blogGet.getData();
                        if (get != null) {
                            afterCursor = get.getAfter();
                        }
                    }
                    mainThread(blogGet);
                    if (canUpdateUI()){
                        setProgressVisible(false);
                    }
                }
            }
        }, "1,5", channelId, cursor, pageSize, direction);
    }

    /**
     * The admin value travels in the arguments bundle, where initOtherData reads it on creation.
     */
    public static ThemeArticleListFragment newInstance(int isAdmin) {
        ThemeArticleListFragment fragment = new ThemeArticleListFragment();
        Bundle args = new Bundle();
        args.putInt(IS_ADMIN_KEY, isAdmin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_recyclerview;
    }

    private void setProgressVisible(boolean visible) {
        // Does nothing until initView has found the wheel. Any themeMode other than 0 dims the
        // wheel to 60% opacity.
        if (progressWheel != null) {
            progressWheel.setVisibility(visible ? View.VISIBLE : View.GONE);
            progressWheel.setAlpha(themeMode == 0 ? 1f : 0.6f);
        }
    }

    @Override
    protected void initCommonEmptyView(CommonEmptyView view) {
        super.initCommonEmptyView(view);
        view.setDefaultImgEmpty(R.mipmap.attention_empty);
        if (themeMode == 1)
            view.setCommonEmptyImgAlpha(0.6f);
        view.setDefaultTextEmptyColor(0xff666666);
        view.setDefaultTextEmpty(R.string.common_article_empty);
        setCommonEmptyViewPaddingTop(20);
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        blogRequest = new ThemeBlogGetApi();
        if (savedInstanceState != null) {
            channelId = savedInstanceState.getString("channel_id");
            channelName = savedInstanceState.getString("channel_name");
            pageFrom = savedInstanceState.getInt("page_from");
            adminFlag = savedInstanceState.getInt(IS_ADMIN_KEY, adminFlag);
        }
        // Arguments are read after saved state, so an admin value in the arguments overrides the
        // saved one; channel id, name and page origin come only from saved state.
        if (getArguments() != null) {
            adminFlag = getArguments().getInt(IS_ADMIN_KEY, adminFlag);
        }
    }

    @Override
    protected void initRecyclerView(RecyclerView rv) {
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(lm);
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        progressWheel = (ProgressWheel) root.findViewById(R.id.progress_loading);
    }

    @Override
    public boolean isViewBeingDragged(MotionEvent event) {
        // Answers the drag test by passing the event and this fragment's RecyclerView to the
        // delegate.
        return recyclerViewDelegate.isViewBeingDragged(event, getRecyclerView());
    }

    @Override
    protected void loadMore() {
        requestArticles(afterCursor, "down");
    }

    public void setAdminFlag(int adminFlag) {
        this.adminFlag = adminFlag;
        // Brings an existing adapter in line with the new flag, the same footer rule
        // obtainLoadMoreAdapter applies to a new adapter.
        getRecyclerAdapter().setHideFooter(adminFlag > 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // An empty channel id or name is left out of the bundle; page origin and admin flag are
        // always saved.
        if (!TextUtils.isEmpty(channelId)) {
            outState.putString("channel_id", channelId);
        }
        if (!TextUtils.isEmpty(channelName)) {
            outState.putString("channel_name", channelName);
        }
        outState.putInt("page_from", pageFrom);
        outState.putInt(IS_ADMIN_KEY, adminFlag);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void applyTheme(int mode) {
    }

    @Override
    protected void loadDataFail(boolean isMore, DataThemeBlogGet data) {

    }

    @Override
    protected boolean getCanLoadMore(DataThemeBlogGet data, boolean isRefresh) {
        // Load-more replies leave the adapter's flag as it is. On refresh a reply with 10 or more
        // articles allows load-more and one with 7 does not. A failed refresh without a list keeps
        // the adapter's earlier flag.
        if (!isRefresh) {
            return getRecyclerAdapter().canLoadMore();
        } else {
            boolean canLoadMore = false;
            // 如果此页数据不满足分页值大小， 则没有更多
            if (data != null && data.getData() != null) {
                List<ThemeArticleInfo> list = data.getData().getBlog_info();
                if (list != null) {
                    if (list.size() >= pageSize)
                        canLoadMore = true;
                } else if (data.getAction().equals(RequestAction.REQUEST_REFRESH) && !data.isSucc()) {
                    canLoadMore = getRecyclerAdapter().canLoadMore();
                }
            }
            return canLoadMore;
        }
    }

    @Override
    protected boolean needSwipeToRefreshLayout() {
        // No swipe layout is used; refresh progress is shown by the progress wheel instead.
        return false;
    }

    @Override
    protected List<ThemeArticleInfo> getData(DataThemeBlogGet data) {
        List<ThemeArticleInfo> list = null;
        if (data != null && data.getData() != null) {
            list = data.getData().getBlog_info();
        }
        return list;
    }

    @Override
    protected void refresh(boolean isSilence) {
        super.refresh(isSilence);
        setProgressVisible(true);
        // Starts from the top with a null cursor; afterCursor keeps its old value until a
        // successful reply replaces it.
        requestArticles(null, "up");
    }

    @Override
    protected TopicArticleAdapter obtainLoadMoreAdapter() {
        TopicArticleAdapter adapter = new TopicArticleAdapter(getActivity(), channelId, pageFrom, themeMode);
        adapter.setHideFooter(adminFlag > 0);
        return adapter;
    }
    
}

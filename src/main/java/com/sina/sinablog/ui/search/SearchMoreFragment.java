/*
 * Lists blog users matching a keyword, on top of BaseListFragment. search sends the first request
 * for 20 users, and loadMore asks for 10 more at the current page. The overrides cast each
 * response to DataSearchBlogUser and pass it to extractUserList, canLoadMoreData and
 * handleLoadFail. Rows live in the SearchUserAdapter built by createAdapter, and updateAttention
 * edits one row's follow flag when the activity relays an event. Automatic first refresh and swipe
 * refresh are both off, so nothing loads until search is called.
 */
package com.sina.sinablog.ui.search;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.divider.HorizontalDividerItemDecoration;
import com.sina.sinablog.models.event.AttentionStatusEvent;
import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsondata.DataSearchBlogUser;
import com.sina.sinablog.models.jsonui.SearchBlogUser;
import com.sina.sinablog.models.jsonui.SearchData;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.UserSearchRequest;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.utils.ToastUtils;

import java.util.List;

/**
 * Description: SearchMoreFragment
 * 搜索更多用户Fragment
 */
public class SearchMoreFragment extends BaseListFragment {

    private static final String TAG = SearchMoreFragment.class.getSimpleName();
    private UserSearchRequest userRequest;
    /*** 搜索关键字 */
    private String keyword;
    /*** 页码 */
    int page;
    /**
     * Set on every showErrorToast call and cleared in onHiddenChanged.
     */
    private boolean errorShown;

    /**
     * Empty-state views, bound in initEmptyViews and shown or hidden by updateEmptyState.
     */
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private TextView emptyButton;

    @Override
    protected boolean getCanLoadMore(BaseJsonData baseJsonData, boolean isCache) {
        // The cast assumes every response here is a DataSearchBlogUser.
        return canLoadMoreData((DataSearchBlogUser) baseJsonData, isCache);
    }

    @Override
    protected List getData(BaseJsonData baseJsonData) {
        return extractUserList((DataSearchBlogUser) baseJsonData);
    }

    @Override
    protected void loadDataFail(boolean isCache, BaseJsonData baseJsonData) {
        handleLoadFail(isCache, (DataSearchBlogUser) baseJsonData);
    }

    @Override
    protected BaseRecyclerAdapter obtainLoadMoreAdapter() {
        return createAdapter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initRecyclerView(RecyclerView listView) {
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getActivity())
                        .colorResId(R.color.divider_line)
                        .margin(getResources().getDimensionPixelOffset(R.dimen.dim_70), getResources().getDimensionPixelOffset(R.dimen.dim_0))
                        .size(1).build());
    }

    /**
     * 解析查找到的用户数据
     *
     * @param dataSearchBlogUser DataSearchBlogUser
     * @return List<SearchBlogUser>
     */
    protected List extractUserList(DataSearchBlogUser dataSearchBlogUser) {
        // A missing response or missing data gives null, not an empty list.
        if (null != dataSearchBlogUser) {
            SearchData searchData = dataSearchBlogUser.getData();
            if (null != searchData) {
                return searchData.getBlogUserList();
            }
        }
        return null;

    }

    /**
     * 处理数据加载失败
     *
     * @param isCache            boolean
     * @param dataSearchBlogUser DataSearchBlogUser
     */
    protected void handleLoadFail(boolean isCache, DataSearchBlogUser dataSearchBlogUser) {
    }

    /*** 获取SearchUserAdapter*/
    protected SearchUserAdapter createAdapter() {
        return new SearchUserAdapter(getActivity());
    }

    @Override
    protected void loadMore() {
        // The page number goes over as a string, so page 2 becomes "2", with a count of 10. page
        // itself isn't changed here.
        userRequest.searchUsers(new MoreUsersCallback(this, TAG), keyword, "-1", page + "", 10, "down");
    }

    /**
     * 判断是否可以加载更多数据
     *
     * @param data    DataSearchBlogUser
     * @param isCache boolean
     * @return boolean
     */
    protected boolean canLoadMoreData(DataSearchBlogUser data, boolean isCache) {
        // For a live response, the adapter decides. For a cached one, more can load only when
        // exactly 10 users came back (10 gives true, 7 gives false). With no data on a refresh
        // action, the adapter decides only when page is above 0.
        boolean canLoadMore = false;
        if (!isCache) {
            canLoadMore = ((SearchUserAdapter) getRecyclerAdapter()).canLoadMore();
        } else if (data != null) {
            SearchData searchData = data.getData();
            if (null != searchData) {
                canLoadMore = searchData.getBlogUserList() != null && 10
                        == searchData.getBlogUserList().size();
            } else if (data.getAction().equals(RequestAction.REQUEST_REFRESH)) {
                if (page > 0) {
                    canLoadMore = ((SearchUserAdapter) getRecyclerAdapter()).canLoadMore();
                }
            }
        }
        return canLoadMore;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_more;
    }

    @Override
    protected boolean needInitRefreshData() {
        // No load on creation; the activity's call to search drives the first request.
        return false;
    }


    @Override
    protected boolean needSwipeToRefreshLayout() {
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding clears the rows. Either way the adapter redraws and the error flag resets, so the
        // fragment shows a fresh list next time.
        if (hidden) {
            ((SearchUserAdapter) getRecyclerAdapter()).clearData();
        }
        ((SearchUserAdapter) getRecyclerAdapter()).notifyDataSetChanged();
        errorShown = false;
    }

    @Override
    protected void initView(View view) {
        // The request and the empty views are ready before the base class sets up its own views.
        userRequest = new UserSearchRequest();
        initEmptyViews(view);
        super.initView(view);
    }

    public void search(String keyword) {
        // The keyword is kept for loadMore and for the empty-result toast. The first request
        // passes an empty page string and asks for 20 users.
        this.keyword = keyword;
        ((SearchUserAdapter) getRecyclerAdapter()).setKeyword(keyword);
        userRequest.searchUsers(new SearchUsersCallback(this, TAG), keyword, "-1", "", 20, "down");
    }

    /*** 初始化空数据状态View*/
    private void initEmptyViews(View view) {
        emptyLayout = (LinearLayout) view.findViewById(R.id.load_empty_layout);
        emptyText = (TextView) view.findViewById(R.id.common_empty_text);
        emptyButton = (TextView) view.findViewById(R.id.common_empty_btn);
        emptyButton.setVisibility(View.GONE);
        Drawable emptyDrawable = getResources().getDrawable(R.mipmap.search_empty);
        emptyDrawable.setBounds(0, 0, emptyDrawable.getMinimumWidth(), emptyDrawable.getMinimumHeight());
        emptyText.setCompoundDrawables(null, emptyDrawable, null, null);
        emptyText.setText(R.string.search_empty_msg);
    }

    private void updateEmptyState(boolean empty) {
        // UI changes are skipped once the activity is gone or finishing, since a response can
        // arrive after the user leaves.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (empty) { // empty = 无数据
            // With no results, a toast carrying the keyword appears and the empty layout is shown.
            ToastUtils.show(BlogApplication.getInstance(), BlogApplication.getInstance().getString(R.string.search_empty_result, keyword));
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void showErrorToast(boolean isCache, String msg) {
        // The toast shows only for a non-cached failure and only once an earlier call has set
        // errorShown; each call sets the flag.
        if (!isCache && errorShown) {
            ToastUtils.show(getActivity(), msg);
        }
        errorShown = true;
    }

    public void  updateAttention(AttentionStatusEvent event) {
        String uid = event.getBlog_id();
        SearchUserAdapter adapter = (SearchUserAdapter) getRecyclerAdapter();
        // Nothing to update without a uid or without rows.
        if (TextUtils.isEmpty(uid) || adapter == null || adapter.getData() == null || adapter.getDataSize() <= 0) {
            return;
        }
        // Only the first row whose uid matches is changed, then the whole list redraws. Rows with
        // an empty uid are skipped.
        for (SearchBlogUser blogUser : adapter.getData()) {
            if (!TextUtils.isEmpty(blogUser.uid) && blogUser.uid.equals(event.getBlog_id())) {
                //找到需要修改的用户
                blogUser.is_attention = event.getAttention();
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}

/*
 * A paged list of theme rankings fed by ThemeRankRequest. refresh resets page to 1 and loads.
 * loadMore increments page and loads. The loading flag lets only one request run at a time. If a
 * page after the first fails, page is rolled back so the next loadMore asks for the same page
 * again. A successful result is prepared with setAddDataIfNeed and posted to the UI thread for
 * mainThread. getCanLoadMore then decides from that result whether paging continues.
 */
package com.sina.sinablog.ui.find;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.DataThemeTopicRankJson;
import com.sina.sinablog.models.jsonui.topic.FindTheme;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.theme.ThemeRankRequest;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.ToastUtils;

import java.util.List;

public class ThemeRankFragment extends BaseListFragment<ThemeRankAdapter, DataThemeTopicRankJson> {
    private final String TAG = ThemeRankFragment.class.getSimpleName();

    /**
     * One-based number of the page to request next.
     */
    private int page = 1;

    private ThemeRankRequest themeRankRequest;
    private ThemeRankAdapter themeAdapter;

    /**
     * Written from request callbacks and read by refresh and loadMore. It is volatile so each
     * thread sees the latest value.
     */
    private volatile boolean loading = false;

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        if (themeAdapter != null) {
            themeAdapter.initThemeMode(getContext(), themeMode);
            themeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean getCanLoadMore(DataThemeTopicRankJson data, boolean isRefresh) {
        // A load-more result keeps the adapter's current paging state.
        if (!isRefresh) {
            return getRecyclerAdapter().canLoadMore();
        } else {
            // On refresh, a null result stops paging and a result with a payload allows it. A
            // result with no payload keeps the adapter's state only when its action is
            // REQUEST_REFRESH, and stops paging otherwise.
            if (data == null) {
                return false;
            }
            if (data.getData() != null) {
                return true;
            }
            if (data.getAction().equals(RequestAction.REQUEST_REFRESH)) {
                return getRecyclerAdapter().canLoadMore();
            }
            return false;
        }
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        themeRankRequest = new ThemeRankRequest();
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Adds the top margin above the first rank row.
        recyclerView.addItemDecoration(new ThemeRankAdapter.TopMarginDecoration(getContext(), R.dimen.theme_rank_top_margin));
    }

    @Override
    protected void loadMore() {
        // While a request is in flight the call is dropped, so page is not advanced twice for one
        // load.
        if (loading) {
            return;
        }
        page++;
        loadThemeRank();
    }

    @Override
    protected List<FindTheme> getData(DataThemeTopicRankJson data) {
        if (data != null && data.getData() != null) {
            // The theme list is nested one level inside the response payload.
            return data.getData().getData();
        } else {
            return null;
        }
    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataThemeTopicRankJson data) {
        // Special codes go to CommentErrorHandler, the two codes listed below fail silently, and
        // any other code shows the server message as a short toast.
        String code = data.getCode();
        if (CommentErrorHandler.isSpecialCode(code)) {
            CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, code);
        } else {
            if ("S90001".equals(code) || "S10003".equals(code)) {
                return;
            }
            ToastUtils.makeShortToast(getActivity(), data.getMsg());
        }
    }


    public void onRetry() {

    }

    public void loadThemeRank() {
        // Allows only one request at a time, whether it comes from refresh or loadMore.
        if (loading) {
            return;
        }

        if (themeRankRequest == null) {
            themeRankRequest = new ThemeRankRequest();
        }
        // Captures the page this request asks for, so the callback can tell whether page has moved
        // on since.
        final int requestPage = page;
        loading = true;
        themeRankRequest.requestThemeRank(new ThemeRankRequest.ThemeRankCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataThemeTopicRankJson> apiResponse) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    mainThread(apiResponse);
                }
                // Rolls back a failed load-more so it can be retried. For example, if page 3 fails
                // while page is still 3, page becomes 2 and the next loadMore asks for 3 again. A
                // failed first page is left as it is.
                if (requestPage > 1 && page == requestPage) {
                    page = requestPage - 1;
                }
                // Cleared whether or not the activity is still alive, so later requests are not
                // blocked.
                loading = false;
            }

            @Override
            public void onRequestSucc(Object object) {
                if (object instanceof DataThemeTopicRankJson) {
                    final DataThemeTopicRankJson data = (DataThemeTopicRankJson) object;

                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // setAddDataIfNeed runs on the callback thread, before the result is
                        // posted.
                        data.setAddDataIfNeed();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainThread(data);
                            }
                        });
                    }

                }
                // Cleared once the result has been posted, before mainThread has run on the UI
                // thread, and also for a result of an unexpected type.
                loading = false;

            }
        }, page);
    }


    @Override
    protected ThemeRankAdapter obtainLoadMoreAdapter() {
        // Kept so applyTheme can restyle the existing rows.
        themeAdapter = new ThemeRankAdapter(getActivity(), themeMode);
        return themeAdapter;
    }

    @Override
    protected void refresh(boolean isRefresh) {
        if (loading) {
            return;
        }
        // Skipped while a request is running. Otherwise it starts over from the first page.
        page = 1;
        loadThemeRank();
        BlogApplication.sinaLogger.logEvent("Ztph","","R",null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview;
    }
}

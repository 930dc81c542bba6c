/*
 * Shows the hot theme list in a FindRecommendAdapter set up as type 2. Each refresh requests a
 * single page of up to PAGE_SIZE themes; loading more is off, because getCanLoadMore always
 * returns false and loadMore is empty. Results go to the base class's mainThread, and getData
 * reads the theme list nested inside the response's data. Failed loads go to loadDataFail, which
 * handles special error codes, ignores two codes, and shows a toast for the rest.
 */
package com.sina.sinablog.ui.find;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.topic.DataGetFindHotTheme;
import com.sina.sinablog.models.jsonui.topic.FindTheme;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.theme.FindHotThemeRequest;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.ToastUtils;

import java.util.List;

//发现--推荐--热门主题
public class RecommendThemeFragment extends BaseListFragment<FindRecommendAdapter, DataGetFindHotTheme> {

    private static final String TAG = RecommendThemeFragment.class.getSimpleName();
    private static final int PAGE_SIZE = 10;
    /**
     * Passed to the FindRecommendAdapter constructor.
     */
    private static final int ADAPTER_TYPE = 2;//主题
    private FindHotThemeRequest mThemeHotRequest;
    private FindRecommendAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend_theme;
    }

    @Override
    protected void applyTheme(int themeMode) {
        // On a theme switch, the adapter reloads its day or night values and redraws every row so
        // the bound colors match.
        super.applyTheme(themeMode);
        if (mAdapter != null) {
            mAdapter.initThemeMode(getContext(), themeMode);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        mThemeHotRequest = new FindHotThemeRequest();
        prepareData();
    }

    public void prepareData() {

    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    @Override
    protected List<FindTheme> getData(DataGetFindHotTheme data) {
        // The themes sit one level deeper than the serials do, under getData().getTheme_list();
        // the result is null when the response or its data is missing.
        return (data != null && data.getData() != null) ? data.getData().getTheme_list() : null;
    }

    @Override
    protected FindRecommendAdapter obtainLoadMoreAdapter() {
        mAdapter = new FindRecommendAdapter(getActivity(), themeMode,
                ADAPTER_TYPE);
        return mAdapter;
    }

    @Override
    protected boolean getCanLoadMore(DataGetFindHotTheme data, boolean isRefresh) {
        return false;
    }

    @Override
    protected void refresh(boolean isAuto) {
        loadThemeHot(PAGE_SIZE);
        BlogApplication.analytics.logEvent("tjgz", "Zty", "R", null);

    }

    @Override
    protected void loadMore() {
    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataGetFindHotTheme result) {
        String errorCode = result.getCode();
        if (CommentErrorHandler.isSpecialCode(errorCode)) {
            CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, errorCode);
        } else if (!"S90001".equals(errorCode) && !"S10003".equals(errorCode)) {
            ToastUtils.makeShortToast(getActivity(), result.getMsg());
        }
    }

    /**
     * Creates the request itself if initOtherData has not run yet. A success is passed on to the
     * UI thread before mainThread is called, and it is dropped when the activity is gone or
     * finishing.
     */
    public void loadThemeHot(int pageSize) {
        if (mThemeHotRequest == null) {
            mThemeHotRequest = new FindHotThemeRequest();
        }
        mThemeHotRequest.requestHotThemeWithSize(new FindHotThemeRequest.FindHotThemeCallback(TAG) {
            @Override
            public void onRequestSucc(Object result) {
                if (result instanceof DataGetFindHotTheme) {
                    final DataGetFindHotTheme info = (DataGetFindHotTheme) result;
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainThread(info);
                            }
                        });
                    }
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataGetFindHotTheme> response) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // A failure is also dropped once the activity is gone or finishing.
                    mainThread(response);
                }
            }
        }, pageSize);
    }
}

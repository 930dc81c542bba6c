/*
 * Shows the hot serial list in a FindRecommendAdapter set up as type 1. Each refresh requests a
 * single page of up to PAGE_SIZE serials; loading more is off, because getCanLoadMore always
 * returns false and loadMore is empty. Results go to the base class's mainThread, and getData
 * pulls the SerialHot list out of the response. Failed loads go to loadDataFail, which handles
 * special error codes, ignores two codes, and shows a toast for the rest.
 */
package com.sina.sinablog.ui.find;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.serial.DataSerialHotList;
import com.sina.sinablog.models.jsonui.serial.SerialHot;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.serial.RecommendSquareRequest;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.ToastUtils;

import java.util.List;

//发现--推荐--微刊
public class RecommendSerialFragment extends BaseListFragment<FindRecommendAdapter, DataSerialHotList> {

    private static final String TAG = RecommendSerialFragment.class.getSimpleName();
    private static final int PAGE_SIZE = 10;
    /**
     * Passed to the FindRecommendAdapter constructor.
     */
    private static final int ADAPTER_TYPE = 1;//微刊
    private RecommendSquareRequest mSerialHotRequest;
    private FindRecommendAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend_serial;
    }

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        if (mAdapter != null) {
            mAdapter.initThemeMode(getContext(), themeMode);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        mSerialHotRequest = new RecommendSquareRequest();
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
    protected List<SerialHot> getData(DataSerialHotList data) {
        return (data != null && data.getData() != null) ? data.getData() : null;
    }

    @Override
    protected FindRecommendAdapter obtainLoadMoreAdapter() {
        mAdapter = new FindRecommendAdapter(getActivity(), themeMode,
                ADAPTER_TYPE);
        return mAdapter;
    }

    @Override
    protected boolean getCanLoadMore(DataSerialHotList data, boolean isRefresh) {
        return false;
    }

    @Override
    protected void refresh(boolean isAuto) {
        loadSerialHot(PAGE_SIZE);
        BlogApplication.analytics.logEvent("tjgz", "Lzy", "R", null);

    }

    @Override
    protected void loadMore() {
    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataSerialHotList result) {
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
    public void loadSerialHot(int pageSize) {
        if (mSerialHotRequest == null) {
            mSerialHotRequest = new RecommendSquareRequest();
        }
        mSerialHotRequest.requestRecommendSquare(new RecommendSquareRequest.RecommendSquareCallback(TAG) {
            @Override
            public void onRequestSucc(Object result) {
                if (result instanceof DataSerialHotList) {
                    final DataSerialHotList info = (DataSerialHotList) result;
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
            public void onRequestFail(ResponseResult<DataSerialHotList> response) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // A failure is also dropped once the activity is gone or finishing.
                    mainThread(response);
                }
            }
        }, pageSize);
    }
}

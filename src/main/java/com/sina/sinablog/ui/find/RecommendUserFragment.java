/*
 * A list screen that shows one batch of hot users and never pages. Each refresh asks
 * FindHotUserRequest for LOAD_COUNT users and logs an event. The request callback drops the result
 * if the activity is gone, and otherwise hands it to mainThread. getData pulls the user list out
 * of that result. getCanLoadMore returns false and loadMore is empty, so only refresh ever
 * fetches. The adapter is built in obtainLoadMoreAdapter with TYPE_USER and kept so that
 * applyTheme can restyle it.
 */
package com.sina.sinablog.ui.find;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.topic.DataGetFindHotUser;
import com.sina.sinablog.models.jsonui.topic.FindUser;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.theme.FindHotUserRequest;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.ToastUtils;

import java.util.List;

public class RecommendUserFragment extends BaseListFragment<FindRecommendAdapter, DataGetFindHotUser> {
	
    /**
     * Passed to the request callback's constructor.
     */
    private static final String TAG = RecommendUserFragment.class.getSimpleName();
    /**
     * Number of users asked for on every refresh, whether it is the first load or a
     * pull-to-refresh.
     */
    private static final int LOAD_COUNT = 10;
    /**
     * View type given to FindRecommendAdapter so it builds user rows.
     */
    private static final int TYPE_USER = 0;
    /**
     * Set by obtainLoadMoreAdapter; applyTheme needs it to restyle existing rows.
     */
    private FindRecommendAdapter adapter;
    /**
     * Created in initOtherData and recreated by loadHotUsers if it is still null.
     */
    private FindHotUserRequest request;

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        // The adapter is null until obtainLoadMoreAdapter has run, so a theme change before that
        // only reaches the base class.
        if(adapter != null) {
            adapter.initThemeMode(getContext(),themeMode);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean getCanLoadMore(DataGetFindHotUser data, boolean isRefresh) {
        // Paging is off: the list holds just the one batch from the last refresh.
        return false;
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        request = new FindHotUserRequest();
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
    protected List<FindUser> getData(DataGetFindHotUser data) {
        // Returns null when the response or its payload is missing, and the user list otherwise.
        if (data != null && data.getData() != null) {
            return data.getData().getUser();
        } else {
            return null;
        }
    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataGetFindHotUser data) {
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


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend_user;
    }

    public void loadHotUsers(int itemSize){
        // Guards against a call that arrives before initOtherData has created the request.
        if (request == null) {
            request = new FindHotUserRequest();
        }
        request.requestHotUserWithSize(new FindHotUserRequest.FindHotUserCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataGetFindHotUser> apiResponse) {
                // The screen is closing, so the failure is dropped and nothing touches the views.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // The failure goes to mainThread on the callback's own thread. Success, by
                // contrast, is posted to the UI thread.
                mainThread(apiResponse);
            }

            @Override
            public void onRequestSucc(Object object) {
                // Any other result type is ignored.
                if (object instanceof DataGetFindHotUser) {
                    final DataGetFindHotUser dataGetFindHotUser = (DataGetFindHotUser) object;
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // The parsed result is posted to the UI thread because mainThread updates the
                    // list.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainThread(dataGetFindHotUser);
                        }
                    });
                }

            }
        },itemSize);
    }


    @Override
    protected void loadMore() {
        //do nothing
    }

    @Override
    protected FindRecommendAdapter obtainLoadMoreAdapter() {
        // Kept in the field so theme changes can reach it later.
        adapter =  new FindRecommendAdapter(getActivity(),themeMode,TYPE_USER);
        return adapter;
    }

    @Override
    protected void refresh(boolean isRefresh) {
        // Runs for every refresh whatever isRefresh says, always asking for LOAD_COUNT users.
        loadHotUsers(LOAD_COUNT);
        BlogApplication.sinaLogger.logEvent("tjgz", "Bzy", "R", null);
    }
}

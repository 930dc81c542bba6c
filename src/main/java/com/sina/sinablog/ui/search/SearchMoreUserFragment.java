/*
 * Pages through user search results for searchWords, ten at a time, on top of BaseListFragment.
 * refresh resets to page 1 and asks with direction "up", and loadMore asks for the current
 * pageIndex with "down". Each reply goes back through the base class's mainThread, after which
 * getData hands over the user list and moves pageIndex on. getCanLoadMore uses the size of the
 * last page to decide whether more may follow, and requests tagged with TAG are cancelled in
 * onDestroy.
 */
package com.sina.sinablog.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.DataSearchUser;
import com.sina.sinablog.models.jsonui.topic.RecommendUser;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.OkHttpUtils;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.SearchUserApi;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.utils.ToastUtils;

import java.util.List;

public class SearchMoreUserFragment extends BaseListFragment<SearchResultAdapter, DataSearchUser> {

    private static final String TAG = SearchMoreUserFragment.class.getSimpleName();
    /**
     * Saved-state key for the search words; in this class searchWords is filled only from it, and
     * stays empty otherwise.
     */
    public static final String SEARCH_WORDS_KEY="KEY_SEARCH_WORDS";
    private SearchUserApi searchRequest;
    private int pageSize=10;
    private String searchWords ="";
    /**
     * Next page to ask for: refresh resets it to 1, and each reply carrying data raises it by one.
     * For example, refresh asks for page 1, its reply raises this to 2, and the next loadMore asks
     * for page 2.
     */
    private int pageIndex=1;

    private void cancelRequests() {
        OkHttpUtils.cancelOnMainThread(TAG);
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        searchRequest=new SearchUserApi();

        if(savedInstanceState!=null){
            searchWords=savedInstanceState.getString(SEARCH_WORDS_KEY);
        }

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
    protected boolean getCanLoadMore(DataSearchUser dataSearchUser, boolean isCheckDataCan) {
        if(!isCheckDataCan){
            return getRecyclerAdapter().canLoadMore();
        }
        if(dataSearchUser==null){
            return false;
        }
        if(dataSearchUser.getData()!=null){
            List<RecommendUser> blogUserList = dataSearchUser.getData().getBlogUserList();
            return blogUserList!=null&&pageSize==blogUserList.size();
        }else if(dataSearchUser.getAction().equals(RequestAction.REQUEST_REFRESH)){
            return getRecyclerAdapter().canLoadMore();
        }
        return false;
    }

    @Override
    protected void loadMore() {
        requestSearch(searchWords, pageIndex, pageSize,"down");
    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataSearchUser dataSearchUser) {

    }

    @Override
    protected List<RecommendUser> getData(DataSearchUser dataSearchUser) {
        if(dataSearchUser!=null&&dataSearchUser.getData()!=null){
            pageIndex++;
            return dataSearchUser.getData().getBlogUserList();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelRequests();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview;
    }

    @Override
    protected boolean needInitRefreshData() {
        return true;
    }

    @Override
    protected SearchResultAdapter obtainLoadMoreAdapter() {
        SearchResultAdapter adapter = new SearchResultAdapter(getActivity(),themeMode);
        adapter.setKeyword(searchWords);
        return adapter;

    }

    @Override
    protected void refresh(boolean isRefresh) {
        super.refresh(isRefresh);
        if(!TextUtils.isEmpty(searchWords)){
            pageIndex=1;
            requestSearch(searchWords,1,pageSize,"up");
        }
    }

    /**
     * The request carries TAG, and cancelRequests uses that tag to cancel it on destroy.
     */
    private void requestSearch(String query,int pageIndex,int pageSize,String type){
        searchRequest.searchUsers(new SearchUserApi.SearchUserRequest(TAG){
            @Override
            public void onRequestFail(ResponseResult<DataSearchUser> error) {
                //当返回码为-21000,提示网络异常
                if(-21000==error.getCode()){
                    ToastUtils.makeShortToast(getActivity(), R.string.search_net_tip_error);
                }else{
                    // Any other failure shows the error's tag text as the toast.
                    ToastUtils.showToast(getActivity(),error.getTag());
                }
            }

            @Override
            public void onRequestSucc(Object response) {
                // Replies of any other type are dropped.
                if(response instanceof DataSearchUser){
                    mainThread((DataSearchUser)response);
                }
            }
        },query,"-1",pageIndex,pageSize,type);
    }
}

/*
 * Shows the logged-in user's article classes that may be used for a column application, in a
 * single-column list backed by ArticleClassAdapter. Each refresh runs the base refresh and then
 * requests the class list with the login uid. A successful response is handed to mainThread, and
 * getData filters it down to classes whose serial status is null, "1" or "4". Loading more is
 * turned off, a failed request shows the result tag as a toast, and requests tagged with this
 * class name are cancelled in onDestroy. getSelectedClass exposes the adapter's current choice.
 */
package com.sina.sinablog.ui.serial;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.CommonEmptyView;
import com.sina.sinablog.models.jsondata.DataUserClassList;
import com.sina.sinablog.models.jsonui.ArticleClass;
import com.sina.sinablog.network.ArticleClassListApi;
import com.sina.sinablog.network.OkHttpUtils;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * description  可申请专栏的分类
 */


public class ArticleClassFragment extends BaseListFragment<ArticleClassAdapter, DataUserClassList> {

    private ArticleClassListApi requestManager;

    /**
     * Tags every request from this screen so cancelRequests can cancel them together.
     */
    private static final String TAG = ArticleClassFragment.class.getSimpleName();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_serial_apply_class;
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void initOtherData(Bundle bundle) {
        requestManager = new ArticleClassListApi();
    }

    @Override
    protected void loadMore() {

    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataUserClassList data) {

    }

    @Override
    protected void initCommonEmptyView(CommonEmptyView emptyView) {
        super.initCommonEmptyView(emptyView);
        emptyView.setDefaultTextEmpty(R.string.no_article_class);
        emptyView.setDefaultImgEmpty(R.mipmap.attention_empty);
    }

    @Override
    protected boolean getCanLoadMore(DataUserClassList dataUserClassList, boolean isRefresh) {
        // The whole class list arrives in one response, so paging is never offered.
        return false;
    }

    @Override
    protected ArticleClassAdapter obtainLoadMoreAdapter() {
        return new ArticleClassAdapter(getActivity(), themeMode);
    }

    @Override
    protected void refresh(boolean isUserRefresh) {
        super.refresh(isUserRefresh);
        requestClassList();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    @Override
    protected boolean needInitRefreshData() {
        // Guests get no automatic first load; the request is built from the login uid.
        return !LoginManager.getInstance().isGuest();
    }

    @Override
    protected List<ArticleClass> getData(DataUserClassList data) {
        // Returns null, not an empty list, when the response or its data list is missing.
        if (data == null || data.data == null) {
            return null;
        }

        // A new list is built, so the response's own list is left unfiltered.
        ArrayList<ArticleClass> list = new ArrayList<>();
        for (ArticleClass model : data.data) {
            //只显示状态为空、1或4的分类
            String status = model.getSerial_status();
            if (status == null || "1".equals(status) || "4".equals(status)) {
                list.add(model);
            }
        }

        return list;
    }

    /**
     * 请求分类列表数据
     */
    private void requestClassList() {
        String userName = BlogApplication.getInstance().getLoginUid();
        // The login uid is passed for both user arguments of the call.
        requestManager.getArticleClassList(new ArticleClassListApi.ArticleClassListTask(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataUserClassList> result) {
                //展示Toast
                ToastUtils.makeShortToast(getContext(), result.getTag());
            }

            @Override
            public void onRequestSucc(Object response) {
                // Responses of any other type are dropped without a message.
                if (response instanceof DataUserClassList) {
                    DataUserClassList classList = (DataUserClassList) response;
                    mainThread(classList);
                }
            }
        }, userName, userName);
    }

    /**
     * 取消本页的网络请求
     */
    private void cancelRequests() {
        OkHttpUtils.cancelOnMainThread(TAG);
    }

    public ArticleClass getSelectedClass() {
        // Returns null while the base fragment has no adapter.
        if (getRecyclerAdapter() != null) {
            return getRecyclerAdapter().selectedClass;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelRequests();
    }
}

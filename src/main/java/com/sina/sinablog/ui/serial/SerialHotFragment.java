/*
 * Shows the serial hot ranking as one vertical list with no paging. Each refresh runs the base
 * class's refresh, then requests the list for the logged-in uid. A SerialHotList result goes to
 * the base class's mainThread. A failure shows a toast and passes the failed response to
 * mainThread on the UI thread, but only while the activity is still alive.
 */
package com.sina.sinablog.ui.serial;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.serial.DataSerialHotList;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.serial.SerialHotListRequest;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.utils.ToastUtils;

import java.util.List;

public class SerialHotFragment extends BaseListFragment<SerialHotAdapter, DataSerialHotList> {
    private final static String TAG = SerialHotFragment.class.getSimpleName();

    private SerialHotListRequest hotListRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview;
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected SerialHotAdapter obtainLoadMoreAdapter() {
        return new SerialHotAdapter(getActivity(), themeMode);
    }

    /**
     * The ranking comes as a single page, so load-more is off and loadMore does nothing.
     */
    @Override
    protected boolean getCanLoadMore(DataSerialHotList dataPageUnit, boolean isPullToRefresh) {
        return false;
    }

    @Override
    protected List getData(DataSerialHotList dataPageUnit) {
        // A null page yields null rather than an empty list.
        return dataPageUnit != null ? dataPageUnit.getData() : null;
    }

    @Override
    protected void loadMore() {

    }

    @Override
    protected void loadDataFail(boolean isLatest, DataSerialHotList dataPageUnit) {

    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        // loadHotList uses this request object, so it must be set before the first refresh.
        hotListRequest = new SerialHotListRequest();
    }

    @Override
    protected void refresh(boolean isPullToRefresh) {
        // The base refresh runs before the request is sent.
        super.refresh(isPullToRefresh);
        loadHotList();
    }


    private void loadHotList() {
        hotListRequest.requestHotList(new SerialHotListRequest.SerialHotListCallback(TAG) {
            @Override
            public void onRequestSucc(Object o) {
                // Results of any other type are dropped without updating the list.
                if (!(o instanceof DataSerialHotList)) {
                    return;
                }
                final DataSerialHotList data = (DataSerialHotList) o;
                mainThread(data);
            }

            @Override
            public void onRequestFail(final ResponseResult<DataSerialHotList> apiResponse) {
                ToastUtils.makeShortToast(getActivity(), apiResponse.getTag());
                // The failure path posts to the UI thread and skips the update once the activity
                // is gone or finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainThread(apiResponse);
                        }
                    });
                }

            }

        }, BlogApplication.getInstance().getLoginUid());
    }
}

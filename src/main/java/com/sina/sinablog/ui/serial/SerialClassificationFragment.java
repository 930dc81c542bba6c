/*
 * Loads the signing categories for a column application and shows them through
 * SerialClassificationAdapter in a four-column grid. The response holds groups that each contain
 * child categories. getData flattens them into one list in which each group's title item comes
 * before its children, and the layout manager gives title rows and the id-49 row the full width.
 * The category to highlight comes from the BUNDLE_SIGN_ID argument read in initOtherData; the
 * adapter receives it only if initOtherData has run before obtainLoadMoreAdapter. Each refresh
 * requests the categories again, there is no paging, and failed requests are ignored.
 */
package com.sina.sinablog.ui.serial;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.serial.DataSerialClassification;
import com.sina.sinablog.models.jsonui.serial.SerialClassification;
import com.sina.sinablog.models.jsonui.serial.SerialClassificationList;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.serial.SerialClassRequest;
import com.sina.sinablog.ui.base.list.BaseListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 专栏签约分类
 */


public class SerialClassificationFragment extends BaseListFragment<SerialClassificationAdapter, DataSerialClassification> {

    private SerialClassRequest classRequest;

    private static final String TAG = SerialClassificationFragment.class.getSimpleName();

    //分类数据
    private List<SerialClassification> items;

    //选中的分类
    private String signId;

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview_margin;
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        // Each grid row has four spans. An ordinary chip takes one span, so four chips sit side by
        // side, while title rows and the id-49 row take all four.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Asks the adapter for the view type, so the adapter must already exist when the
                // grid is laid out.
                int viewType = getRecyclerAdapter().getItemViewType(position);
                if (viewType == SerialClassificationAdapter.TYPE_TITLE
                        || viewType == SerialClassificationAdapter.TYPE_OTHER) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(manager);
    }

    @Override
    protected void initOtherData(Bundle bundle) {
        classRequest = new SerialClassRequest();

        if (bundle != null) {
            // Null when the argument is absent, in which case the adapter highlights nothing.
            signId = bundle.getString("BUNDLE_SIGN_ID");
        }
    }

    @Override
    protected void loadMore() {

    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataSerialClassification data) {

    }

    @Override
    protected boolean getCanLoadMore(DataSerialClassification dataSerialClassification, boolean isRefresh) {
        return false;
    }

    @Override
    protected SerialClassificationAdapter obtainLoadMoreAdapter() {
        return new SerialClassificationAdapter(getActivity(), themeMode, signId);
    }

    @Override
    protected void refresh(boolean isUserRefresh) {
        super.refresh(isUserRefresh);
        requestSerialClasses();
    }

    @Override
    protected List getData(DataSerialClassification data) {
        if (data == null) {
            return null;
        }

        // items is rebuilt on every call, so a refresh replaces the old list instead of adding to
        // it.
        items = new ArrayList<>();

        List<SerialClassificationList> list = data.getData();
        if (list != null) {
            for (SerialClassificationList item : list) {
                // id为48的大类不加标题项
                if (!"48".equals(item.getId())) {
                    // The title entry copies the group's id and name and is flagged as a title, so
                    // the adapter draws it with an icon.
                    SerialClassification sclass = new SerialClassification();
                    sclass.setId(item.getId());
                    sclass.setName(item.getName());
                    sclass.setIs_title(true);

                    items.add(sclass);
                }

                // For example, group 10 with children a and b, followed by group 48 with child c,
                // flattens to [title 10, a, b, c].
                ArrayList<SerialClassification> sl = item.children;
                if (sl != null) {
                    items.addAll(sl);
                }
            }
            // Returns the flattened list; a null group list falls through to null.
            return items;
        }


        return null;
    }

    /**
     * 请求数据
     */
    private void requestSerialClasses() {
        classRequest.requestSerialClass(new SerialClassRequest.SerialClassCallback(TAG) {
            @Override
            public void onRequestSucc(Object response) {
                // Null responses and responses of any other type are ignored, so only
                // DataSerialClassification reaches mainThread.
                if (response == null) {
                    return;
                }
                if (response instanceof DataSerialClassification) {
                    DataSerialClassification data = (DataSerialClassification) response;
                    mainThread(data);
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataSerialClassification> result) {

            }
        });
    }
}

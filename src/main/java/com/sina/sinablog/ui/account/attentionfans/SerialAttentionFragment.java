/*
 * Shows the serials followed by one blog user as a paged list, using SerialAttentionAdapter inside
 * BaseListFragment. refresh asks for the first page with mark 0 and "up". loadMore asks for the
 * next page with "down", starting from the endMark that the last response stored. Each successful
 * response is saved to SerialAttentionDb before mainThread is run on the UI thread. getCanLoadMore
 * decides from page size whether more pages may exist, and onEventMainThread reloads when a serial
 * is followed or unfollowed from another activity.
 */
package com.sina.sinablog.ui.account.attentionfans;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.CommonEmptyView;
import com.sina.sinablog.database.serial.SerialAttentionDb;
import com.sina.sinablog.models.event.SerialAttentionEvent;
import com.sina.sinablog.models.jsondata.serial.DataSerialAttentionList;
import com.sina.sinablog.models.jsonui.serial.SerialAttention;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.serial.SerialAttentionListRequest;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.ui.find.AttentionRecommendActivity;
import com.sina.sinablog.utils.ToastUtils;

import java.util.List;

/**
 * 用户关注系列文
 */

public class SerialAttentionFragment extends BaseListFragment<SerialAttentionAdapter, DataSerialAttentionList> {

    private static final String TAG = SerialAttentionFragment.class.getSimpleName();

    private String blogUid;
    private SerialAttentionListRequest request;
    /**
     * Cursor from the last successful response, sent as the mark of the next "down" request.
     */
    private long endMark;
    private boolean isSelf = false;

    /**
     * Page length sent with every request; a first page of exactly this size means more pages may
     * exist.
     */
    private int pageSize = 15;

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview;
    }

    /**
     * Sends the login uid, the viewed blogUid, the paging mark, the direction and pageSize to the
     * list request.
     */
    private void requestSerialList(long mark, String direction) {
        request.requestAttentionList(new SerialAttentionListRequest.SerialAttentionListCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataSerialAttentionList> result) {
                ToastUtils.makeShortToast(getActivity(), result.getTag());
            }

            @Override
            public void onRequestSucc(Object obj) {
                if (obj instanceof DataSerialAttentionList) {
                    final DataSerialAttentionList result = (DataSerialAttentionList) obj;
                    // The cursor and the local save happen before the UI check, so they are
                    // updated even when the activity is gone.
                    endMark = result.getEndMark();
                    SerialAttentionDb.saveAttentions(result.getData());
                    // mainThread runs only while the activity exists and isn't finishing, and it
                    // is posted to the UI thread.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainThread(result);
                            }
                        });
                    }
                }
            }
        }, BlogApplication.getInstance().getLoginUid(), blogUid, mark, direction, pageSize);
    }

    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);
        // The adapter reads its colors again for the new theme, then every visible row is bound
        // again with them.
        getRecyclerAdapter().initThemeMode(getContext(), theme);
        getRecyclerAdapter().notifyDataSetChanged();
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        request = new SerialAttentionListRequest();
        if (savedInstanceState != null) {
            // blogUid is set only from saved state; prefixing "" makes it a String even when the
            // key is absent, so the comparison below can't hit a null.
            blogUid = "" + savedInstanceState.getString("blog_uid");
            // isSelf compares ids ignoring case and decides the empty-view text and whether its
            // button shows.
            isSelf = blogUid.equalsIgnoreCase(BlogApplication.getInstance().getLoginUid());
        }
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void initCommonEmptyView(CommonEmptyView commonEmptyView) {
        super.initCommonEmptyView(commonEmptyView);
        commonEmptyView.setDefaultImgEmpty(R.mipmap.attention_empty);
        // The empty view shows the own-list text when isSelf and the other-user text otherwise.
        commonEmptyView.setDefaultTextEmpty(isSelf ? R.string.tip_attention_no_data :
                R.string.tip_other_serial_no_data);

        // Only the own list gets a button, and it opens the recommendation screen at tab index 2.
        if (isSelf) {
            commonEmptyView.setDefaultEmptyButtonCallback(new CommonEmptyView.EmptyButtonCallback() {
                @Override
                public void updateButtonCallback(TextView emptyView) {
                    emptyView.setText(R.string.attention_nothing);
                    emptyView.setVisibility(View.VISIBLE);
                    // theme mode 1 is night mode
                    if (themeMode == 1) {
                        emptyView.setTextColor(getResources().getColor(R.color.color_accent_night));
                        emptyView.setBackgroundResource(R.drawable.round_text_empty_bg_night);
                    } else {
                        emptyView.setTextColor(getResources().getColor(R.color.color_accent));
                        emptyView.setBackgroundResource(R.drawable.round_text_empty_bg);
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), AttentionRecommendActivity.class)
                            .putExtra("tab_index", 2));
                }
            });
        }
    }

    @Override
    protected SerialAttentionAdapter obtainLoadMoreAdapter() {
        return new SerialAttentionAdapter(getActivity(), themeMode);
    }


    @Override
    protected boolean getCanLoadMore(DataSerialAttentionList data, boolean isFirstTime) {
        // After the first page the adapter's own state decides.
        if (!isFirstTime) {
            return getRecyclerAdapter().canLoadMore();
        } else {
            if (data == null) {
                return false;
            }
            if (data.getData() != null) {
                List<SerialAttention> articleInfoList = data.getData();

                // Only a full page allows more: 15 items return true, 14 return false.
                if (articleInfoList != null && pageSize == (articleInfoList.size())) {
                    return true;
                }
            } else if (data.getAction().equals(RequestAction.REQUEST_REFRESH)) {
                return getRecyclerAdapter().canLoadMore();
            }
            return false;
        }
    }

    @Override
    protected void loadMore() {
        // Continues below the last item from the stored cursor.
        requestSerialList(endMark, "down");
    }

    @Override
    protected List getData(DataSerialAttentionList data) {
        if (data != null) {
            return data.getData();
        } else {
            return null;
        }
    }

    @Override
    protected void loadDataFail(boolean isFirstTime, DataSerialAttentionList data) {

    }

    @Override
    protected void refresh( boolean isShowLoadingView) {
        super.refresh( isShowLoadingView);
        // A refresh restarts from mark 0 in the "up" direction.
        requestSerialList(0, "up");
    }

    public void onEventMainThread(SerialAttentionEvent event) {
        // Events posted by SerialAttentionAdapter in this same activity are ignored; any other
        // activity's change reloads the list with the loading view.
        if (!TextUtils.equals(event.activity, getActivity().toString())) {
            refresh(true);
        }
    }
}

/*
 * Shows the themes followed by one blog user as a paged list, using AttentionListAdapter inside
 * BaseListFragment. refresh resets startMark and asks for the first page with "up", and loadMore
 * asks for the next page with "down" from endMark. Successful and failed responses both go to
 * mainThread. getData reads each response and updates startMark and endMark from it. blogUid is
 * kept in the saved state under "blog_uid", and onEventMainThread updates the follow state of a
 * single row when an AttentionStateThemeEvent names its channel.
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
import com.sina.sinablog.models.event.AttentionStateThemeEvent;
import com.sina.sinablog.models.jsondata.topic.DataThemeAttentionList;
import com.sina.sinablog.models.jsonui.topic.ThemeAttentionInfo;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.theme.ThemeAttentionDetailApi;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.ui.find.AttentionRecommendActivity;
import com.sina.sinablog.utils.ToastUtils;
import com.sina.sinablog.util.CommentErrorHandler;

import java.util.List;

public class ThemeAttentionFragment extends BaseListFragment<AttentionListAdapter, DataThemeAttentionList> {

    private final static String TAG = ThemeAttentionFragment.class.getSimpleName();

    /**
     * Page length sent with every request; a first page of exactly this size means more pages may
     * exist.
     */
    private final int pageSize = 15;

    /**
     * Set from refresh responses and reset to 0 by refresh; 0 means the first page is being
     * loaded.
     */
    private long startMark;
    /**
     * Cursor from the last response that had a list, sent as the mark of the next "down" request.
     */
    private long endMark;
    private String blogUid;


    private ThemeAttentionDetailApi request = new ThemeAttentionDetailApi();

    private boolean isSelf = false;

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview;
    }

    /**
     * Failures are also passed to mainThread, so they reach the base class instead of being
     * toasted here.
     */
    private void requestThemeList(long mark, String direction) {
        request.fetchThemeAttentionDetail(new ThemeAttentionDetailApi.ThemeAttentionDetailCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataThemeAttentionList> result) {
                mainThread(result);
            }

            @Override
            public void onRequestSucc(Object obj) {
                if (obj instanceof DataThemeAttentionList) {
                    final DataThemeAttentionList result = (DataThemeAttentionList) obj;
                    mainThread(result);
                }
            }
        }, blogUid, mark, pageSize, direction, "");
    }

    @Override
    protected boolean checkData(List data) {
        // An empty or null list is accepted only while startMark is 0. With startMark 0 and an
        // empty list this returns true; with startMark 7 and an empty list it returns false.
        return startMark == 0 || (data != null && !data.isEmpty());
    }


    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // blogUid comes only from saved state; it is stored under the same key in
            // onSaveInstanceState.
            blogUid = savedInstanceState.getString("blog_uid");
        }
        // An empty or absent blogUid leaves isSelf false, and the adapter is then not told which
        // home it is on.
        if (!TextUtils.isEmpty(blogUid)) {
            isSelf = blogUid.equalsIgnoreCase(BlogApplication.getInstance().getLoginUid());
            getRecyclerAdapter().setMeHome(isSelf);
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
        // Only the own list gets the no-data text and a button that opens the recommendation
        // screen at tab index 1.
        if (isSelf) {
            commonEmptyView.setDefaultTextEmpty(R.string.tip_attention_no_data);
            commonEmptyView.setDefaultEmptyButtonCallback(new CommonEmptyView.EmptyButtonCallback() {
                @Override
                public void updateButtonCallback(TextView emptyView) {
                    emptyView.setText(R.string.attention_nothing);
                    // theme mode 1 is night mode
                    if (themeMode == 1) {
                        emptyView.setTextColor(getResources().getColor(R.color.color_accent_night));
                        emptyView.setBackgroundResource(R.drawable.round_text_empty_bg_night);
                    } else {
                        emptyView.setTextColor(getResources().getColor(R.color.color_accent));
                        emptyView.setBackgroundResource(R.drawable.round_text_empty_bg);
                    }
                    emptyView.setVisibility(View.VISIBLE);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), AttentionRecommendActivity.class)
                            .putExtra("tab_index", 1));
                }
            });
        }
    }

    @Override
    protected AttentionListAdapter obtainLoadMoreAdapter() {
        // The adapter is built with false as its second argument, along with the current theme.
        return new AttentionListAdapter(getActivity(), false, themeMode);

    }


    @Override
    protected boolean getCanLoadMore(DataThemeAttentionList data, boolean isFirstTime) {

        if (!isFirstTime) {
            // After the first page the adapter's own state decides.
            return getRecyclerAdapter().canLoadMore();
        } else {
            if (data == null) {
                return false;
            }
            DataThemeAttentionList.ThemeList themeList = data.getData();
            if (themeList != null) {
                // Only a full page allows more: 15 themes return true, 14 return false.
                if (themeList.getTheme_info() != null && pageSize == (themeList.getTheme_info().size())) {
                    return true;
                }
            } else if (data.getAction().equals(RequestAction.REQUEST_REFRESH)) {
                // A refresh without a list keeps the adapter's load-more state only when an
                // earlier refresh set startMark above 0.
                if (startMark > 0) {
                    return getRecyclerAdapter().canLoadMore();
                }
            }
            return false;
        }
    }

    @Override
    protected void loadMore() {
        requestThemeList(endMark, "down");
    }

    @Override
    protected List getData(DataThemeAttentionList data) {
        if (data != null) {
            DataThemeAttentionList.ThemeList themeInfo = data.getData();
            if (themeInfo != null) {
                // startMark changes only on refresh responses, while endMark follows every
                // response that carries a list.
                if (data.getAction() == RequestAction.REQUEST_REFRESH) {
                    startMark = themeInfo.getStartMark();
                }
                endMark = themeInfo.getEndMark();
                return themeInfo.getTheme_info();
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    protected void loadDataFail(boolean isFirstTime, DataThemeAttentionList data) {
        // Expects a non-null response. Special codes go to CommentErrorHandler, S90001 and S10003
        // show nothing, and any other code shows the response message as a toast.
        String code = data.getCode();
        if (CommentErrorHandler.isSpecialCode(code)) {
            CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, code);
        } else if ("S90001".equals(code) || "S10003".equals(code)) {
            // these codes show no toast
        } else {
            ToastUtils.makeShortToast(getActivity(), data.getMsg());
        }

    }

    @Override
    protected void refresh(boolean isShowLoadingView) {
        super.refresh(isShowLoadingView);
        // startMark is reset before the request, so checkData accepts an empty first page until
        // getData reads the new mark.
        startMark = 0;
        requestThemeList(0, "up");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps blogUid so initOtherData can restore it when the fragment is created again.
        outState.putString("blog_uid", blogUid);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void onEventMainThread(AttentionStateThemeEvent event) {
        String attentionThemeId = event.getAttentionThemeId();
        AttentionListAdapter recyclerAdapter = getRecyclerAdapter();
        // Skips events without a channel id and lists without items.
        if (!TextUtils.isEmpty(attentionThemeId) && recyclerAdapter.getRealDataSize() > 0) {
            int position = 0;
            List<ThemeAttentionInfo> themeInfoList = recyclerAdapter.getData();
            // Linear scan that stops at the first matching channel id. If the third item matches,
            // position is 2 and only that row is redrawn, and only when its state actually
            // differs.
            for (ThemeAttentionInfo info : themeInfoList) {
                if (attentionThemeId.equals(info.getChannel_id())) {
                    if (event.getAttention() != info.getAttentionState()) {
                        info.setAttentionState(event.getAttention());
                        recyclerAdapter.notifyItemChanged(position);
                    }
                    break;
                }
                position++;
            }
        }
    }
}

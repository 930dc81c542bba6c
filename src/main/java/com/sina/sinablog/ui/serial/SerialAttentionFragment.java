/*
 * Shows the logged-in user's followed serials. It first fills the adapter from SerialAttentionDb,
 * then pages through SerialAttentionListRequest and hands each reply to the base list fragment. A
 * refresh requests mark 0 with action "up", while loadMore continues from the last successful
 * endMark with "down". Each success rewrites the local cache before the rows are updated on the UI
 * thread. getCanLoadMore uses the page size to decide whether the adapter shows its footer, and
 * the empty view sends users to the same place that footer does.
 */
package com.sina.sinablog.ui.serial;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.CommonEmptyView;
import com.sina.sinablog.database.serial.SerialAttentionDb;
import com.sina.sinablog.models.event.AttentionRecommendEvent;
import com.sina.sinablog.models.event.SerialAttentionEvent;
import com.sina.sinablog.models.jsondata.serial.DataSerialAttentionList;
import com.sina.sinablog.models.jsonui.serial.SerialAttention;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.serial.SerialAttentionListRequest;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.util.AccountDialogs;
import com.sina.sinablog.utils.ToastUtils;

import java.util.List;

import de.greenrobot.event.EventBus;

public class SerialAttentionFragment extends BaseListFragment<SerialAttentionAdapter, DataSerialAttentionList> {

    /**
     * Page key compared against fromPage here and in the adapter to pick the attention-tab
     * behaviour.
     */
    public static final String FROM_TAB_ATTENTION = "from_tab_attention";
    private static final String TAG = SerialAttentionFragment.class.getSimpleName();

    private SerialAttentionListRequest serialRequest;
    /**
     * Only filled from saved instance state under "page_from". When it equals
     * "FROM_SERIAL_ATTENTION", each load result, success or failure, also shows the security
     * dialog.
     */
    private String pageFrom;

    /**
     * Paging cursor returned by the server; it is overwritten on every successful load, refreshes
     * included.
     */
    private long endMark;
    /**
     * A reply holding exactly this many items is taken to mean another page may exist.
     */
    private int pageSize = 15;
    private boolean canDelete=true;
    private String fromPage;

    public SerialAttentionFragment(){
    }

    /**
     * The no-argument constructor keeps canDelete true and fromPage null. This one sets both
     * values, and initRecyclerView copies them to the adapter.
     */
    @SuppressLint("ValidFragment")
    public SerialAttentionFragment(boolean canDelete, String fromPage) {
        this.canDelete = canDelete;
        this.fromPage = fromPage;
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Rows come from the local cache before any network reply, so the list has content while
        // the first request runs.
        SerialAttentionAdapter adapter = getRecyclerAdapter();
        adapter.setCanDelete(canDelete);
        adapter.setFromPage(fromPage);
        //直接读取本地数据
        adapter.setData(SerialAttentionDb.getAttentions());         //设置专栏关注内容
    }

    @Override
    protected void initCommonEmptyView(CommonEmptyView emptyView) {
        super.initCommonEmptyView(emptyView);
        emptyView.setDefaultImgEmpty(R.mipmap.attention_empty);
        emptyView.setDefaultTextEmpty(R.string.no_attention_serial);
        // Clicks on the empty view and on its button share one route, matching the adapter footer.
        emptyView.setDefaultEmptyDataClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fromPage == FROM_TAB_ATTENTION){
                    EventBus.getDefault().post(new AttentionRecommendEvent(2));
                }else {
                    ActivityNavigator.startActivityOfClass(getActivity(), SerialClassificationActivity.class);
                }
            }
        });
        emptyView.setDefaultEmptyButtonCallback(new CommonEmptyView.EmptyButtonCallback() {
            @Override
            public void updateButtonCallback(TextView btn) {
                btn.setText(R.string.to_attention);
                btn.setVisibility(View.VISIBLE);
                // Theme mode 1 takes the night accent colour and background; any other mode uses
                // the day resources.
                if(themeMode == 1){
                    btn.setTextColor(getResources().getColor(R.color.color_accent_night));
                    btn.setBackgroundResource(R.drawable.round_text_empty_bg_night);
                } else {
                    btn.setTextColor(getResources().getColor(R.color.color_accent));
                    btn.setBackgroundResource(R.drawable.round_text_empty_bg);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fromPage == FROM_TAB_ATTENTION){
                    EventBus.getDefault().post(new AttentionRecommendEvent(2));
                }else {
                    ActivityNavigator.startActivityOfClass(getActivity(), SerialClassificationActivity.class);
                }
            }
        });
    }

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        // The adapter keeps its own theme state, so it is re-initialised and all rows are rebound.
        getRecyclerAdapter().initThemeMode(getContext(), themeMode);
        getRecyclerAdapter().notifyDataSetChanged();
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        serialRequest = new SerialAttentionListRequest();
        if(savedInstanceState != null)
            pageFrom = savedInstanceState.getString("page_from");
    }

    @Override
    protected void loadDataFail(boolean fromUser, DataSerialAttentionList data) {

    }

    @Override
    protected void loadMore() {
        // Continues from the endMark of the previous success; until one arrives, the field is
        // still 0.
        loadSerialAttention(endMark, "down");
    }

    @Override
    protected void refresh(boolean showSplash) {
        super.refresh(showSplash);
        loadSerialAttention(0, "up");
    }

    /**
     * The endMark parameter shadows the field and is the value sent. The login uid is passed for
     * both user arguments.
     */
    private void loadSerialAttention(long endMark, String action) {
        serialRequest.requestAttentionList(new SerialAttentionListRequest.SerialAttentionListCallback(TAG) {
            @Override
            public void onRequestSucc(final Object data) {
                if(data instanceof DataSerialAttentionList) {
                    final DataSerialAttentionList dataSerialAttentionList = (DataSerialAttentionList) data;
                    // The cursor and cache are updated before the activity check, so they are kept
                    // even after the screen has gone.
                    SerialAttentionFragment.this.endMark = dataSerialAttentionList.getEndMark();
                    SerialAttentionDb.saveAttentions(dataSerialAttentionList.getData());
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing isEmpty stops the adapter from reporting its one fallback
                            // row, so an empty reply counts 0 rows before mainThread passes the
                            // data to the base list logic.
                            if (getRecyclerAdapter() != null)
                                getRecyclerAdapter().isEmpty = false;
                            mainThread(dataSerialAttentionList);
                        }
                    });
                    if (pageFrom != null && pageFrom.equals("FROM_SERIAL_ATTENTION")) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        AccountDialogs.showSecurityDialog(getActivity(), themeMode, getActivity().getString(R.string.login_bind_phone_protocol));
                    }
                }
            }

            @Override
            public void onRequestFail(final ResponseResult<DataSerialAttentionList> response) {
                // The toast text is the response tag; the failure reaches mainThread only while
                // the activity is alive.
                ToastUtils.makeShortToast(getActivity(), response.getTag());
                if (pageFrom != null && pageFrom.equals("FROM_SERIAL_ATTENTION")
                        && getActivity() != null && !getActivity().isFinishing())
                    AccountDialogs.showSecurityDialog(getActivity(), themeMode, getActivity().getString(R.string.login_bind_phone_protocol));
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainThread(response);
                    }
                });
            }
        }, BlogApplication.getInstance().getLoginUid(), BlogApplication.getInstance().getLoginUid(), endMark, action, pageSize);
    }

    /**
     * EventBus calls this by name on the main thread for each SerialAttentionEvent, and it reloads
     * the first page.
     */
    public void onEventMainThread(SerialAttentionEvent event) {
        refresh(true);
    }

    @Override
    protected SerialAttentionAdapter obtainLoadMoreAdapter() {
        return new SerialAttentionAdapter(getActivity(), themeMode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview;
    }

    @Override
    protected boolean getCanLoadMore(DataSerialAttentionList data, boolean fromUser) {
        // Only user-started loads are judged from the reply. A null reply stops paging. A list of
        // 15 items (pageSize) allows another page, while 14 items do not. A reply without a list
        // keeps the adapter's current flag only when its action is REQUEST_REFRESH and otherwise
        // stops paging. Other loads keep the current flag.
        boolean canLoadMore = false;
        if(fromUser) {
            if (data == null) {
                canLoadMore = false;
            } else if (data.getData() != null) {
                List<SerialAttention> list = data.getData();
                if (list != null && pageSize == list.size()) {
                    canLoadMore = true;
                }
            }else if(data.getAction().equals(RequestAction.REQUEST_REFRESH)){
                canLoadMore = getRecyclerAdapter().canLoadMore();
            }
        }else {
            canLoadMore = getRecyclerAdapter().canLoadMore();
        }
        return canLoadMore;
    }

    @Override
    protected List getData(DataSerialAttentionList data) {
        if(data != null) {
            return data.getData();
        }
        return null;
    }
}

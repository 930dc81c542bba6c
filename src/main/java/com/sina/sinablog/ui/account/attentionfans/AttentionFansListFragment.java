/*
 * Loads pages of followed users, fans or serial followers into an AttentionListAdapter through the
 * BaseListFragment refresh and load-more cycle. refresh asks from mark 0 in the "up" direction,
 * and loadMore asks from the last endMark in the "down" direction, each for pageSize rows. Results
 * go through mainThread to getData, which records the marks and updates the host activity's manage
 * menu, and to getCanLoadMore, which decides whether another page may follow. The host sets the
 * user through setUserId, and the onEventMainThread handlers react to logout, nickname changes,
 * follow-count changes and follow-state changes.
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
import com.sina.sinablog.models.event.AttentionStateBlogEvent;
import com.sina.sinablog.models.event.AttentionUserCountChange;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsondata.DataAttentionFansList;
import com.sina.sinablog.models.jsonui.AttentionFans;
import com.sina.sinablog.models.jsonui.AttentionFansList;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.AttentionService;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.ui.find.AttentionRecommendActivity;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AttentionFansListFragment extends BaseListFragment<AttentionListAdapter, DataAttentionFansList> {
    private static final String TAG = AttentionFansListFragment.class.getSimpleName();
    /** 请求条目数据量*/
    private int pageSize = 15;
    private String blogUid;
    /** 是否是关注列表*/
    private boolean isAttentionList;
    private String classId;
    /** 是否是用户自己的*/
    private boolean isSelf;
    private AttentionService attentionService;
    /** 刷新标记和加载更多标记*/
    private long startMark = 0, endMark = 0;

    /**
     * ownerBlogUid is assigned only when state is restored, from the same "blog_uid" key, and
     * serves as the owner id for serial-follower requests. currentRequestTag holds the tag of the
     * latest refresh or serial request, so that onDestroyView can cancel it.
     */
    private String ownerBlogUid, currentRequestTag = "";

    private boolean isSerialFollowers;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_attention_list;
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        // Without saved state, the fields keep their defaults here, and blogUid arrives later
        // through the host's setUserId call.
        if (savedInstanceState != null) {
            blogUid = savedInstanceState.getString("blog_uid");
            isAttentionList = savedInstanceState.getBoolean("is_attention_list", true);
            isSerialFollowers = savedInstanceState.getBoolean("is_serial_followers_list", false);
            ownerBlogUid = savedInstanceState.getString("blog_uid");
            classId = savedInstanceState.getString("class_id");
            getRecyclerAdapter().setManageMode(isAttentionList);
            Logger.info(TAG, "initData uid = " + blogUid + "　，isAttention = " + isAttentionList);
        }
        // After a restore, this recomputes isSelf and the adapter's own-home flag for the restored
        // uid.
        if (!TextUtils.isEmpty(blogUid)) {
            setUserId(blogUid);
        }
    }

    @Override
    protected void initCommonEmptyView(CommonEmptyView emptyView) {
        super.initCommonEmptyView(emptyView);
        emptyView.setDefaultImgEmpty(R.mipmap.attention_empty);
        // The empty text is chosen in this order: the serial-followers text first, then the
        // attention text (own or another user's), and the fans text last.
        emptyView.setDefaultTextEmpty(isSerialFollowers ? R.string.tip_serial_no_followers : isAttentionList ? (isSelf?R.string.tip_attention_no_data : R.string.tip_other_attention_no_data) : R.string.tip_fans_no_data);
        // Only the user's own empty attention list shows a button, which opens the recommendation
        // screen.
        if (isSelf && isAttentionList) {
            emptyView.setDefaultEmptyButtonCallback(new CommonEmptyView.EmptyButtonCallback() {
                @Override
                public void updateButtonCallback(TextView tv) {
                    tv.setText(R.string.attention_nothing);
                    tv.setVisibility(View.VISIBLE);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), AttentionRecommendActivity.class));
                }
            });
        }
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        // The service is created here, so refresh and loadMore must not run before the recycler
        // view is initialised.
        attentionService = new AttentionService();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("blog_uid", blogUid);
        outState.putBoolean("is_attention_list", isAttentionList);
        outState.putBoolean("is_serial_followers_list", isSerialFollowers);
        outState.putString("class_id", classId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setUserId(String uid) {
        Logger.info(TAG, "setUserID = " + uid);
        blogUid = uid;
        if (blogUid != null) {
            // The uid is compared with the login uid ignoring case. A null uid leaves isSelf and
            // the adapter unchanged.
            isSelf = blogUid.equalsIgnoreCase(BlogApplication.getInstance().getLoginUid());
            getRecyclerAdapter().setMeHome(isSelf);
        }
    }
    // 下拉刷新
    @Override
    protected void refresh(boolean byUser) {
        // Three request kinds are used. Serial followers go by ownerBlogUid and classId, the
        // attention list by blogUid, and the fans list by the login uid together with blogUid.
        // Each refresh starts at mark 0.
        if (isSerialFollowers) {
            currentRequestTag = "getSerialFollowersList"+blogUid;
            attentionService.fetchSerialFans(new AttentionService.SerialFansRequest(currentRequestTag, TAG) {
                @Override
                public void onRequestFail(ResponseResult<DataAttentionFansList> response) {
                    postFailure(response);
                }

                @Override
                public void onRequestSucc(Object body) {
                    if (body instanceof DataAttentionFansList) {
                        DataAttentionFansList data = (DataAttentionFansList) body;
                        // A result that arrives after the host has gone or is finishing is
                        // dropped.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        mainThread(data);
                    }
                }
            }, ownerBlogUid, classId,0, pageSize, "up");
        } else if (isAttentionList) {
            Logger.info(TAG,"refresh : 获取关注列表");
            currentRequestTag = "getAttentionList"+blogUid;
            attentionService.fetchAttentionList(new AttentionService.AttentionListRequest(currentRequestTag, TAG) {
                @Override
                public void onRequestFail(ResponseResult<DataAttentionFansList> response) {
                    postFailure(response);
                }

                @Override
                public void onRequestSucc(Object body) {
                    if (body instanceof DataAttentionFansList) {
                        DataAttentionFansList data = (DataAttentionFansList) body;
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        mainThread(data);
                    }
                }
            }, blogUid, 0, pageSize, "up");
        } else {
            Logger.info(TAG,"refresh : 获取粉丝列表");
            currentRequestTag = "getFansList"+blogUid;
            // 初始化已选中的Uid/新一次刷新需要重置选中用户的集合
            if (getActivity() instanceof AttentionFansListActivity && ((AttentionFansListActivity) getActivity()).manageMode) {
                ((AttentionFansListActivity) getActivity()).selectedUids = new ArrayList<>();
            }

            attentionService.fetchFansList(new AttentionService.FansListRequest(currentRequestTag, TAG) {
                @Override
                public void onRequestFail(ResponseResult<DataAttentionFansList> response) {
                    postFailure(response);
                }

                @Override
                public void onRequestSucc(Object body) {
                    if (body instanceof DataAttentionFansList) {
                        DataAttentionFansList data = (DataAttentionFansList) body;
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        mainThread(data);
                    }
                }
            }, BlogApplication.getInstance().getLoginUid(), blogUid, 0,
                    pageSize, "up");
        }
    }

    @Override
    protected void loadMore() {
        // Paging continues from the endMark stored by the last getData call. Unlike refresh, these
        // success handlers do not check whether the host is finishing.
        if (isSerialFollowers) {

            currentRequestTag = "getSerialFollowersList"+blogUid;
            attentionService.fetchSerialFans(new AttentionService.SerialFansRequest(currentRequestTag, TAG) {
                @Override
                public void onRequestFail(ResponseResult<DataAttentionFansList> response) {
                    postFailure(response);
                }

                @Override
                public void onRequestSucc(Object body) {
                    if (body instanceof DataAttentionFansList) {
                        DataAttentionFansList data = (DataAttentionFansList) body;
                        mainThread(data);
                    }
                }
            }, ownerBlogUid, classId, endMark, pageSize, "down");
        } else if (isAttentionList) {
            attentionService.fetchAttentionList(new AttentionService.AttentionListRequest("getAttentionList"+blogUid, TAG) {
                @Override
                public void onRequestFail(ResponseResult<DataAttentionFansList> response) {
                    // A failed load-more of the attention list shows its toast here and passes the
                    // response on without the host check that postFailure applies; the other kinds
                    // go through postFailure.
                    if (getActivity() != null) {
                        ToastUtils.makeShortToast(getActivity(), response.getTag());
                    }
                    mainThread(response);
                }

                @Override
                public void onRequestSucc(Object body) {
                    if (body instanceof DataAttentionFansList) {
                        DataAttentionFansList data = (DataAttentionFansList) body;
                        mainThread(data);
                    }
                }
            }, blogUid, endMark, pageSize, "down");
        } else {
            attentionService.fetchFansList(new AttentionService.FansListRequest("getFansList"+blogUid, TAG) {
                @Override
                public void onRequestFail(ResponseResult<DataAttentionFansList> response) {
                    postFailure(response);
                }

                @Override
                public void onRequestSucc(Object body) {
                    if (body instanceof DataAttentionFansList) {
                        DataAttentionFansList data = (DataAttentionFansList) body;
                        mainThread(data);
                    }
                }
            }, BlogApplication.getInstance().getLoginUid(), blogUid, endMark,
                    pageSize, "down");

        }
    }

    /**
     * Shared failure path: the response is passed to mainThread only while the host activity is
     * alive and not finishing.
     */
    private void postFailure(ResponseResult<DataAttentionFansList> response) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        mainThread(response);
    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataAttentionFansList loadData) {
        // Shows the message carried by the failed response.
        ToastUtils.makeShortToast(getActivity(), loadData.getMsg());
    }

    @Override
    protected boolean getCanLoadMore(DataAttentionFansList result, boolean isRefresh) {
        // A load-more keeps the adapter's own flag. A refresh allows more only after a full page:
        // with pageSize 15, 15 rows give true and 9 rows give false. A refresh response without
        // data falls back to the adapter's flag.
        if (!isRefresh) {
            return getRecyclerAdapter().canLoadMore();
        } else if (result == null) {
            return false;
        } else if (result.data != null) {
            return result.data.getAttention_list() != null && pageSize == result.data.getAttention_list().size();
        } else if (result.getAction().equals(RequestAction.REQUEST_REFRESH)) {
            return getRecyclerAdapter().canLoadMore();
        } else {
            return false;
        }
    }

    @Override
    protected List<AttentionFans> getData(DataAttentionFansList result) {
        List<AttentionFans> fansList = null;
        if (result != null && result.data != null) {
            AttentionFansList data = result.data;
            // startMark is updated only by a refresh. endMark is updated on every page, so the
            // next loadMore continues after the last row received.
            if (result.getAction() == RequestAction.REQUEST_REFRESH) {
                startMark = data.startMark;
            }
            endMark = data.endMark;
            if(getActivity() instanceof AttentionFansListActivity) {
                AttentionFansListActivity fansActivity = (AttentionFansListActivity) getActivity();
                // The first page with data enables the manage item, which onCreateOptionsMenu may
                // have created disabled while the list was empty.
                if(fansActivity.menuItem != null && !fansActivity.menuItem.isEnabled())
                    fansActivity.menuItem.setEnabled(true);
                if(fansActivity.manageMode) {
                    // 如果当前没有选取状态，则将菜单项设置为删除状态
                    if (fansActivity.menuItem != null && fansActivity.selectedUids.size() == 0) {
                        fansActivity.menuItem.setTitle(R.string.delete);
                    }
                    // 将选取状态更新为未选取
                    if (data.getAttention_list() != null && data.getAttention_list().size() > 0) {
                        // In manage mode, newly loaded rows start in the unchecked selection
                        // state.
                        for(AttentionFans fans : data.getAttention_list()) {
                            fans.setFansManageState(0);
                        }
                    }
                }
            }
            fansList = data.getAttention_list();
        }
        return fansList;
    }

    @Override
    protected AttentionListAdapter obtainLoadMoreAdapter() {
        // Builds the list adapter from the host activity, the flag true and the current theme.
        return new AttentionListAdapter(getActivity(),true, themeMode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending request with the latest tag, so that its callback does not reach a
        // destroyed view.
        cancelRequestByTag(currentRequestTag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onEventMainThread(BlogEvent event) {
        if (event != null) {
            EventType eventType = event.eventType;
            // On logout the host activity is closed. A nickname change is applied to the rows only
            // when the list belongs to another user.
            switch (eventType) {
                case TYPE_LOGOUT:
                    if (getActivity() != null && !getActivity().isFinishing())
                        getActivity().finish();
                    break;
                case TYPE_CHANGE_USER_NICK:
                    if (!isSelf) {
                        getRecyclerAdapter().updateNick((String)event.data);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The host reads this when finishing to choose between RESULT_OK and RESULT_CANCELED.
     */
    public boolean isEditable() {
        return getRecyclerAdapter().isEditable();
    }

    /** Set once a follow state changes in the list, so that the host returns RESULT_OK. */
    private boolean dataChanged;

    public boolean isDataChanged() {
        return dataChanged;
    }

    public void onEventMainThread(AttentionUserCountChange countChange) {
        // Any follow-count change sets the flag, and it stays set for the life of the fragment.
        dataChanged = true;
    }

    public void onEventMainThread(AttentionStateBlogEvent event) {
        String blogId = event.getAttentionBlogId();
        @SuppressWarnings("unchecked")
        AttentionListAdapter adapter = getRecyclerAdapter();
        // The event is ignored when the blog id is empty or the adapter holds no real rows.
        if (TextUtils.isEmpty(blogId) || adapter.getRealDataSize() <= 0) {
            return;
        }
        List<AttentionFans> dateList = adapter.getData();
        int position = 0;
        // Searches the rows by uid while counting the adapter position, so that only the matching
        // row is redrawn. The loop stops at the first match, and the row is left unchanged when
        // its state already equals the event's state.
        for (AttentionFans attention : dateList) {
            if (blogId.equals(attention.getBlog_uid())) {
                if (event.getAttention() != attention.getAttentionState()) {
                    attention.setAttentionState(event.getAttention());
                    adapter.notifyItemChanged(position);
                }
                break;
            }
            position++;
        }
    }
}

/*
 * Shows the members of a theme channel in a four-column grid, with the channel creator and admins
 * ahead of the followers. A refresh first fetches the admin list, unless one was restored from
 * saved state, and hands it to the adapter. Only then does it fetch the first page of members. A
 * load-more fetches the page after the end mark of the last response. Both requests pass their
 * results to mainThread, and admin failures are first converted to the member-list type.
 */
package com.sina.sinablog.ui.topic;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.topic.DataGetThemeAdmin;
import com.sina.sinablog.models.jsondata.topic.DataThemeMembers;
import com.sina.sinablog.models.jsonui.topic.AdminInfo;
import com.sina.sinablog.models.jsonui.topic.UserSimpleInfo;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.theme.ThemeAdminRequest;
import com.sina.sinablog.network.theme.ThemeMembersRequest;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ThemeMembersFragment extends BaseListFragment<ThemeMembersAdapter, DataThemeMembers> {

    public static final String CHANNEL_ID_KEY = "CHANNEL_ID";
    public static final String CREATOR_UID_KEY = "CREATOR_UID";
    public static final String CREATOR_NAME_KEY = "CREATOR_NAME";
    public static final String CREATOR_PIC_KEY = "CREATOR_PIC";

    private static final String TAG = ThemeMembersFragment.class.getSimpleName();
    private ThemeMembersRequest memberRequest;
    private ThemeAdminRequest adminRequest;
    /**
     * Followers asked for per page; a refresh page holding at least this many means more pages may
     * follow.
     */
    private int pageSize = 32;
    /**
     * startMark comes only from refresh responses, while endMark is updated by every response and
     * is where the next load-more page starts.
     */
    private long startMark;
    private long endMark;
    private String channelId;
    private String creatorName;
    private String creatorUid;
    private String creatorPic;
    /**
     * The creator entry, filled from saved state; updateAdminList always places this same object
     * first in the admin display list.
     */
    private AdminInfo adminInfo = new AdminInfo();
    /**
     * Role filter sent with the admin request; widened to "1,2" when the logged-in user is the
     * creator.
     */
    private String adminRole = "1";
    /**
     * Admins restored from saved state; when non-empty, refresh reuses them instead of asking the
     * server again.
     */
    private ArrayList<AdminInfo> adminList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview;
    }

    @Override
    protected boolean getCanLoadMore(DataThemeMembers data, boolean isRefresh) {
        // On load-more the adapter's current flag is kept. On refresh only a full page allows
        // more: with pageSize 32, a page of 32 followers enables load-more and a page of 20
        // disables it. A failed refresh with no list keeps the adapter's earlier flag.
        if (!isRefresh) {
            return getRecyclerAdapter().canLoadMore();
        } else {
            boolean canLoadMore = false;
            // 如果此页数据不满足分页值大小， 则没有更多
            if (data != null && data.getData() != null) {
                List<UserSimpleInfo> list = data.getData().getFollower_info();
                if (list != null) {
                    if (list.size() >= pageSize) {
                        canLoadMore = true;
                    }
                } else if (data.getAction().equals(RequestAction.REQUEST_REFRESH) && !data.isSucc()) {
                    canLoadMore = getRecyclerAdapter().canLoadMore();
                }
            }
            return canLoadMore;
        }
    }

    @Override
    protected boolean shouldShowEmptyView(DataThemeMembers data, ResponseResult<DataThemeMembers> response) {
        // Decided by what the adapter already holds, not by the response, so a failed refresh over
        // existing items does not show the empty view.
        return getRecyclerAdapter().getDataSize() <= 0;
    }

    @Override
    protected void loadMore() {
        requestMembers(endMark, "down");
    }

    @Override
    protected List<UserSimpleInfo> getData(DataThemeMembers data) {
        // Records the paging marks before returning the follower list, so that loadMore can
        // continue from endMark. Returns null when the response or its payload is missing.
        List<UserSimpleInfo> list = null;
        if (data != null && data.getData() != null) {
            if (data.getAction() == RequestAction.REQUEST_REFRESH) {
                startMark = data.getData().getStartMark();
            }
            endMark = data.getData().getEndMark();
            list = data.getData().getFollower_info();
        }
        return list;
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        memberRequest = new ThemeMembersRequest();
        adminRequest = new ThemeAdminRequest();
        if (savedInstanceState != null) {
            channelId = savedInstanceState.getString(CHANNEL_ID_KEY);
            creatorUid = savedInstanceState.getString(CREATOR_UID_KEY);
            creatorName = savedInstanceState.getString(CREATOR_NAME_KEY);
            creatorPic = savedInstanceState.getString(CREATOR_PIC_KEY);
            adminInfo.setUser_pic(creatorPic);
            adminInfo.setUser_id(creatorUid);
            adminInfo.setUser_nick(creatorName);
            // 创建者本人查看时，请求角色为1,2的管理员
            if (BlogApplication.getInstance().getLoginUid().equals(creatorUid)) {
                adminRole = "1,2";
            }
            // Yields null when nothing was saved under this key; refresh treats null like an empty
            // list and fetches admins.
            adminList = (ArrayList<AdminInfo>) savedInstanceState.getSerializable("ADMININFO_LIST");
        }
    }

    @Override
    protected void initRecyclerView(RecyclerView rv) {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Types 1, 2 and 3 take a full row of four spans; every other item takes one span,
                // giving four members per row.
                int viewType = getRecyclerAdapter().getItemViewType(position);
                return viewType == 2 ||
                        viewType == 3 ||
                        viewType == 1 ? 4 : 1;
            }
        });
        rv.setLayoutManager(layoutManager);
    }


    @Override
    protected void refresh(boolean can) {
        super.refresh(can);
        //判断是否已有adminlist数据，有则不再加载管理员
        if (adminList == null || adminList.size() == 0) {
            requestAdmins(0, "up");
        } else {
            updateAdminList(adminList);
            requestMembers(0, "up");
        }
    }

    /**
     * The adapter receives a copy of every admin as given, plus a display list that starts with
     * the creator and skips status "4". For example, creator C with admins A (status "1") and B
     * (status "4") gives [C, A]. With null input only the creator is shown.
     */
    private void updateAdminList(List<AdminInfo> adminInfos) {
        ArrayList<AdminInfo> admins = new ArrayList<>();
        admins.add(adminInfo);
        if (adminInfos != null) {
            getRecyclerAdapter().setAdminInfoList(new ArrayList<>(adminInfos));
            for (AdminInfo info : adminInfos) {
                if (!TextUtils.equals(info.getStatus(), "4")) {
                    admins.add(info);
                }
            }
        }
        getRecyclerAdapter().setAdminList(admins);
    }

    /**
     * Admins are always fetched from the start ("up", offset 0); mark and direction only pass on
     * to the member request made after a successful admin fetch.
     */
    private void requestAdmins(final long mark, final String direction) {
        adminRequest.requestThemeAdmin(new ThemeAdminRequest.ThemeAdminCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataGetThemeAdmin> result) {
                // A failed admin request is rewrapped as a member-list result, and no member
                // request is sent.
                ResponseResult<DataThemeMembers> response = new ResponseResult<>();
                response.setTag(result.getTag());
                response.setAction(result.getAction());
                response.setCode(result.getCode());
                response.setDetail(result.getDetail());
                mainThread(response);
            }

            @Override
            public void onRequestSucc(Object data) {
                if (data instanceof DataGetThemeAdmin) {
                    DataGetThemeAdmin admin = (DataGetThemeAdmin) data;
                    if (admin.isSucc()) {
                        if (admin.data != null) {
                            updateAdminList(admin.data.admin_info);
                        } else {
                            //当admin_info为null，更新adminlist
                            updateAdminList(null);
                        }
                        requestMembers(mark, direction);
                    } else {
                        // A rejected admin reply is also reported as a member result with its
                        // code, message and action; the toast appears only while the UI can still
                        // be updated.
                        DataThemeMembers members = new DataThemeMembers();
                        members.setCode(admin.getCode());
                        members.setMsg(admin.getMsg());
                        members.setAction(admin.getAction());
                        mainThread(members);
                        if (canUpdateUI()) {
                            ToastUtils.makeShortToast(getActivity(), admin.getMsg());
                        }
                    }
                }
            }
        }, channelId, "up", 0, adminRole);
    }

    private void requestMembers(long mark, String type) {
        memberRequest.addMember(new ThemeMembersRequest.ThemeMembersCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataThemeMembers> result) {
                mainThread(result);
            }

            @Override
            public void onRequestSucc(Object data) {
                if (data instanceof DataThemeMembers) {
                    DataThemeMembers members = (DataThemeMembers) data;
                    mainThread(members);
                }
            }
        }, channelId, mark, pageSize, type);
    }

    @Override
    protected void loadDataFail(boolean isMore, DataThemeMembers data) {

    }

    public AdminInfo getAdminInfo() {
        return adminInfo;
    }

    @Override
    protected ThemeMembersAdapter obtainLoadMoreAdapter() {
        // TextUtils.equals gives false for a null creator id instead of throwing.
        boolean isMine = TextUtils.equals(BlogApplication.getInstance().getLoginUid(), creatorUid);
        return new ThemeMembersAdapter(getActivity(), themeMode, isMine, channelId);
    }
}

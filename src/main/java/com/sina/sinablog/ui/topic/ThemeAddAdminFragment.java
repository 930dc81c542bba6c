/*
 * Builds the list of users who can be made admins of a theme and feeds it to AdminSearchAdapter. A
 * refresh first fetches the theme's current admins when a channel id is set and needRequestAdmin
 * is true, then always fetches the logged-in user's attention list. getData puts the current
 * admins first and then the followed users who are not already admins. The admins and adminIds
 * lists are the same objects the adapter holds. When needRequestAdmin is false they are saved to
 * and restored from the instance state Bundle.
 */
package com.sina.sinablog.ui.topic;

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
import com.sina.sinablog.models.jsondata.DataAttentionFansList;
import com.sina.sinablog.models.jsondata.topic.DataGetThemeAdmin;
import com.sina.sinablog.models.jsonui.AttentionFans;
import com.sina.sinablog.models.jsonui.topic.AdminInfo;
import com.sina.sinablog.network.AttentionService;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.theme.ThemeAdminRequest;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.ui.find.AttentionRecommendActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现添加管理员
 */

public class ThemeAddAdminFragment extends BaseListFragment<AdminSearchAdapter, DataAttentionFansList> {
    /**
     * Bundle keys; the two list key values are also used by ThemeMembersEditActivity when it
     * returns its lists.
     */
    public static final String CHANNEL_ID_KEY = "CHANNEL_ID";
    public static final String ADMIN_ID_LIST_KEY = "ADMINID_LIST";
    public static final String ADMIN_INFO_LIST_KEY = "ADMININFO_LIST";
    public static final String NEED_REQUEST_ADMIN_KEY = "NEED_REQUEST_ADMIN";

    private static final String TAG = ThemeAddAdminFragment.class.getSimpleName();

    private AttentionService attentionRequest;

    private String requestKey = "";

    private String channelId = "";

    private ThemeAdminRequest adminRequest;

    /**
     * While true, refresh asks the server for the current admins before loading the attention
     * list; restored state can set it to false.
     */
    private boolean needRequestAdmin = true;//判断是否需要获取管理员列表

    private ArrayList<AdminInfo> admins = new ArrayList<>();
    private ArrayList<String> adminIds = new ArrayList<>();

    private void requestAdmins(String channelId) {
        // Both callbacks go on to load the attention list, so the user list still appears when the
        // admin request fails.
        adminRequest.requestThemeAdmin(new ThemeAdminRequest.ThemeAdminCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataGetThemeAdmin> result) {
                requestAttentionList(0, "up");
                System.out.println("请求主题管理员失败。");
            }

            @Override
            public void onRequestSucc(Object response) {
                if (response instanceof DataGetThemeAdmin) {
                    DataGetThemeAdmin data = (DataGetThemeAdmin) response;
                    if (data.data != null) {
                        // Replaces the contents in place rather than the list object, so the
                        // adapter, which holds the same list, sees the new admins.
                        admins.clear();
                        admins.addAll(data.data.admin_info);
                    }
                }
                requestAttentionList(0, "up");
            }
        }, channelId, "up", 0, "1,2");
    }

    /**
     * 请求关注列表
     */
    private void requestAttentionList(long page, String act) {
        // The request key is built from the login uid.
        String blog_id = BlogApplication.getInstance().getLoginUid();
        requestKey = "getAttentionList" + blog_id;


        // The page and act arguments are not passed on; the whole attention list is requested at
        // once, with the login uid and channel id.
        attentionRequest.fetchAttentionListAll(new AttentionService.AttentionListRequest(requestKey, TAG) {
            @Override
            public void onRequestSucc(Object response) {
                if (response instanceof DataAttentionFansList) {
                    // Hands the response to the base list handling first; after that the host
                    // activity is given the users for its search menu.
                    mainThread((DataAttentionFansList) response);
                    DataAttentionFansList attentionList = (DataAttentionFansList) response;
                    // The host must be a ThemeAddAdminActivity, and getActivity() is checked
                    // because the callback may arrive after the fragment has been detached.
                    if (attentionList.data != null && attentionList.data.getAttention_list().size() > 0
                            && getActivity() != null) {
                        ((ThemeAddAdminActivity) getActivity()).showSearchMenu();
                        ((ThemeAddAdminActivity) getActivity()).setFans(attentionList.data.getAttention_list());
                    }
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataAttentionFansList> result) {
                mainThread(result);
            }
        }, blog_id, channelId);
    }

    @Override
    protected void initCommonEmptyView(CommonEmptyView commonEmptyView) {
        super.initCommonEmptyView(commonEmptyView);
        commonEmptyView.setDefaultTextEmpty(R.string.theme_admin_add_nothing);
        // When nothing can be listed, the empty view offers a button that opens
        // AttentionRecommendActivity.
        commonEmptyView.setDefaultEmptyButtonCallback(new CommonEmptyView.EmptyButtonCallback() {
            @Override
            public void updateButtonCallback(TextView button) {
                button.setText(R.string.attention_nothing);
                button.setVisibility(View.VISIBLE);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AttentionRecommendActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_fragment_refresh_recyclerview;
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        // The lists are restored only when needRequestAdmin was saved as false, which matches what
        // onSaveInstanceState writes; otherwise the default empty lists are kept.
        if (savedInstanceState != null) {
            channelId = savedInstanceState.getString(CHANNEL_ID_KEY);
            needRequestAdmin = savedInstanceState.getBoolean(NEED_REQUEST_ADMIN_KEY, true);
            if (!needRequestAdmin) {
                adminIds = savedInstanceState.getStringArrayList(ADMIN_ID_LIST_KEY);
                admins = (ArrayList<AdminInfo>) savedInstanceState.getSerializable(ADMIN_INFO_LIST_KEY);
            }
        }
        attentionRequest = new AttentionService();
        adminRequest = new ThemeAdminRequest();
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
    }

    @Override
    protected List<AttentionFans> getData(DataAttentionFansList data) {
        List<AttentionFans> datas = new ArrayList<>();
        if (data != null && data.data != null) {
            // Admins are put in front only on a refresh, and their ids are recorded so the loop
            // below leaves them out. Example: admins [A] and followed users [A, B] give [A, B],
            // with A built from its admin info.
            if (data.getAction() == RequestAction.REQUEST_REFRESH && admins != null && admins.size() > 0) {
                for (AdminInfo admin : admins) {
                    if (!adminIds.contains(admin.getUser_id())) {
                        adminIds.add(admin.getUser_id());
                    }
                    AttentionFans fans = new AttentionFans();
                    fans.setUser_nick(admin.getUser_nick());
                    fans.setUser_pic(admin.getUser_pic());
                    fans.setBlog_uid(admin.getUser_id());
                    fans.setAdmin_status(admin.getStatus());
                    datas.add(fans);
                }
            }
            for (AttentionFans fans : data.data.getAttention_list()) {
                if (!adminIds.contains(fans.getBlog_uid())) {
                    datas.add(fans);
                }
            }
        }
        // An empty result is returned as null rather than as an empty list.
        return datas.size() > 0 ? datas : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The channel id is saved only when it is set; if it is missing, restore reads null, which
        // refresh treats as empty.
        if (!TextUtils.isEmpty(channelId)) {
            outState.putString(CHANNEL_ID_KEY, channelId);
        }
        if (!needRequestAdmin) {
            outState.putBoolean(NEED_REQUEST_ADMIN_KEY, false);
            outState.putSerializable(ADMIN_ID_LIST_KEY, adminIds);
            outState.putSerializable(ADMIN_INFO_LIST_KEY, admins);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected AdminSearchAdapter obtainLoadMoreAdapter() {
        // The adapter gets this fragment's lists by reference, so entries the adapter records are
        // the ones saved in onSaveInstanceState.
        AdminSearchAdapter adminSearchAdapter = new AdminSearchAdapter(getActivity(), themeMode);
        adminSearchAdapter.setAdminIds(adminIds);
        adminSearchAdapter.setAdmins(admins);
        return adminSearchAdapter;
    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataAttentionFansList dataList) {

    }

    @Override
    protected void loadMore() {

    }

    @Override
    protected boolean getCanLoadMore(DataAttentionFansList dataList, boolean isRefresh) {
        return false;
    }

    @Override
    protected void refresh(boolean isFromSwipeRefresh) {
        super.refresh(isFromSwipeRefresh);
        // Without a channel id, or when the admins came from restored state, the admin request is
        // skipped.
        if (TextUtils.isEmpty(channelId) || !needRequestAdmin) {
            requestAttentionList(0, "up");
        } else {
            requestAdmins(channelId);
        }
    }
}

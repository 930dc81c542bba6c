/*
 * Shows the follow page: a top bar with a title, a search button and an add button over a
 * container that always holds a newly built AttentionFourTabFragment. The list fragment is created
 * in initData and rebuilt by refreshAttentionState, which runs on login events. The add button,
 * and an AttentionRecommendEvent with index 0 to 2, open AttentionRecommendActivity. The first
 * time the page becomes visible to a user who follows nothing, RecommendSquareActivity opens
 * instead. applyTheme reads views that initView looks up, so initView must run first.
 */
package com.sina.sinablog.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.models.event.AttentionRecommendEvent;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsonui.UserInfo;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.UserInfoSP;
import com.sina.sinablog.ui.base.BaseFragment;
import com.sina.sinablog.util.AccountDialogs;

/**
 * @ Description 关注页
 */
public class AttentionFragment extends BaseFragment implements View.OnClickListener {


    private View topTab;
    private View contentLayout;
    private ImageView searchButton;
    private ImageView addButton;
    private TextView titleView;

    /**
     * Every list fragment goes into this one container, so each replace discards the one shown
     * before.
     */
    private final int listContainerId = R.id.find_list_content;
    /**
     * Points to the latest fragment from showListFragment, so scrollTop2Refresh always reaches the
     * list currently on screen.
     */
    private AttentionFourTabFragment listFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_attention;
    }

    /**
     * Mode 1 selects the night background and icons, and any other value selects the day set. Both
     * branches set both icons again, so the two common images set first are always replaced.
     */
    @Override
    protected void applyTheme(int themeMode) {
        // 公共资源
        searchButton.setImageResource(R.drawable.search_common);
        addButton.setImageResource(R.drawable.add_attention_common);

        switch (themeMode) {
            case 1:
                titleView.setTextColor(0xFF808080);
                topTab.setBackgroundColor(getResources().getColor(R.color.color_background_night));
                contentLayout.setBackgroundColor(getResources().getColor(R.color.color_background_night));
                addButton.setImageResource(R.drawable.icon_follow_add_night);
                searchButton.setImageResource(R.drawable.icon_search_night);
                break;
            default:
                titleView.setTextColor(0xFF333333);
                topTab.setBackgroundColor(getResources().getColor(R.color.color_primary));
                contentLayout.setBackgroundColor(getResources().getColor(R.color.color_primary));
                addButton.setImageResource(R.drawable.icon_follow_add);
                searchButton.setImageResource(R.drawable.icon_search);
                break;
        }
    }

    @Override
    protected void initView(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.attention_title);
        addButton = (ImageView) rootView.findViewById(R.id.iv_find_add);
        searchButton = (ImageView) rootView.findViewById(R.id.layout_search);
        searchButton.setOnClickListener(this);
        topTab = rootView.findViewById(R.id.top_tab);
        contentLayout = rootView.findViewById(R.id.content_layout);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        showListFragment();

        // The add button's listener is set here rather than in initView, so taps on it do nothing
        // until initData has run. The search button works from initView on.
        addButton.setOnClickListener(this);

    }

    /**
     * 重新显示关注列表
     *
     * @param isSwitchAccount 是否是账号切换
     * @return 非账号切换，且未登录或未关注任何话题和用户时为 true
     */
    protected boolean refreshAttentionState(boolean isSwitchAccount) {
        UserInfo userInfo = UserInfoSP.getInstance().loadUserInfo();
        // The result is computed before the list is rebuilt and depends only on the stored user
        // info. With isSwitchAccount false and no stored user, it is true. With a user who follows
        // a theme, it is false. With isSwitchAccount true, it is always false, yet the list is
        // still rebuilt.
        boolean isRefreshListData = !isSwitchAccount
                && (userInfo == null || (!userInfo.hasAttentionTheme() && !userInfo.hasAttentionUser()));

        showListFragment();
        return isRefreshListData;
    }

    /**
     * 账号切换时直接返回 true，否则按 {@link #refreshAttentionState(boolean)} 判断
     */
    protected boolean shouldRefreshAttention(boolean isSwitchAccount) {
        if (isSwitchAccount) {
            return true;
        }

        // Passing false here also rebuilds the list fragment as a side effect, so a non-switch
        // check always replaces the list.
        return refreshAttentionState(false);
    }

    private void showListFragment() {
        // getActivity() must be non-null, so this fragment has to be attached when initData or
        // refreshAttentionState runs.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        listFragment = new AttentionFourTabFragment();
        fragmentTransaction.replace(listContainerId, listFragment);
        // commitAllowingStateLoss lets the replace run even after the activity has saved its
        // state. The change may then be missing after the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_find_add:
                startActivity(new Intent(getActivity(), AttentionRecommendActivity.class));
                break;
            case R.id.layout_search: {
                ActivityNavigator.startSearch(v.getContext(), 1);
                break;
            }
            default:
                break;
        }
    }

    public void onEventMainThread(AttentionRecommendEvent attentionRecommendEvent) {
        // Only indexes 0, 1 and 2 are accepted and the rest are ignored. For example, index 3 or
        // -1 opens nothing.
        if (null == attentionRecommendEvent || attentionRecommendEvent.index < 0 || attentionRecommendEvent.index >= 3) {
            return;
        }
        // The index is passed on as the "tab_index" extra.
        startActivity(new Intent(getActivity(), AttentionRecommendActivity.class).putExtra("tab_index", attentionRecommendEvent.index));
    }

    public void scrollTop2Refresh() {
        if (listFragment != null) {
            listFragment.scrollTop2Refresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The prompt shows at most once. The first-time flag is cleared only when the activity
        // actually launches. A user who already follows a theme, user or serial keeps the flag, so
        // the check repeats each time the page becomes visible.
        if (isVisibleToUser && DataConfig2.isFirstToAttention()) {
            UserInfo userInfo = UserInfoSP.getInstance().loadUserInfo();
            if (userInfo != null && (!userInfo.hasAttentionTheme()
                    && !userInfo.hasAttentionUser() && !userInfo.hasAttentionSerial())) {
                startActivity(new Intent(getActivity(), RecommendSquareActivity.class));
                DataConfig2.setFirstToAttention(false);
            }
        }
    }

    public void onEventMainThread(BlogEvent event) {
        if (event == null) {
            return;
        }
        // Both login types rebuild the list. The boolean that refreshAttentionState returns is
        // ignored here, and any other event type does nothing.
        switch (event.eventType) {
            case TYPE_LOGIN_BIND_PHONE:
            case TYPE_LOGIN:
                // 登录后刷新关注列表
                refreshAttentionState(false);
                if (event.eventType == EventType.TYPE_LOGIN_BIND_PHONE) {
                    // The security dialog shows only for a phone-binding login whose data is
                    // exactly "FROM_HOME_ATTENTION".
                    if (event.data != null && event.data.equals("FROM_HOME_ATTENTION")) {
                        AccountDialogs.showSecurityDialog(getActivity(), themeMode, getActivity().getString(R.string.login_bind_phone_protocol));
                    }
                }
                break;
        }
    }
}

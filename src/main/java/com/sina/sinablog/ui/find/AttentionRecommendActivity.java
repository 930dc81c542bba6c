/*
 * Hosts the recommended-follow screen: a sliding tab strip set up in findViewById and handed to an
 * AttentionThreeTabFragment placed in the container by initData. The toolbar title and centre
 * title are blank and the toolbar divider is hidden. applyTheme picks tab text colours and
 * indicator colour by mode.
 */
package com.sina.sinablog.ui.find;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.vpheaderscroll.widget.SlidingTabLayout;
import com.sina.sinablog.ui.base.BaseActivity;

/**
 * @ Description 推荐关注列表
 */
public class AttentionRecommendActivity extends BaseActivity {
    private SlidingTabLayout tabLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_attention_recommend;
    }

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        // Any mode other than 1 gets the day colour list and indicator, and mode 1 gets the night
        // set. tabLayout must already be set by findViewById.
        if (themeMode != 1) {
            tabLayout.setTabTextColor(getResources().getColorStateList(R.color.title_tab_txt_selecter3));
            tabLayout.setSelectedIndicatorColors(0xFFFF7043);
        } else {
            tabLayout.setTabTextColor(getResources().getColorStateList(R.color.title_tab_txt_selecter3_night));
            tabLayout.setSelectedIndicatorColors(0xFFA34424);
        }
    }

    @Override
    protected void findViewById() {
        tabLayout = (SlidingTabLayout) findViewById(R.id.attention_recommend_tabs);
        tabLayout.setCustomTabView(R.layout.fragment_home_tab_item, R.id.tab_item_text);
        tabLayout.setTabTextSize(16);
        tabLayout.setTabBackgroundColor(Color.TRANSPARENT);
        tabLayout.setTabLineColor(Color.TRANSPARENT);
        // toolbar_line is inherited from BaseActivity.
        toolbar_line.setVisibility(View.GONE);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView title) {
        title.setText("");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        // The fragment receives the tab strip through its constructor so it can drive this
        // activity's tabs.
        fm.replace(R.id.recommend_container, new AttentionThreeTabFragment(tabLayout));
        // Plain commit throws if the activity has already saved its state, so this must run before
        // then.
        fm.commit();
    }

}

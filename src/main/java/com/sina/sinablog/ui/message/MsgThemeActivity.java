/*
 * Shows three fragment pages in a ViewPager with three text tabs, on a toolbar from this layout
 * that replaces the base one as action bar. Tab clicks move the pager. Page selection marks
 * exactly one tab selected and clears the third tab's red point. updateTabRedPoint draws a
 * red-point or blank drawable to the right of a tab's text, using the themed resource chosen in
 * applyTheme, and initData restores those flags from saved state.
 */
package com.sina.sinablog.ui.message;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

public class MsgThemeActivity extends BaseActivity implements View.OnClickListener {

    private TextView submitTab, inviteTab, otherTab;
    private ViewPager viewPager;

    /**
     * The fragments are created once with the activity, and getItem hands out these same instances
     * by index.
     */
    private final Fragment[] pages = new Fragment[]{
            new MyCreateAdminThemeFragment(),
            new MessageAdminFragment(),
            new ThemeOtherMsgFragment()
    };

    private Toolbar toolbar;
    private View dividerLine;

    private int redPointRes;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_theme;
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
        // The base toolbar is hidden. The layout's own toolbar_theme becomes the action bar in
        // afterSetSupportActionBar.
        toolbar.setVisibility(View.GONE);
    }

    @Override
    protected void findViewById() {
        viewPager = (ViewPager) findViewById(R.id.message_theme_pager);
        // With three pages, a limit of 2 on each side keeps all of them alive whichever page is
        // shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new androidx.fragment.app.FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one tab ends up selected. For example, position 1 selects inviteTab and
                // deselects the other two.
                submitTab.setSelected(position == 0);
                inviteTab.setSelected(position == 1);
                otherTab.setSelected(position == 2);
                // Viewing the third page clears its red point.
                if (position == 2) {
                    updateTabRedPoint(2, false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        submitTab = (TextView) findViewById(R.id.tab_theme_submit);
        submitTab.setOnClickListener(this);
        // Matches the pager's starting page 0, before any page-change event fires.
        submitTab.setSelected(true);
        inviteTab = (TextView) findViewById(R.id.tab_theme_invite);
        inviteTab.setOnClickListener(this);
        otherTab = (TextView) findViewById(R.id.tab_theme_other);
        otherTab.setOnClickListener(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_theme);
        dividerLine = findViewById(R.id.divider_line_theme);
    }

    @Override
    protected void afterSetSupportActionBar(Toolbar toolbar) {
        super.afterSetSupportActionBar(toolbar);
        // Uses the field found in findViewById, not the parameter, so findViewById must run first
        // or null is passed.
        setSupportActionBar(this.toolbar);
    }

    @Override
    protected void initCenterTitle(TextView titleView) {
        titleView.setText("");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null){
            // Missing keys read as false, so each such tab gets the blank drawable.
            updateTabRedPoint(0, savedInstanceState.getBoolean("IS_NEED_EMPTY"));
            updateTabRedPoint(1, savedInstanceState.getBoolean("IS_NEED_EMPTY2"));
            updateTabRedPoint(2, savedInstanceState.getBoolean("IS_NEED_EMPTY3"));
        }
    }

    public void updateTabRedPoint(int index, boolean hasRedPoint) {
        // The blank drawable is used for false. For true, redPointRes is used, which stays 0 (no
        // drawable) until applyTheme sets it.
        int res = R.mipmap.red_point_blank;
        switch (index) {
            case 0: {
                // The null checks let this be called before findViewById. Indices other than 0 to
                // 2 do nothing.
                if (submitTab != null) {
                    submitTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, hasRedPoint ? redPointRes : res, 0);
                }
                break;
            }
            case 1: {
                if (inviteTab != null) {
                    inviteTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, hasRedPoint ? redPointRes : res, 0);
                }
                break;
            }
            case 2: {
                if (otherTab != null) {
                    otherTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, hasRedPoint ? redPointRes : res, 0);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        // Mode 0 uses the plain colour resources and mode 1 the _night ones; other modes change
        // nothing. The toolbar, divider and tabs must already be found.
        switch (themeMode) {
            case 0:
                toolbar.setBackgroundColor(getResources().getColor(R.color.color_primary));
                dividerLine.setBackgroundColor(0xFFF7F7F7);
                // Chosen here and read by later updateTabRedPoint calls.
                redPointRes = R.mipmap.red_point_day;
                submitTab.setTextColor(getResources().getColorStateList(R.color.title_tab_txt_selector4));
                inviteTab.setTextColor(getResources().getColorStateList(R.color.title_tab_txt_selector4));
                otherTab.setTextColor(getResources().getColorStateList(R.color.title_tab_txt_selector4));
                break;
            case 1:
                toolbar.setBackgroundColor(getResources().getColor(R.color.color_primary_night));
                dividerLine.setBackgroundColor(0xFF1D1D1D);
                redPointRes = R.mipmap.red_point_night;
                submitTab.setTextColor(getResources().getColorStateList(R.color.title_tab_txt_selector4_night));
                inviteTab.setTextColor(getResources().getColorStateList(R.color.title_tab_txt_selector4_night));
                otherTab.setTextColor(getResources().getColorStateList(R.color.title_tab_txt_selector4_night));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab maps to its page index. The resulting onPageSelected then updates selection and
        // red points.
        switch (v.getId()) {
            case R.id.tab_theme_submit: {
                viewPager.setCurrentItem(0);
                break;
            }
            case R.id.tab_theme_invite: {
                viewPager.setCurrentItem(1);
                break;
            }
            case R.id.tab_theme_other: {
                viewPager.setCurrentItem(2);
                break;
            }
            default:
                break;
        }
    }

}

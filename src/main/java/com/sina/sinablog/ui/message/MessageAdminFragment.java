/*
 * Shows two MsgThemeFragment pages, built with the arguments 0 and 1, in a ViewPager whose tabs
 * come from a SlidingTabLayout. It also recolors the tabs and the divider for the theme mode.
 * initView installs the pager adapter, then binds the tab strip to the pager and stores tabLayout
 * and tabDivider. applyTheme reads those two fields, so it depends on initView having run first.
 */
package com.sina.sinablog.ui.message;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.vpheaderscroll.widget.SlidingTabLayout;
import com.sina.sinablog.ui.base.BaseFragment;

public class MessageAdminFragment extends BaseFragment {
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    /**
     * Both pages are created once with this fragment, and the adapter returns these same objects,
     * so getCount is 2 and page p is the fragment built with argument p.
     */
    private final Fragment[] fragments = {new MsgThemeFragment(0),
                                          new MsgThemeFragment(1)};
    private View tabDivider;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_msg_admin;
    }

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    protected void applyTheme(int mode) {
        // Mode 1 picks the _night text color list and darker indicator and divider colors; every
        // other mode value gets the default set.
        if (mode == 1) {
            tabLayout.setTabTextColor(getResources().getColorStateList(R.color.title_tab_txt_selecter_night));
            tabLayout.setSelectedIndicatorColors(0xffa34424);
            tabDivider.setBackgroundColor(0xff1d1d1d);
        } else {
            tabLayout.setTabTextColor(getResources().getColorStateList(R.color.title_tab_txt_selecter));
            tabLayout.setSelectedIndicatorColors(0xffff7043);
            tabDivider.setBackgroundColor(0xfff7f7f7);
        }
    }

    @Override
    protected void initView(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.admin_pager);
        // The child fragment manager makes the pages belong to this fragment rather than to its
        // activity.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Only positions 0 and 1 have titles; any other position falls back to the adapter
                // default, though getCount never yields one.
                switch (position) {
                    case 0:
                        return "待处理";
                    case 1:
                        return "已处理";
                    default:
                        return super.getPageTitle(position);
                }
            }

            @Override
            public Fragment getItem(int p) {
                return fragments[p];
            }
        });
        tabLayout = (SlidingTabLayout)rootView.findViewById(R.id.admin_tabs);
        tabLayout.setCustomTabView(R.layout.fragment_home_tab_item,R.id.tab_item_text);
        tabLayout.setTabTextSize(16);
        // Called after the adapter is installed on viewPager, so the adapter is already in place
        // when the strip binds to the pager.
        tabLayout.setViewPager(viewPager);
        tabLayout.setTabBackgroundColor(Color.TRANSPARENT);
        tabLayout.setTabLineColor(Color.TRANSPARENT);
        tabDivider = rootView.findViewById(R.id.tab_divider);
    }
}

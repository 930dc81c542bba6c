/*
 * Serves a fixed array of page fragments in their given order, with built-in titles for the first
 * three positions; the page count is the array length.
 */
package com.sina.sinablog.ui.home.channel;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.sina.sinablog.ui.base.BaseFragment;

/**
 * @Note 首页标签页适配器
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    private BaseFragment[] fragments;

    public HomePagerAdapter(FragmentManager fm, BaseFragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "推荐";
            case 1:
                return "博客书";
            case 2:
                return "连载";
        }
        // Positions past 2 fall back to the base title, which is null.
        return super.getPageTitle(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

}

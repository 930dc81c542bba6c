/*
 * Supplies the four main tab fragments to a ViewPager, creating each one fresh in getItem, and
 * keeps a SparseArray of the fragments that are currently attached so callers can reach a live
 * page without recreating it. instantiateItem adds to that cache and destroyItem removes from it,
 * so getCachedFragment returns null for a page that was destroyed or not yet shown. The
 * constructor's mode is forwarded only to the page at position 1, as an int argument.
 */
package com.sina.sinablog.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sina.sinablog.ui.account.MeFragment;
import com.sina.sinablog.ui.circle.CircleListFragment;
import com.sina.sinablog.ui.find.AttentionFragment;
import com.sina.sinablog.ui.home.channel.HomeChannelFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    static final int PAGE_COUNT = 4;
    static final int POSITION_FIND = 0;
    static final int POSITION_HOME = 1;
    static final int POSITION_DETAIL = 2;
    public static final int POSITION_ACCOUNT = 3;
    /**
     * Holds only the fragments the pager has instantiated and not yet destroyed, keyed by
     * position.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<>(PAGE_COUNT);
    private int mode;

    public MainPagerAdapter(FragmentManager fm, int mode) {
        super(fm);
        this.mode = mode;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass detaches the fragment, so getCachedFragment stops
        // returning it at once.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may hand back an already-created fragment instead of calling getItem, so
        // caching here covers both cases.
        Object object = super.instantiateItem(container, position);
        if (object instanceof Fragment) {
            fragments.put(position, (Fragment) object);
        }
        return object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // A failure while restoring saved pager state is printed and swallowed rather than
        // propagated.
        try {
            super.restoreState(state, loader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case POSITION_FIND:
                return new AttentionFragment();
            case POSITION_HOME:
                // mode is the Discover child page to show first.
                Fragment home = new HomeChannelFragment();
                Bundle args = new Bundle();
                args.putInt("discover_child_index", mode);
                home.setArguments(args);
                return home;
            case POSITION_DETAIL:
                return new CircleListFragment();
            case POSITION_ACCOUNT:
                return new MeFragment();
            default:
                break;
        }
        // Any position outside 0..3 yields null.
        return null;
    }

    public Fragment getCachedFragment(int position) {
        // An out-of-range position returns null without a lookup.
        if (isValidPosition(position)) {
            return fragments.get(position);
        }
        return null;
    }

    public boolean isValidPosition(int position) {
        return position >= 0 && position < getCount();
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}

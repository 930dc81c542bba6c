/*
 * SwipeRefreshLayout starts a refresh pull only when canChildScrollUp returns false. This override
 * answers from the header helper and the current page's list instead of the layout's direct child.
 * The setters wire in both sources. Until they are set, or when the adapter has no list, the
 * answer comes from SwipeRefreshLayout's own check.
 */
package com.sina.sinablog.customview.vpheaderscroll.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sina.sinablog.customview.vpheaderscroll.tools.ViewPagerHeaderHelper;

/**
 * Pull-to-refresh around a collapsing header and its pager. A pull refreshes only while the header
 * is fully expanded and the current page's list is at its top; other touches go through to the
 * TouchCallbackLayout, which moves the header.
 */
public class TouchSwipeRefreshLayout extends SwipeRefreshLayout {

    /** The pager adapter that knows the current page's list. */
    public interface IRefreshFragmentAdapter {
        RecyclerView getRecyclerView();
    }

    private TouchCallbackLayout touchCallbackLayout;
    private ViewPagerHeaderHelper headerHelper;
    private IRefreshFragmentAdapter viewPagerAdapter;
    private boolean showPublic;

    public TouchSwipeRefreshLayout(Context context) {
        super(context);
    }

    public TouchSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the pages show the public articles of another user. */
    public void setShowPublic(boolean showPublic) {
        this.showPublic = showPublic;
    }

    public void setTouchCallbackLayout(TouchCallbackLayout layout) {
        touchCallbackLayout = layout;
    }

    public void setHeaderHelper(ViewPagerHeaderHelper helper) {
        headerHelper = helper;
    }

    public void setViewPagerAdapter(IRefreshFragmentAdapter adapter) {
        viewPagerAdapter = adapter;
    }

    @Override
    public boolean canChildScrollUp() {
        // A collapsed header counts as content that can still scroll up. A pull then never
        // refreshes and is left for the header to expand.
        if (headerHelper != null && !headerHelper.getHeaderExpand()) {
            return true;
        }
        // The adapter may give no list, for example before the page's view exists, and the code
        // then falls through to the default check.
        RecyclerView list = viewPagerAdapter == null ? null : viewPagerAdapter.getRecyclerView();
        if (list != null) {
            // Direction -1 asks whether the list can scroll toward its top. It is false only at
            // the top, which is the one state where a refresh may start.
            return list.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }

}

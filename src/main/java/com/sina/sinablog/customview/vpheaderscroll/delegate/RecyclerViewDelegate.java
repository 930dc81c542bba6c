/*
 * Decides whether a touch may start a pull on a RecyclerView: only when the list cannot scroll
 * further up and the touch's raw screen point lies inside the view's on-screen bounds.
 */
package com.sina.sinablog.customview.vpheaderscroll.delegate;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewDelegate implements ViewDelegate {
    private final int[] mViewLocationResult = new int[2];
    private final Rect mRect = new Rect();

    @Override
    public boolean isReadyForPull(View view, float x, float y) {
        if (!view.canScrollVertically(-1)) {
            return true;
        }
        return false;
    }

    public boolean isViewBeingDragged(MotionEvent event, RecyclerView headerView) {
        if (headerView == null) {
            return false;
        }
        // An empty list counts as dragged at once, with no bounds check.
        if (headerView.getChildCount() == 0) {
            return true;
        }

        headerView.getLocationOnScreen(mViewLocationResult);

        final int left = mViewLocationResult[0];
        final int top = mViewLocationResult[1];
        final int right = left + headerView.getWidth();
        final int bottom = top + headerView.getHeight();

        mRect.set(left, top, right, bottom);

        final int xi = (int) event.getRawX();
        final int yi = (int) event.getRawY();

        // Coordinates are made relative to the view's top-left before isReadyForPull, which
        // ignores them and checks only upward scrollability.
        return mRect.contains(xi, yi)
                && isReadyForPull(headerView, xi - mRect.left, yi - mRect.top);
    }
}

/*
 * Horizontal scroll view nested inside a scrolling parent: it keeps horizontal drags for itself
 * until it hits an edge and then gives the gesture back. The touch-down point is stored in both
 * the intercept and touch handlers, and each move is compared with that point to pick a direction.
 * Mostly vertical moves, and moves pushing past an edge, let the parent intercept.
 */
package com.sina.sinablog.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class NestingHorizontalScrollView extends HorizontalScrollView {

    /**
     * Coordinates of the last ACTION_DOWN; each move is measured from here, not from the previous
     * move.
     */
    private float x;
    private float y;

    public NestingHorizontalScrollView(Context context) {
        super(context);
    }

    public NestingHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            x = ev.getX();
            y = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = ev.getX();
                y = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currX = ev.getX();
                float currY = ev.getY();
                // 判断滑动方向
                if (Math.abs(currY - y) < Math.abs(currX - x)) {
                    // 水平滑动
                    if (currX < x && !canScrollHorizontally(1)) {
                        // 向右滑动，已经滑到最右边
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    } else if (currX > x && !canScrollHorizontally(-1)) {
                        // 向左滑动，已经滑到最左边
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    } else {
                        // Keeps the parent from intercepting while this view can still scroll in
                        // the drag direction.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return super.onTouchEvent(ev);
                    }
                } else {
                    // 垂直滑动
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
        }
        return super.onTouchEvent(ev);
    }
}

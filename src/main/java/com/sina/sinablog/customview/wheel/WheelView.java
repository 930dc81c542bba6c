/*
 * Every change of the adapter, the visible count or the current item rebuilds all child rows from
 * the adapter, centered on currentItem. All touches are taken from the children and handled here.
 * Each move of at least one row height steps the current item by one through setCurrentItem, which
 * rebuilds and then notifies the changing listeners. The scrolling listeners bracket a drag that
 * made at least one step.
 */
package com.sina.sinablog.customview.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.sina.sinablog.customview.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker that shows visibleItems items of its adapter with the current one in the
 * middle. Dragging up or down by an item's height moves the current item by one; each move tells
 * the changing listeners, and a drag tells the scrolling listeners when it starts and ends.
 */
public class WheelView extends LinearLayout {

    private WheelViewAdapter viewAdapter;
    /**
     * Rows shown are 2 * (visibleItems / 2) + 1. For 5 that is 5, and for an even 4 it is also 5.
     */
    private int visibleItems = 5;
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    /**
     * The y at the down or at the last step. Steps are measured from here.
     */
    private float lastY;
    /**
     * True from the first step of a drag until up or cancel, so onScrollingStarted fires at most
     * once per drag.
     */
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        rebuild();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Out-of-range indexes are ignored. */
    public void setCurrentItem(int index) {
        // Ignores a missing adapter, an out-of-range index and the current index, so listeners get
        // onChanged only for a real change.
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        // Rebuilds before notifying, so listeners already see the new rows.
        rebuild();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void rebuild() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int half = visibleItems / 2;
        // Example: currentItem 0 and visibleItems 5 ask for indexes -2 to 2. An adapter that
        // returns null for the negative indexes, as AbstractWheelTextAdapter does, gets empty
        // placeholders there, which keeps item 0 in the middle row.
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            // convertView is always null, so each rebuild gets new views from the adapter.
            View item = viewAdapter.getItem(i, null, this);
            addView(item != null ? item : viewAdapter.getEmptyItem(null, this));
        }
    }

    private int itemHeight() {
        // Measured from the first row. It is 0 only when there are no rows, and the move handler
        // then ignores drags.
        return getChildCount() == 0 ? 0 : Math.max(1, getChildAt(0).getHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always intercepting means child rows never receive touches. Every gesture, including its
        // down, goes to onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                int height = itemHeight();
                float dy = event.getY() - lastY;
                // Example with a row height of 40: lastY 200 and y 155 give dy -45, so the current
                // item steps by +1. One move event makes at most one step, and resetting lastY to
                // 155 drops the extra 5 px.
                if (height > 0 && Math.abs(dy) >= height) {
                    if (!scrolling) {
                        scrolling = true;
                        for (OnWheelScrollListener listener : scrollingListeners) {
                            listener.onScrollingStarted(this);
                        }
                    }
                    // At either end setCurrentItem ignores the step, but the scroll has still been
                    // reported as started.
                    setCurrentItem(currentItem + (dy < 0 ? 1 : -1));
                    lastY = event.getY();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onScrollingFinished is sent only if a step began scrolling, so a tap reports
                // neither event.
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}

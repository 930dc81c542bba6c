/*
 * The host asks this once per touch event. A true answer lets the header take the drag instead of
 * the page's list.
 */
package com.sina.sinablog.customview.vpheaderscroll.tools;

import android.view.MotionEvent;

/**
 * A page under a collapsing header: whether the touch may drag the header, which holds while the
 * page's list is at its top.
 */
public interface ScrollableListener {
    boolean isViewBeingDragged(MotionEvent event);
}

/*
 * The listener sees every event first through both hooks. A true from the intercept hook makes the
 * FrameLayout take the rest of the gesture from its children, which get a cancel, and later events
 * go to onTouchEvent. When the listener is absent or returns false, plain FrameLayout handling
 * applies.
 */
package com.sina.sinablog.customview.vpheaderscroll.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Layout that hands its touch events to a listener, which may take them from the children.
 */
public class TouchCallbackLayout extends FrameLayout {

    public interface TouchEventListener {
        boolean onLayoutInterceptTouchEvent(MotionEvent event);

        boolean onLayoutTouchEvent(MotionEvent event);
    }

    private TouchEventListener touchEventListener;

    public TouchCallbackLayout(Context context) {
        super(context);
    }

    public TouchCallbackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchEventListener(TouchEventListener listener) {
        touchEventListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Checked before the default intercept, so the listener can claim a gesture that a child
        // would otherwise keep.
        if (touchEventListener != null && touchEventListener.onLayoutInterceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true keeps later events of this gesture coming to this layout.
        if (touchEventListener != null && touchEventListener.onLayoutTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }
}

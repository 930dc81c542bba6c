/*
 * A ViewPager whose swiping can be switched off. When off, it neither intercepts nor consumes
 * touches, and setCurrentItem jumps to the page without animation.
 */
package com.sina.sinablog.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.sina.sinablog.utils.AppLog;

public class WPViewPager extends ViewPager {

    /**
     * Defaults to true, so the pager behaves normally until setPagingEnabled(false) is called.
     */
    private boolean mPagingEnabled = true;

    public WPViewPager(Context context) {
        super(context);
    }

    public WPViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mPagingEnabled) {
            try {
                // An IllegalArgumentException from the pager's touch handling is logged and the
                // event is treated as not handled.
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                AppLog.error(AppLog.T.UTILS, e);
                return false;
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPagingEnabled) {
            try {
                return super.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                AppLog.error(AppLog.T.UTILS, e);
                return false;
            }
        }

        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        if (mPagingEnabled) {
            super.setCurrentItem(item);
        } else {
            super.setCurrentItem(item, false);
        }
    }

    public void setPagingEnabled(boolean enabled) {
        this.mPagingEnabled = enabled;
    }
}

/*
 * Looping ViewPager for the home focus images that treats its first and last adapter pages as wrap
 * pages. When a scroll settles on either one, it jumps without animation to the matching real
 * page. Page selections are mapped to real indices for an attached CirclePageIndicator. With
 * autoScroll on, a FocusAutoScrollHandler advances the pages on a timer; a touch pauses it, and
 * lifting or cancelling the touch restarts it. The view also stops an ancestor from taking its
 * touches.
 */
package com.sina.sinablog.ui.home.focus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sina.sinablog.util.Logger;

/**
 * 无限循环主页焦点图
 * ViewPager 循环滑动
 * 支持手动 / 自动滚动
 */
public class FocusPagerView extends ViewPager {

    private boolean autoScroll = false;
    private CirclePageIndicator pagerIndicator;
    private FocusAutoScrollHandler autoScrollHandler;

    public FocusPagerView(Context context) {
        this(context, null);
    }

    public FocusPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    private void init(AttributeSet attrs, int defStyle) {
        addOnPageChangeListener(pageChangeListener);
        autoScrollHandler = new FocusAutoScrollHandler(this);
    }

    public boolean isAutoScroll() {
        return autoScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // The ancestor five levels up is asked not to intercept, so horizontal swipes stay
            // with the pager; a shorter chain hits a null parent, and the resulting exception is
            // caught and logged.
            getParent().getParent().getParent().getParent().getParent()
                    .requestDisallowInterceptTouchEvent(true);
        } catch (Exception e) {
            Logger.error("FocusPagerView", "error in focusPagerView dispatchTouchEvent: can not find parent...");
            e.printStackTrace();
        }
        return super.dispatchTouchEvent(ev);

    }

    public CirclePageIndicator getPagerIndicator() {
        return pagerIndicator;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With three or fewer pages there is only one real page, so the pager never takes over the
        // gesture.
        if (getAdapter() != null && getAdapter().getCount() <= 3) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (autoScroll) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Pausing on down and on every move keeps the timer from turning the page
                    // under the finger.
                    autoScrollHandler.setAutoScrollEnabled(false);
                    autoScrollHandler.cancelScheduled();
                    break;
                case MotionEvent.ACTION_MOVE:
                    autoScrollHandler.setAutoScrollEnabled(false);
                    autoScrollHandler.cancelScheduled();
                    break;
                case MotionEvent.ACTION_CANCEL: // 触摸取消时，重新开始自动滚动
                    autoScrollHandler.setAutoScrollEnabled(true);
                    autoScrollHandler.scheduleNext();
                    break;
                case MotionEvent.ACTION_UP: // 触摸结束时，重新开始自动滚动
                    autoScrollHandler.setAutoScrollEnabled(true);
                    autoScrollHandler.scheduleNext();
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Index 1 is the first real page, because index 0 is the wrap page.
        setCurrentItem(1, false);

        if (autoScroll) {
            autoScrollHandler.cancelScheduled();
            autoScrollHandler.scheduleNext();
        }
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        autoScrollHandler.cancelScheduled();
        if (autoScroll) {
            autoScrollHandler.scheduleNext();
        }
    }

    public void setPagerIndicator(CirclePageIndicator pagerIndicator) {
        // The indicator throws if this pager has no adapter yet, so set the adapter first;
        // requestLayout lets the indicator remeasure for the page count.
        pagerIndicator.setViewPager(this);
        this.pagerIndicator = pagerIndicator;
        this.pagerIndicator.requestLayout();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // do nothing
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (getAdapter() == null) {
                return;
            }
            if (getAdapter().getCount() < 3) {
                return;
            }
            // Example with 5 pages: lastPos is 3, so settling on 0 moves to 3 and settling on 4
            // moves to 1.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                int pos = getCurrentItem();
                int lastPos = getAdapter().getCount() - 2;
                if (pos == 0) {
                    setCurrentItem(lastPos, false);
                } else if (pos == lastPos + 1) {
                    setCurrentItem(1, false);
                }
            }

        }

        @Override
        public void onPageSelected(int position) {
            if (getAdapter() == null) {
                return;
            }
            if (getAdapter().getCount() < 3) {
                return;
            }
            // The adapter index minus 1 is the real index; with 5 pages, position 0 shows real
            // page 2, position 4 shows real page 0 and position 2 shows real page 1.
            int realPos = position - 1;
            int lastPos = getAdapter().getCount() - 2;
            if (position == 0) {
                realPos = lastPos - 1;
            } else if (position == lastPos + 1) {
                realPos = 0;
            }
            if (pagerIndicator != null) {
                pagerIndicator.setCurrent(realPos);
            }
        }
    };

}

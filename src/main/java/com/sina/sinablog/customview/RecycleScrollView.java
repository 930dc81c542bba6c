/*
 * A RecyclerView that, once a ScrollDirectionListener is set, watches vertical drags in
 * onTouchEvent and reports them as up or down moves. It also asks for the toolbar to be hidden
 * once the list has scrolled past the header. After the finger lifts, it polls the scroll offset
 * until the offset stops changing, then reports that scrolling has settled. mIsMoving and
 * mLastMotionY carry drag state between touch events, while mScrollTask and mInitialScrollCheckY
 * carry the settle check. Both touch overrides catch IllegalArgumentException from RecyclerView
 * and return false.
 */
package com.sina.sinablog.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;

public class RecycleScrollView extends RecyclerView {
    private float mLastMotionY;
    private boolean mIsMoving;
    private ScrollDirectionListener mScrollDirectionListener;
    private int toolbarHeight;//工具栏的高度
    private int topInfoHeight;//顶部背景区域的高度
    /**
     * Polling interval in milliseconds. Scrolling counts as settled when two readings this far
     * apart give the same offset.
     */
    private static final int SCROLL_CHECK_DELAY = 100;
    private int mInitialScrollCheckY;

    public RecycleScrollView(Context context) {
        super(context);
    }

    /**
     * Polls the scroll offset every SCROLL_CHECK_DELAY ms and reports completion once two consecutive
     * readings match.
     */
    private final Runnable mScrollTask = new Runnable() {
        public void run() {
            // While a fling keeps moving, the offset changes between polls and the task reposts
            // itself. It stops once it sees an unchanged reading, even if the listener has since
            // become null.
            if(mInitialScrollCheckY == computeVerticalScrollOffset()) {
                if (mScrollDirectionListener != null) {
                    mScrollDirectionListener.onScrollCompleted();
                }
            }
            else {
                mInitialScrollCheckY = computeVerticalScrollOffset();
                postDelayed(mScrollTask, SCROLL_CHECK_DELAY);
            }
        }
    };

    /**
     * Post that ensures that the scroll position is the same as at a previous time.
     */
    private void startScrollCheck() {
        mInitialScrollCheckY = computeVerticalScrollOffset();
        postDelayed(mScrollTask, SCROLL_CHECK_DELAY);
    }

    public boolean canScrollDown() {
        return canScrollVertically(1);
    }

    public boolean canScrollUp(){
        return canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Reached only after the caught exception. Returning false means this view does not take
        // the gesture from its children.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(mScrollDirectionListener != null) {
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE: {
                    // The first MOVE after a reset only records a baseline. Later MOVEs compare
                    // against the previous MOVE, not the drag start, so each event must move more
                    // than 20 pixels on its own to report a direction.
                    if (mIsMoving) {
                        // Scroll events.
                        final float y = event.getY();
                        final int dy = (int) (y - mLastMotionY);
                        if (dy < -20) {
                            //上滑一定距离
                            if (computeVerticalScrollOffset() > topInfoHeight - toolbarHeight) {
                                mScrollDirectionListener.onScrollHideToolBar();
                            }
                            mScrollDirectionListener.onScrollDown();
                        } else if (dy > 20) {//下滑
                            mScrollDirectionListener.onScrollUp();
                        }
                        mLastMotionY = event.getY();
                    } else {
                        mIsMoving = true;
                        mLastMotionY = event.getY();
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    if (mIsMoving) {
                        mIsMoving = false;
                        // Starting a scroll check at the end of a (possible) scroll event will check
                        // whether the scroll position has settled, and if so will notify the listener.
                        startScrollCheck();
                    }
                    break;
                }

                // DOWN, CANCEL and every other action reset the drag, so each new gesture starts
                // with a baseline MOVE.
                default:
                    mIsMoving = false;
            }
        }

        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setScrollDirectionListener(ScrollDirectionListener listener) {
        mScrollDirectionListener = listener;
        // The heights are read only here. Before a listener is set they stay 0, which has no
        // effect because tracking is off while the listener is null.
        topInfoHeight = getResources().getDimensionPixelOffset(R.dimen.article_top_bg_height);
        toolbarHeight = getResources().getDimensionPixelOffset(R.dimen.toolbar_height);
    }

    public RecycleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

/*
 * A layout feeds the same touch stream through both entry points. onLayoutInterceptTouchEvent sees
 * each gesture first and decides, once the finger passes the slop, whether to claim it. After it
 * returns true, the following events arrive at onLayoutTouchEvent, which turns them into onMove
 * calls and ends with onMoveEnded. The two share initialMotionY, lastMotionY, beingDragged and one
 * VelocityTracker. The tracker is obtained lazily on the first tracked event and recycled on up or
 * cancel. headerExpand is never changed here, so the caller must keep it in step with the header
 * through setHeaderExpand.
 */
package com.sina.sinablog.customview.vpheaderscroll.tools;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Decides when a vertical drag moves the collapsing header above a pager instead of the page. A
 * drag takes the header when it starts on the header (above headerHeight), when it pushes an
 * expanded header up, or when it pulls a collapsed header down while the page allows it
 * (isViewBeingDragged, i.e. its list is at the top). Moves then go to the listener as onMove(y, dy)
 * and the release as onMoveEnded(isFling, velocityY).
 */
public class ViewPagerHeaderHelper {

    /**
     * isViewBeingDragged is consulted only for a downward drag on a collapsed header.
     * onMoveStarted fires once per claimed drag, with the y at which the slop was crossed.
     */
    public interface OnViewPagerTouchListener {
        boolean isViewBeingDragged(MotionEvent event);

        void onMoveStarted(float y);

        void onMove(float y, float dy);

        void onMoveEnded(boolean isFling, float velocityY);
    }

    private final OnViewPagerTouchListener listener;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * Starts true, so until told otherwise an upward drag anywhere takes the header.
     */
    private boolean headerExpand = true;
    /**
     * Set only when a move claims the drag, and cleared on each down and on every release.
     * onLayoutTouchEvent forwards moves only while it is true.
     */
    private boolean beingDragged;
    /**
     * The down point, used as the origin for the slop test. lastMotionY is the baseline for each
     * onMove dy.
     */
    private float initialMotionY;
    private float lastMotionY;
    private float initialMotionX;

    /**
     * Slop and fling bounds come from ViewConfiguration, already scaled for the display density.
     */
    public ViewPagerHeaderHelper(Context context, OnViewPagerTouchListener listener) {
        this.listener = listener;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public boolean getHeaderExpand() {
        return headerExpand;
    }

    public void setHeaderExpand(boolean headerExpand) {
        this.headerExpand = headerExpand;
    }

    public float getInitialMotionY() {
        return initialMotionY;
    }

    public float getLastMotionY() {
        return lastMotionY;
    }

    public boolean onLayoutInterceptTouchEvent(MotionEvent event, int headerHeight) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                beingDragged = false;
                initialMotionX = event.getX();
                initialMotionY = lastMotionY = event.getY();
                track(event, true);
                break;
            case MotionEvent.ACTION_MOVE: {
                // Both distances are measured from the down point rather than the previous move,
                // so the slop test sees the total travel. Example with slop 16: down at (100,300),
                // move to (105,280) gives dy -20 and dx 5. The drag is vertical and past the slop,
                // and because it goes up on an expanded header, it is claimed.
                float dy = event.getY() - initialMotionY;
                float dx = event.getX() - initialMotionX;
                track(event, false);
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    // Compares the down y, not the current y, with headerHeight. A drag that
                    // starts over the header is claimed in either direction.
                    boolean onHeader = initialMotionY < headerHeight;
                    boolean up = dy < 0;
                    // isViewBeingDragged sits last in its && chain, so it runs only for a downward
                    // drag while the header is collapsed.
                    if (onHeader || (up && headerExpand)
                            || (!up && !headerExpand && listener.isViewBeingDragged(event))) {
                        beingDragged = true;
                        // Resetting the baseline here makes the first onMove dy count from the
                        // claiming event, not from the down point. The slop distance is therefore
                        // never applied to the header.
                        lastMotionY = event.getY();
                        listener.onMoveStarted(lastMotionY);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
        }
        return beingDragged;
    }

    /**
     * Consumes down, move, up and cancel. Other actions, such as secondary pointers, return false
     * so the layout falls back to its default handling.
     */
    public boolean onLayoutTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionY = lastMotionY = event.getY();
                track(event, true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                track(event, false);
                float y = event.getY();
                if (beingDragged) {
                    // dy is positive when the finger moves down. Example: lastMotionY 280 and y
                    // 270 give onMove(270, -10).
                    listener.onMove(y, y - lastMotionY);
                }
                // The baseline advances even when no drag is claimed, so it keeps following the
                // finger.
                lastMotionY = y;
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float velocityY = 0;
                if (velocityTracker != null) {
                    // Units of 1000 give pixels per second, capped at maxFlingVelocity. Example:
                    // -2500 px/s against a minimum of 150 reports a fling with velocity -2500.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    velocityY = velocityTracker.getYVelocity();
                }
                lastMotionY = event.getY();
                if (beingDragged) {
                    listener.onMoveEnded(Math.abs(velocityY) > minFlingVelocity, velocityY);
                }
                // Runs after onMoveEnded, so the listener still sees beingDragged's effect. It
                // also resets the state for the next gesture.
                release();
                return true;
            }
        }
        return false;
    }

    /**
     * restart is true on a down, which clears samples left from an earlier gesture that ended
     * without a release. Otherwise the event is just appended.
     */
    private void track(MotionEvent event, boolean restart) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (restart) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * The recycled tracker is set to null so that track obtains a fresh one. Using a recycled
     * instance would be invalid.
     */
    private void release() {
        beingDragged = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}

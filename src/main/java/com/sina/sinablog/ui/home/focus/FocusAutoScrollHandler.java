/*
 * Advances a looping ViewPager by one page on a timer, using delayed MSG_SCROLL messages on the
 * thread whose Looper the handler was built on. Each handled message moves the pager and posts the
 * next one, so the cycle runs until cancelScheduled removes pending messages. It also stops if
 * autoScrollEnabled is false when a message arrives, and then stays stopped until scheduleNext is
 * called again. Since scheduleNext does not remove an earlier pending message, callers cancel
 * first to avoid two cycles running at once.
 */
package com.sina.sinablog.ui.home.focus;

import android.os.Handler;
import android.os.Message;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sina.sinablog.BlogApplication;

/**
 * 焦点图自动滚动Handler
 */
public class FocusAutoScrollHandler extends Handler {

    public static final int MILLIS_PER_SECOND = 1000;
    public static final int DEFAULT_INTERVAL_SECONDS = 5;
    public static final int MSG_SCROLL = 1;

    private long intervalMillis;
    private ViewPager viewPager;
    private boolean autoScrollEnabled = true;
    private int intervalSeconds = DEFAULT_INTERVAL_SECONDS;

    public FocusAutoScrollHandler(ViewPager viewPager) {
        this.viewPager = viewPager;
        intervalMillis = DEFAULT_INTERVAL_SECONDS * MILLIS_PER_SECOND;
    }

    public int getIntervalSeconds() {
        return intervalSeconds;
    }

    public boolean isAutoScrollEnabled() {
        return autoScrollEnabled;
    }

    public void setAutoScrollEnabled(boolean autoScrollEnabled) {
        this.autoScrollEnabled = autoScrollEnabled;
    }

    public void setIntervalSeconds(int intervalSeconds) {
        this.intervalSeconds = intervalSeconds;

        // The pending message is dropped so the new interval counts from now.
        this.intervalMillis = this.intervalSeconds * MILLIS_PER_SECOND;
        cancelScheduled();
        scheduleNext();
    }

    public void scheduleNext() {
        if (viewPager == null) {
            return;
        }

        sendEmptyMessageDelayed(MSG_SCROLL, intervalMillis);
    }

    public void cancelScheduled() {
        removeCallbacksAndMessages(null);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_SCROLL) {
            return;
        }

        if (!autoScrollEnabled) {
            return;
        }

        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }

        // Three or fewer pages leaves at most one real page between the two end pages, so there is
        // nothing to scroll to.
        if (adapter.getCount() <= 3) {
            return;
        }

        int pos = viewPager.getCurrentItem() + 1;
        boolean smoothScroll = true;
        int lastPos = adapter.getCount() - 2;

        // From the last real page the next index is an end page, so the pager jumps straight back
        // to index 1 without animation; e.g. with 5 pages, current item 3 gives pos 4 and lands on
        // 1.
        if (pos >= (lastPos + 1)) {
            smoothScroll = false;
            try {
                viewPager.setCurrentItem(1, smoothScroll);
            } catch (Exception ex) {
                ex.printStackTrace();
                BlogApplication.sinaLogger.logError("FocusController setCurrentItem 1 , pos = " + pos + " , error : " + ex.getMessage());
                // A failed move is logged and the adapter is told its data changed, so the pager
                // rebuilds its pages.
                adapter.notifyDataSetChanged();
            }
        } else if (pos <= 0) {
            smoothScroll = false;
            try {
                viewPager.setCurrentItem(adapter.getCount() - 2, smoothScroll);
            } catch (Exception ex) {
                ex.printStackTrace();
                BlogApplication.sinaLogger.logError("FocusController setCurrentItem -2 , getCount = " + adapter.getCount() + " , error : " + ex.getMessage());
                adapter.notifyDataSetChanged();
            }
        } else {
            try {
                viewPager.setCurrentItem(pos, smoothScroll);
            } catch (Exception ex) {
                ex.printStackTrace();
                BlogApplication.sinaLogger.logError("FocusController setCurrentItem pos = " + pos + " , error : " + ex.getMessage());
                adapter.notifyDataSetChanged();
            }
        }

        // 重置
        removeCallbacksAndMessages(null);
        sendEmptyMessageDelayed(MSG_SCROLL, intervalMillis);
    }
}

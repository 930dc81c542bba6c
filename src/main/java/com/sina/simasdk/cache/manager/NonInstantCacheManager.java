/*
 * Uploads the non-instant event table in batches like the instant cache, but only on certain
 * connection types. Each fixed-rate tick calls send(), which first checks the disallow flag, the
 * network and mStatus, then reads SNLogUtils.getNetType(). On "wifi" it uploads a batch at once;
 * on "mobile" it uploads only when the table has grown past RATIO of maxCount; any other value
 * sends nothing. A batch takes getExt rows first, else up to COUNT rows. The upload listener
 * deletes them or passes them to updateExt, then sets mStatus to FINISHED.
 */
package com.sina.simasdk.cache.manager;

import com.sina.simasdk.cache.db.table.NonInstantTable;
import com.sina.simasdk.core.SNLogGlobalPrams;
import com.sina.simasdk.core.SNLogManagerCore;
import com.sina.simasdk.event.SNBaseEvent;
import com.sina.simasdk.sima.SIMAUploadTask;
import com.sina.simasdk.utils.SNLogUtils;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NonInstantCacheManager {

    private static Future sendFuture;
    private static int COUNT = 10;
    private static long SEND_PERIOD_MS = 5000;
    private static final ScheduledExecutorService sendExecutor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("sendNonInstantCache"));
    private static volatile Status mStatus = Status.PENDING;
    private static volatile boolean disallowSend = false;

    private static final Runnable sendTask = new Runnable() {

        @Override
        public void run() {
            send();
        }
    };

    public static void disallowSend(boolean disallow) {
        disallowSend = disallow;
    }

    private static void onMobileDispatch() {

        // Example: with maxCount 1000 and RATIO 0.8 the threshold is 800, so mobile uploads begin
        // at 801 rows and, while uploads succeed, drain up to COUNT rows per tick until the table
        // is back at 800.
        if (NonInstantTable.getInstance().getCount() > (float) SNLogGlobalPrams.getInstance().maxCount * SNLogGlobalPrams.RATIO) {
            onWifiDispatch();
        }
    }

    private static void onWifiDispatch() {

        // Set before reading the table so a concurrent send() sees RUNNING; the empty branch or
        // the upload listener resets it.
        mStatus = Status.RUNNING;
        List<SNBaseEvent> events = NonInstantTable.getInstance().getExt();
        if (events.size() == 0) {
            events = NonInstantTable.getInstance().get(COUNT);
        }

        if (events.size() == 0) {
            mStatus = Status.FINISHED;
            return;
        }

        if (events == null || events.size() <= 0) {
            return;
        }

        final List<SNBaseEvent> finalEvents = events;
        SNLogManagerCore.getInstance().sendtoAll(events, new SIMAUploadTask.OnSIMAUploadListener() {
            @Override
            public void onSIMAUpload(boolean success) {
                if (success) {
                    NonInstantTable.getInstance().delete(finalEvents);
                } else {
                    NonInstantTable.getInstance().updateExt(finalEvents);
                }
                mStatus = Status.FINISHED;
            }
        });
    }

    public static void send() {

        if (disallowSend) return;

        if (!SNLogUtils.isNetworkAvailable()) {
            return;
        }

        if (mStatus == Status.RUNNING) {
            return;
        }

        String type = SNLogUtils.getNetType();

        // Any other type string, including null, leaves the table untouched this tick.
        if ("wifi".equals(type)) {
            onWifiDispatch();
        }else if ("mobile".equals(type)) {
            onMobileDispatch();
        }
    }

    public static void setCount(int count) {
        if (count > 0) {
            COUNT = count;
        }
    }

    public static void setPeriod(int period) {

        if (period > 0) {
            // Converts seconds to milliseconds, e.g. 10 becomes 10000.
            long period_ms = period * 1000;
            if (SEND_PERIOD_MS != period_ms) {
                SEND_PERIOD_MS = period_ms;
                if (sendFuture != null) {
                    // Restarts so the executor picks up the new period; while stopped, the next
                    // start() uses it instead.
                    stop();
                    start();
                }
            }
        }
    }

    public static void start() {

        if (sendFuture != null) return;
        // With an initial delay of 0 the first tick runs right away, then every SEND_PERIOD_MS.
        sendFuture = sendExecutor.scheduleAtFixedRate(sendTask, 0, SEND_PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    public static void stop() {

        if (sendFuture == null) return;
        sendFuture.cancel(true);
        sendFuture = null;
    }
}

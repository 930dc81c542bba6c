/*
 * Periodically drains the instant event table to the upload path. After start(), a single-thread
 * executor calls send() at a fixed rate. send() returns early when sending is disallowed, the
 * network is down or a batch is still in flight. Otherwise it takes rows from getExt, or else up
 * to COUNT new rows, and passes them to SNLogManagerCore.sendtoAll. The upload listener deletes
 * the batch on success or passes it to updateExt on failure, then sets mStatus to FINISHED so the
 * next call can proceed.
 */
package com.sina.simasdk.cache.manager;

import com.sina.simasdk.cache.db.table.InstantTable;
import com.sina.simasdk.core.SNLogManagerCore;
import com.sina.simasdk.event.SNBaseEvent;
import com.sina.simasdk.sima.SIMAUploadTask;
import com.sina.simasdk.utils.SNLogUtils;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class InstantCacheManager {

    private static Future sendFuture;
    private static int COUNT = 10;
    private static long SEND_PERIOD_MS = 5000;
    private static final ScheduledExecutorService sendExecutor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("sendInstantCache"));
    /**
     * Stays RUNNING from batch selection until the upload listener answers, so overlapping ticks
     * or direct send() calls return instead of sending the same rows again.
     */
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

    public static void send() {

        if (disallowSend) return;

        if (!SNLogUtils.isNetworkAvailable()) {
            return;
        }

        if (mStatus == Status.RUNNING) {
            return;
        }
        mStatus = Status.RUNNING;
        // getExt rows are checked first; COUNT new rows are read only when it returns none.
        List<SNBaseEvent> events = InstantTable.getInstance().getExt();
        if (events.size() == 0) {
            events = InstantTable.getInstance().get(COUNT);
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
                    InstantTable.getInstance().delete(finalEvents);
                } else {
                    InstantTable.getInstance().updateExt(finalEvents);
                }
                mStatus = Status.FINISHED;
            }
        });
    }

    public static void setCount(int count) {
        if (count > 0) {
            COUNT = count;
        }
    }

    public static void setPeriod(int period) {

        if (period > 0) {
            // Converts seconds to milliseconds, e.g. 5 becomes 5000; the schedule is rebuilt only
            // while one is running.
            long period_ms = period * 1000;
            if (SEND_PERIOD_MS != period_ms) {
                SEND_PERIOD_MS = period_ms;
                if (sendFuture != null) {
                    stop();
                    start();
                }
            }
        }
    }

    public static void start() {

        if (sendFuture != null) return;
        sendFuture = sendExecutor.scheduleAtFixedRate(sendTask, 0, SEND_PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    public static void stop() {

        if (sendFuture == null) return;
        // cancel(true) may interrupt a send() already in progress on the executor thread.
        sendFuture.cancel(true);
        sendFuture = null;
    }
}

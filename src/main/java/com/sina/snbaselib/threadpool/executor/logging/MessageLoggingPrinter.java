/*
 * Receives the text lines a Looper prints around each message it dispatches and turns them into
 * start and finish records in WatchdogManager, tagged with the thread id given at construction.
 * Lines that match neither prefix are ignored.
 */
package com.sina.snbaselib.threadpool.executor.logging;

import android.text.TextUtils;
import android.util.Printer;

import com.sina.snbaselib.watchdog.WatchdogManager;

/**
 *
 * handler对象log打印类
 *
 */
public class MessageLoggingPrinter implements Printer {

    private final static String DISPATCHING_PREFIX = ">>>>> Dispatching to ";
    private final static String FINISHED_PREFIX = "<<<<< Finished to ";
    private String threadId = "DEFAULT_HANDLERTHREAD_ID";

    /**
     * A null or empty id keeps the default "DEFAULT_HANDLERTHREAD_ID".
     */
    public MessageLoggingPrinter(String threadId) {
        if (!TextUtils.isEmpty(threadId)) {
            this.threadId = threadId;
        }
    }

    @Override
    public void println(String x) {
        long now = System.currentTimeMillis();
        if (x.startsWith(DISPATCHING_PREFIX)) { // Looper 开始分发消息
            int colon = x.indexOf(":");
            if (colon < 0) {
                return;
            }
            // The start key is the text between the prefix and the first colon; for ">>>>>
            // Dispatching to Handler (X) {1a}: 0" it is "Handler (X) {1a}". A dispatch line
            // without a colon records nothing.
            String className = x.substring(0, colon).replaceFirst(">>>>> Dispatching to ", "");
            WatchdogManager.getInstance().recordStart(className, 10001, threadId, now);
        } else if (x.startsWith(FINISHED_PREFIX)) {
            // The finish key is everything after the prefix, with no colon split, so it is cut
            // differently from the start key.
            String className = x.replaceFirst(FINISHED_PREFIX, "");
            WatchdogManager.getInstance().recordFinish(className,  10001, threadId, now);
        }
    }
}

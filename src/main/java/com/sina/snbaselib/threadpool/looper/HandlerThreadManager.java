/*
 * Creates, looks up and stops named HandlerThreads, keeping each in a concurrent map keyed by
 * name. Building a holder starts its thread at once and, unless WatchdogManager is disabled,
 * installs a MessageLoggingPrinter on the thread's Looper so every message dispatch is timed.
 * initDefaultThreads sets up two fixed threads. quitThread stops a thread and drops its entry so
 * the name can be created again.
 */
package com.sina.snbaselib.threadpool.looper;

import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.sina.snbaselib.threadpool.executor.logging.MessageLoggingPrinter;
import com.sina.snbaselib.watchdog.WatchdogManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * HandlerThread管理类
 *
 */
public class HandlerThreadManager {
    private Map<String, HandlerThreadHolder> handlerThreads = new ConcurrentHashMap<>();
    /**
     * Supplies suffixes for threads built with an empty name, giving "SNHANDLERTHREAD_#0", "#1",
     * and so on.
     */
    private AtomicInteger threadCounter = new AtomicInteger(0);

    /**
     * 持有已启动的 HandlerThread 及其消息日志打印器
     *
     */
    public class HandlerThreadHolder {
        MessageLoggingPrinter messageLogger;
        HandlerThread thread;

        public HandlerThreadHolder(String name) {
             startThread(name);
        }

        private void startThread(String name) {
            if (TextUtils.isEmpty(name)) {
                name = "SNHANDLERTHREAD_#" + threadCounter.getAndIncrement();
            }
            thread = new HandlerThread(name);
            // getLooper on a started HandlerThread waits until the looper is prepared, so start
            // must come before the logging setup.
            thread.start();
            // The watchdog state is read once at thread start; enabling or disabling it later does
            // not add or remove the printer.
            if (!WatchdogManager.getInstance().isDisabled()) {
                messageLogger = new MessageLoggingPrinter(name);
                thread.getLooper().setMessageLogging(messageLogger);
            }
        }
    }

    /**
     * Empty names and names already present are ignored, so calling twice with the same name
     * starts only one thread.
     */
    public void createThread(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (handlerThreads.containsKey(name)) {
            return;
        }
        HandlerThreadHolder holder = new HandlerThreadHolder(name);
        handlerThreads.put(name, holder);
    }

    @Nullable
    public HandlerThread getHandlerThread(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // Returns null for empty or unknown names; callers must check before use.
        if (!handlerThreads.containsKey(name)) {
            return null;
        } else {
            return handlerThreads.get(name).thread;
        }
    }

    @Nullable
    public Looper getLooper(String name) {
        HandlerThread thread = getHandlerThread(name);
        if (thread != null) {
            return thread.getLooper();
        } else {
            return null;
        }
    }


    /**
     * Can be called repeatedly; each of the two fixed names is created only if it is missing. The
     * default name matches the fallback thread id in MessageLoggingPrinter.
     */
    public void initDefaultThreads() {
        if (!handlerThreads.containsKey("DEFAULT_HANDLERTHREAD_ID")) {
            HandlerThreadHolder holder = new HandlerThreadHolder("DEFAULT_HANDLERTHREAD_ID");
            handlerThreads.put("DEFAULT_HANDLERTHREAD_ID", holder);
        }
        if (!handlerThreads.containsKey("HIGH_HANDLERTHREAD_ID")) {
            HandlerThreadHolder holder = new HandlerThreadHolder("HIGH_HANDLERTHREAD_ID");
            handlerThreads.put("HIGH_HANDLERTHREAD_ID", holder);
        }
    }

    public void quitThread(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (handlerThreads.containsKey(name)) {
            HandlerThreadHolder holder = handlerThreads.get(name);
            if (holder != null) {
                // On API 18 and above quitSafely lets messages that are already due finish first,
                // while quit on older versions drops everything still queued.
                if (Build.VERSION.SDK_INT
                        >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    holder.thread.quitSafely();
                } else {
                    holder.thread.quit();
                }
                handlerThreads.remove(name);
            }
        }
    }
}

/*
 * Wraps a Runnable in a NamedRunnable once, at construction, and on execute passes that wrapper to
 * the ThreadPoolManager singleton. The singleton routes it to the SNTHREAD_HIGH pool when the high
 * flag is set and to the default pool otherwise. A null Runnable leaves no wrapper, so execute
 * then does nothing.
 */
package com.sina.snbaselib.threadpool;

import android.text.TextUtils;

import com.sina.snbaselib.threadpool.executor.NamedRunnable;
import com.sina.snbaselib.threadpool.executor.ThreadNames;
import com.sina.snbaselib.threadpool.filelog.ThreadPoolFileLogger;

public class RunnableTask {

    private NamedRunnable namedRunnable;

    private RunnableTask() {
    }

    private void createTask(Runnable runnable, String taskName, boolean isHighThread) {
        if (runnable == null) {
            return;
        }

        // An empty or null name is replaced by a caller class name from ThreadPoolFileLogger, so
        // the pool and the watchdog get a readable task name instead of the generic default.
        if (TextUtils.isEmpty(taskName)) {
            taskName = ThreadPoolFileLogger.getCallerClassName(3);
        }

        if (isHighThread) {
            namedRunnable = new NamedRunnable(ThreadNames.HIGH, taskName, runnable);
        } else {
            namedRunnable = new NamedRunnable(ThreadNames.DEFAULT, taskName, runnable);
        }


    }

    public RunnableTask(Runnable runnable) {
        createTask(runnable, null, false);
    }

    public RunnableTask(Runnable runnable, boolean isHighThread) {
        createTask(runnable, null, isHighThread);
    }


    public RunnableTask(Runnable runnable, String taskName) {
        createTask(runnable, taskName, false);
    }

    public RunnableTask(Runnable runnable, String taskName, boolean isHighThread) {
        createTask(runnable, taskName, isHighThread);
    }


    public static void sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }

    public static void sleep(long millis, int nanos)
            throws InterruptedException {
        Thread.sleep(millis, nanos);
    }


    /**
     * Each call submits the same wrapper again, so calling execute twice runs the Runnable twice.
     */
    public void execute() {
        if (namedRunnable != null) {
            ThreadPoolManager.getInstance().executeTask(namedRunnable);
        }
    }
}

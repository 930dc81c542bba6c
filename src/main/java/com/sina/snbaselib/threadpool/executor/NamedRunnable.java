/*
 * Pairs a Runnable with a task name and a group id, and builds a wrapper that reports start and
 * end to the WatchdogManager around each run. TaskExecutor reads getId to choose the pool and then
 * runs the wrapper returned by getRunnable.
 */
package com.sina.snbaselib.threadpool.executor;

import android.text.TextUtils;

import com.sina.snbaselib.watchdog.TaskWatcher;
import com.sina.snbaselib.watchdog.WatchdogManager;

public class NamedRunnable implements TaskWatcher {

    private Runnable runnable;
    /**
     * Kept when the task name is empty; TaskExecutor also assigns this same name to nameless tasks
     * in release builds.
     */
    private String name = "SNThreadPool";
    private String id = ThreadNames.DEFAULT_GROUP;

    /**
     * 包赚任务插入线程池中
     *
     * @param groupName:小组名字
     * @param taskName：任务名字
     * @param runnable：任务Runnable
     */
    public NamedRunnable(String groupName, String taskName, Runnable runnable) {
        if (!TextUtils.isEmpty(groupName)) {
            id = groupName;
        }

        this.runnable = runnable;
        if (!TextUtils.isEmpty(taskName)) {
            name = taskName;
        }
    }

    /**
     * 包赚任务插入线程池中
     *
     * @param taskName：任务名字
     * @param runnable：任务Runnable
     */
    public NamedRunnable(String taskName, Runnable runnable) {
        // This form leaves id at DEFAULT_GROUP, so the task goes to the default pool.
        this.runnable = runnable;
        if (!TextUtils.isEmpty(taskName)) {
            name = taskName;
        }
    }

    @Override
    public void onStart(String groupName, long currentThreadId) {
        WatchdogManager.getInstance().onTaskStart(name, 10002, groupName, currentThreadId);
    }

    @Override
    public void onEnd(String groupName, long currentThreadId) {
        WatchdogManager.getInstance().onTaskEnd(name, 10002, groupName, currentThreadId);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * A new wrapper is built on each call. If the wrapped run throws, onEnd is skipped.
     */
    public Runnable getRunnable() {
        return new Runnable() {
            public void run() {
                onStart(id, System.currentTimeMillis());

                runnable.run();

                onEnd(id, System.currentTimeMillis());
            }
        };
    }

    public void setName(String name) {
        this.name = name;
    }
}

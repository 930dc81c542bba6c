/*
 * Wraps a Callable so that each call reports its start and end to the WatchdogManager under the
 * task's name and group id. The wrapper is built once in the constructor. TaskExecutor.submit
 * picks the pool by getId and submits the wrapper returned by getCallable.
 */
package com.sina.snbaselib.threadpool.executor;

import android.text.TextUtils;

import com.sina.snbaselib.threadpool.filelog.ThreadPoolFileLogger;
import com.sina.snbaselib.watchdog.TaskWatcher;
import com.sina.snbaselib.watchdog.WatchdogManager;

import java.util.concurrent.Callable;

public class CallableTask<T> implements TaskWatcher {

    private String name;
    /**
     * Used when the constructor gets an empty group name; it equals ThreadNames.DEFAULT, so such
     * tasks share the default pool.
     */
    private String id = ThreadNames.DEFAULT_GROUP;
    private Callable<T> callable;


    /**
     * 包赚任务插入线程池中
     *
     * @param groupName:小组名字
     * @param taskName：任务名字
     * @param task：任务Callable
     */
    public CallableTask(String groupName, String taskName, Callable<T> task) {
        if (!TextUtils.isEmpty(groupName)) {
            id = groupName;
        }
        if (TextUtils.isEmpty(taskName)) {
            name = ThreadPoolFileLogger.getCallerClassName();
        } else {
            name = taskName;
        }

        // A null task leaves callable null. If the inner call throws, onEnd is skipped and the
        // exception reaches whoever reads the Future.
        if (task != null) {
            this.callable = new Callable<T>() {
                public T call() throws Exception {
                    onStart(id, System.currentTimeMillis());

                    T t = task.call();

                    onEnd(id, System.currentTimeMillis());

                    return t;
                }
            };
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

    public Callable<T> getCallable() {
        return callable;
    }

    /**
     * A Callable set here replaces the reporting wrapper, so it runs without watchdog start and
     * end reports.
     */
    public void setCallable(Callable<T> callable) {
        this.callable = callable;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Thin subclass of ThreadPoolExecutor whose four constructors pass every argument straight to the
 * matching superclass constructor, so queueing, thread creation and rejection behave exactly as in
 * the standard pool. The only addition is executeTask, which accepts a NamedRunnable and submits
 * it through the normal execute path.
 */
package com.sina.snbaselib.threadpool.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskThreadPoolExecutor extends ThreadPoolExecutor {



    public TaskThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }



    /**
     * Only the Runnable returned by getRunnable is handed to execute, so the pool queues that
     * inner task and not the NamedRunnable object itself; rejection follows whatever handler the
     * chosen constructor set.
     */
    public void executeTask(NamedRunnable namedRunnable) {
        execute(namedRunnable.getRunnable());
    }

    public TaskThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    public TaskThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
    }



    public TaskThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }
}

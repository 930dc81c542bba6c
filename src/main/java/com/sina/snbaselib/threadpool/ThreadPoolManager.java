/*
 * A process-wide facade over three parts built in the constructor: a TaskExecutor holding named
 * thread pools, a ServiceRegistry plus SNIntentService for intent commands, and a
 * HandlerThreadManager for named looper threads. init stores the application context, builds the
 * default and high pools when that context is non-null, and then initialises the default handler
 * threads. Public methods check their arguments and, when a check fails, log and return null or do
 * nothing; otherwise they pass the work to the matching part. Pools are addressed by group name
 * strings, and TaskExecutor creates a missing group with default settings when a task arrives for
 * it.
 */
package com.sina.snbaselib.threadpool;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.sina.snbaselib.threadpool.executor.CallableTask;
import com.sina.snbaselib.threadpool.executor.NamedRunnable;
import com.sina.snbaselib.threadpool.executor.TaskExecutor;
import com.sina.snbaselib.threadpool.executor.TaskThreadPoolExecutor;
import com.sina.snbaselib.threadpool.executor.ThreadNames;
import com.sina.snbaselib.threadpool.executor.ThreadPoolConfig;
import com.sina.snbaselib.threadpool.looper.HandlerThreadManager;
import com.sina.snbaselib.threadpool.log.ThreadPoolLogger;
import com.sina.snbaselib.threadpool.service.CommandHandler;
import com.sina.snbaselib.threadpool.service.SNIntentService;
import com.sina.snbaselib.threadpool.service.ServiceRegistry;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadPoolManager {

    private TaskExecutor taskExecutor;
    private SNIntentService intentService;
    private ServiceRegistry intentRegistry;
    private HandlerThreadManager handlerRegistry;
    /**
     * Application context, set only by init; startIntentService does nothing while it is null.
     */
    private Context context;

    public ThreadPoolManager() {
        this.taskExecutor = new TaskExecutor();
        this.intentService = new SNIntentService();
        this.intentRegistry = new ServiceRegistry();
        this.handlerRegistry = new HandlerThreadManager();
    }

    /**
     * Holder idiom: the JVM builds the instance once, when getInstance first touches this nested
     * class.
     */
    private static class SingletonHolder {
        static ThreadPoolManager instance = new ThreadPoolManager();
    }

    public static ThreadPoolManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 如果不需要继续用此handler并就将其quit掉
     *
     * @param handlerName
     */
    public void removeHandlerThread(String handlerName) {
        if (TextUtils.isEmpty(handlerName)) {
            return;
        }

        // The two shared looper threads behind getDefaultLooper and getHighLooper are protected
        // here; quitLooper has no such check.
        if (handlerName.equals("DEFAULT_HANDLERTHREAD_ID")
                || handlerName.equals("HIGH_HANDLERTHREAD_ID")) {
            return;
        }

        handlerRegistry.quitThread(handlerName);
    }

    /*
     * *************
     * IntentService
     * *************
     */
    public void startIntentService(String name, Intent intent, CommandHandler handler) {
        // Before init sets the context the call is dropped without any log. The handler is
        // registered under name before the service is started with that same name, so
        // getIntentListener(name) finds it from the moment the command is sent.
        if (context != null) {
            intentRegistry.register(name, handler);
            SNIntentService.startIntentCommand(context, intent, name);
        }
    }

    /*
     * *****************
     * ThreadPoolExecutor
     * *****************
     */
    /*
     * CallableTask
     ***************/
    public <T> Future<T> submit(CallableTask<T> task) {
        // Every failed check returns null instead of a Future, so callers must handle null.
        if (null == taskExecutor) {
            ThreadPoolLogger.logInfo("mPool is null!!!");
            return null;
        }

        if (task == null) {
            ThreadPoolLogger.logInfo("callable is null!!!");
            return null;
        }

        if (TextUtils.isEmpty(task.getName())) {
            ThreadPoolLogger.logInfo("callable.getName is empty!!!");
            return null;
        }

        // The task's own group id selects the pool; TaskExecutor builds that group with default
        // settings if it does not exist yet.
        return taskExecutor.submit(task);
    }

    /**
     * Example: submitNamed("img", "decode", c) wraps c as a CallableTask with id "img". On first
     * use this builds a new pool whose threads are named SNTHREAD_img_1, SNTHREAD_img_2 and so on.
     */
    @Nullable
    public <T> Future<T> submitNamed(String groupName, String taskName, Callable<T> task) {
        if (null == taskExecutor) {
            ThreadPoolLogger.logInfo("mPool is null!!!");
            return null;
        }

        if (task == null || TextUtils.isEmpty(taskName) || TextUtils.isEmpty(groupName)) {
            ThreadPoolLogger.logInfo("taskName or ID is empty or callable is null!!!");
            return null;
        }

        return taskExecutor.submit(new CallableTask<T>(groupName, taskName, task));
    }

    /**
     * Goes to the SNTHREAD_DEFAULT pool, which init builds from the config's core size, maximum
     * size and queue capacity.
     */
    @Nullable
    public <T> Future<T> submitDefault(String taskName, Callable<T> task) {
        if (null == taskExecutor) {
            ThreadPoolLogger.logInfo("mPool is null!!!");
            return null;
        }

        if (task == null || TextUtils.isEmpty(taskName)) {
            ThreadPoolLogger.logInfo("callable is null!!!");
            return null;
        }
        return taskExecutor.submit(new CallableTask<T>(ThreadNames.DEFAULT, taskName, task));
    }

    /**
     * After init, this goes to the SNTHREAD_HIGH pool, which has no waiting queue and starts a new
     * thread whenever none is idle, so the task does not wait behind others.
     */
    @Nullable
    public <T> Future<T> submitHigh(String taskName, Callable<T> task) {
        if (null == taskExecutor) {
            ThreadPoolLogger.logInfo("mPool is null!!!");
            return null;
        }

        if (task == null || TextUtils.isEmpty(taskName)) {
            ThreadPoolLogger.logInfo("callable is null!!!");
            return null;
        }
        return taskExecutor.submit(new CallableTask<T>(ThreadNames.HIGH, taskName, task));
    }

    /**
     * Only registers the handler; no service is started.
     */
    public void registerHandler(String task, CommandHandler handler) {
        intentRegistry.register(task, handler);
    }

    /**
     * 清除queue中的所有task
     *
     * @param groupName
     */
    public void clearQueue(String groupName) {
        if (null == taskExecutor) {
            ThreadPoolLogger.logInfo("mPool is null!!!");
            return;
        }

        if (TextUtils.isEmpty(groupName)) {
            ThreadPoolLogger.logInfo("ID is empty");
            return;
        }

        ExecutorService executor = (TaskThreadPoolExecutor) taskExecutor.getGroups().getExecutor(groupName);
        if (executor == null) {
            return;
        }
        ThreadPoolExecutor thrExecutor = (ThreadPoolExecutor) executor;
        BlockingQueue<Runnable> queue = thrExecutor.getQueue();
        if (queue == null || queue.isEmpty()) {
            return;
        }
        // Only tasks still waiting in the queue are removed; tasks already running continue, and
        // the pool stays usable for new work.
        queue.clear();
    }

    /**
     * 移除相应的线程池
     *
     * @param groupName
     */
    public void removeTask(String groupName) {
        // TaskExecutor ignores empty, default and high names, so the two shared pools survive this
        // call.
        if (taskExecutor != null) {
            taskExecutor.removeGroup(groupName);
        }
    }

    /**
     * Runnable added to same default pool
     **************************************/
    public void executeTask(NamedRunnable namedRunnable) {
        if (null == taskExecutor) {
            ThreadPoolLogger.logInfo("mPool is null!!!");
            return;
        }

        // Unlike executeDefault, the group comes from the NamedRunnable itself; for example, a
        // RunnableTask built with the high flag lands in SNTHREAD_HIGH.
        if (namedRunnable == null || TextUtils.isEmpty(namedRunnable.getName())) {
            ThreadPoolLogger.logInfo("runnable is null!!!");
            return;
        }

        taskExecutor.execute(namedRunnable);
    }

    public void executeDefault(String taskName, Runnable runnable) {
        if (null == taskExecutor) {
            ThreadPoolLogger.logInfo("mPool is null!!!");
            return;
        }

        if (TextUtils.isEmpty(taskName) || runnable == null) {
            ThreadPoolLogger.logInfo("ID is empty or runnable is null!!!");
            return;
        }

        taskExecutor.execute(new NamedRunnable(ThreadNames.DEFAULT, taskName, runnable));
    }

    public void executeInGroup(String groupName, String taskName, Runnable runnable) {
        if (null == taskExecutor) {
            ThreadPoolLogger.logInfo("mPool is null!!!");
            return;
        }

        if (TextUtils.isEmpty(groupName) || TextUtils.isEmpty(taskName) || runnable == null) {
            ThreadPoolLogger.logInfo("ID or taskName is empty or runnable is null!!!");
            return;
        }

        // The same on-demand group creation as submitNamed applies, so an unknown groupName gets
        // its own pool.
        taskExecutor.execute(new NamedRunnable(groupName, taskName, runnable));
    }

    /**
     * Runnable added to same high pool
     **********************************/
    public void resubmitHigh(NamedRunnable namedRunnable) {
        if (null == taskExecutor) {
            ThreadPoolLogger.logInfo("mPool is null!!!");
            return;
        }
        if (namedRunnable == null || TextUtils.isEmpty(namedRunnable.getName())) {
            ThreadPoolLogger.logInfo("taskName is empty or runnable is null!!!");
            return;
        }

        // getRunnable already returns a wrapper that reports start and end under the old group id.
        // The new NamedRunnable wraps it once more under SNTHREAD_HIGH, so the watchdog receives
        // both pairs of reports.
        taskExecutor.execute(new NamedRunnable(ThreadNames.HIGH, namedRunnable.getName(), namedRunnable.getRunnable()));
    }

    public void executeHigh(String taskName, Runnable runnable) {
        if (null == taskExecutor) {
            ThreadPoolLogger.logInfo("mPool is null!!!");
            return;
        }
        if (TextUtils.isEmpty(taskName) || runnable == null) {
            ThreadPoolLogger.logInfo("taskName is empty or runnable is null!!!");
            return;
        }

        taskExecutor.execute(new NamedRunnable(ThreadNames.HIGH, taskName, runnable));
    }

    /*
     * **************
     * HandlerThreads
     * **************
     */
    public Handler getDefaultHandler() {
        // Every call returns a new Handler bound to the one shared default thread.
        return new Handler(getDefaultLooper());
    }

    public Handler getHighHandler() {
        return new Handler(getHighLooper());
    }

    /**
     * Reads the registry only and, unlike getLooper, does not ask for the thread to be created.
     */
    public Looper getHighLooper() {
        return handlerRegistry.getLooper("HIGH_HANDLERTHREAD_ID");
    }

    public Looper getDefaultLooper() {
        return handlerRegistry.getLooper("DEFAULT_HANDLERTHREAD_ID");
    }

    /**
     * Returns null only when getLooper does, that is, for an empty name or when the registry
     * yields no looper.
     */
    @Nullable
    public Handler getHandler(String handlerName) {
        Looper looper = getLooper(handlerName);
        if (looper != null) {
            return new Handler(looper);
        }
        return null;
    }

    @Nullable
    public Looper getLooper(String handlerName) {
        if (TextUtils.isEmpty(handlerName)) {
            return null;
        }
        // Creation is requested before the looper is read, so a new name gets its own thread on
        // first use.
        handlerRegistry.createThread(handlerName);

        return handlerRegistry.getLooper(handlerName);
    }

    /**
     * Returns 0 when no thread is registered under the name; unlike getLooper, this never asks for
     * one to be created.
     */
    public int getThreadId(String handlerName) {
        HandlerThread handlerThread = handlerRegistry.getHandlerThread(handlerName);
        if (handlerThread != null) {
            return handlerThread.getThreadId();
        }
        return 0;
    }

    /*
     * *********
     * Utilities
     * *********
     */
    public ExecutorService getExecutor(String groupName) {
        if (TextUtils.isEmpty(groupName)) {
            ThreadPoolLogger.logInfo("ID is empty!!!");
            return null;
        }

        if (null == taskExecutor) {
            ThreadPoolLogger.logInfo("mPool is null!!!");
            return null;
        }
        return taskExecutor.getGroups().getExecutor(groupName);
    }

    public CommandHandler getIntentListener(String taskName) {
        return intentRegistry.find(taskName);
    }

    public int getDefaultThreadId() {
        return getThreadIdByName(ThreadNames.DEFAULT);
    }

    /**
     * Only the two shared names are recognised, and both map to the handler threads rather than to
     * pool threads. Any other name, or a thread that is not registered, gives 0.
     */
    public int getThreadIdByName(String threadName) {
        if (threadName.equals(ThreadNames.DEFAULT)) {
            HandlerThread handlerThread = handlerRegistry.getHandlerThread("DEFAULT_HANDLERTHREAD_ID");
            if (handlerThread != null) {
                return handlerThread.getThreadId();
            }
        } else if (threadName.equals(ThreadNames.HIGH)) {
            HandlerThread handlerThread = handlerRegistry.getHandlerThread("HIGH_HANDLERTHREAD_ID");
            if (handlerThread != null) {
                return handlerThread.getThreadId();
            }
        }
        return 0;
    }

    /**
     * Uses a ThreadPoolConfig built with the Builder's defaults.
     */
    public void init(@Nullable Context context) {
        init(context, new ThreadPoolConfig.Builder().build());
    }

    /**
     * Needed before startIntentService can work and before the default pool uses this config.
     * Tasks that arrive earlier still run, because TaskExecutor creates the missing group with
     * default settings.
     */
    public void init(final Context context, ThreadPoolConfig config) {
        this.context = context.getApplicationContext();

        if (this.context != null) {
            if (null != taskExecutor) {
                taskExecutor.initPools(this.context, config);
            }
        }

        // Called whether or not the pools were built.
        handlerRegistry.initDefaultThreads();
    }

    /**
     * 当想单独控制某个线程池, 全局维护一个线程池可以用此方法
     *
     * @param groupName
     */
    public void createSingleGroup(String groupName) {
        if (null == taskExecutor) {
            ThreadPoolLogger.logInfo("mPool is null!!!");
            return;
        }

        if (TextUtils.isEmpty(groupName)) {
            ThreadPoolLogger.logInfo("ID is empty!!!");
            return;
        }

        // The group runs on a single thread, so its tasks run one at a time in the order they were
        // submitted.
        taskExecutor.createSingleGroup(groupName);
    }

    /**
     * A null config makes TaskExecutor use the Builder's defaults; an existing group with the same
     * name is kept as it is.
     */
    public void createGroup(String groupName) {
        if (null == taskExecutor) {
            ThreadPoolLogger.logInfo("mPool is null!!!");
            return;
        }

        if (TextUtils.isEmpty(groupName)) {
            ThreadPoolLogger.logInfo("ID is empty!!!");
            return;
        }

        taskExecutor.createGroup(groupName, null);
    }

    public void createGroup(String groupName, ThreadPoolConfig config) {
        if (null == taskExecutor) {
            ThreadPoolLogger.logInfo("mPool is null!!!");
            return;
        }

        if (TextUtils.isEmpty(groupName)) {
            ThreadPoolLogger.logInfo("ID is empty!!!");
            return;
        }

        taskExecutor.createGroup(groupName, config);
    }

    /**
     * Passes any name, including the two shared ids, straight to the registry.
     */
    public void quitLooper(String threadName) {
        handlerRegistry.quitThread(threadName);
    }
}

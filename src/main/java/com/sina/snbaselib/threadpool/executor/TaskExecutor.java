/*
 * Keeps a registry of ExecutorServices keyed by group name and sends each NamedRunnable or
 * CallableTask to the executor whose name matches the task's id. When no such executor exists, it
 * first creates a pool with default settings. initPools adds the shared default pool, sized from
 * the config, and the high pool, which has no waiting queue. The instance serves as the rejection
 * handler of every TaskThreadPoolExecutor it builds. When the watchdog is enabled, a handler
 * reports pool counters every five seconds.
 */
package com.sina.snbaselib.threadpool.executor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.util.SnBaseLib;
import com.sina.snbaselib.threadpool.exception.SNThreadPoolException;
import com.sina.snbaselib.watchdog.WatchdogManager;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor implements RejectedExecutionHandler {

    /**
     * Static, so all instances share it. Its no-argument Handler constructor binds it to the
     * looper of the thread on which this class is first initialised, and handleMessage runs there.
     */
    private static final WatchdogHandler SHARED_HANDLER = new WatchdogHandler();
    /**
     * Set by initPools; rejectedExecution reports only once it is non-null.
     */
    private Context context;
    private ThreadPoolRegistry groups;
    /**
     * A single thread named SNTHREAD_WATCHDOG, used only to post the first delayed report message.
     */
    private ExecutorService watchdogExecutor;

    public TaskExecutor() {
        groups = new ThreadPoolRegistry();

        watchdogExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r, "SNTHREAD_WATCHDOG");
            }
        });
    }

    public void shutdownCustomGroups() {
        Map<String, ThreadPoolRegistry.NamedExecutor> maps = getGroups().getExecutors();
        Set<Map.Entry<String, ThreadPoolRegistry.NamedExecutor>> entrys = maps.entrySet();
        for (Map.Entry<String, ThreadPoolRegistry.NamedExecutor> entry : entrys) {
            String groupName = entry.getKey();
            if (TextUtils.isEmpty(groupName)) {
                return;
            }

            if (groupName.equals(ThreadNames.DEFAULT_GROUP) || groupName.equals(ThreadNames.HIGH)) {
                continue;
            }
            ThreadPoolRegistry.NamedExecutor namedExecutor = entry.getValue();
            if (namedExecutor != null) {
                ExecutorService executorService = namedExecutor.executor;
                if (executorService != null) {
                    executorService.shutdown();
                }
            }
        }
    }

    /**
     * The default and high pools cannot be removed. shutdown lets queued tasks finish while
     * refusing new ones, and removing the entry lets a later task with the same name build a fresh
     * pool.
     */
    public void removeGroup(String groupName) {
        if (TextUtils.isEmpty(groupName)
                || groupName.equals(ThreadNames.DEFAULT_GROUP) || groupName.equals(ThreadNames.HIGH)) {
            return;
        }
        ThreadPoolRegistry.NamedExecutor namedExecutor = getGroups().getExecutors().get(groupName);
        if (namedExecutor != null) {
            namedExecutor.executor.shutdown();
        }
        getGroups().getExecutors().remove(groupName);
    }

    public void execute(NamedRunnable namedRunnable) {
        // A task with an empty id is dropped without any log.
        if (TextUtils.isEmpty(namedRunnable.getId())) {
            return;
        }

        // In debug builds an empty name throws SNThreadPoolException; in release builds the task
        // is renamed, so reports still carry a name.
        if (TextUtils.isEmpty(namedRunnable.getName())) {
            if (SnBaseLib.getInstance().isDebug()) {
                throw new SNThreadPoolException("thread name is empty!!!");
            } else {
                namedRunnable.setName("SNThreadPool");
            }
        }

        if (getGroups() == null) {
            return;
        }

        // Example: a task with id "feed" and no such group first builds a pool named feed, whose
        // threads are SNTHREAD_feed_1, SNTHREAD_feed_2 and so on, and then runs there.
        if (!getGroups().hasExecutor(namedRunnable.getId())) {
            createGroup(namedRunnable.getId(), null);
        }

        // The wrapper from getRunnable is queued rather than the raw Runnable, so the watchdog
        // sees the start and end of each run.
        getGroups().getExecutor(namedRunnable.getId()).execute(namedRunnable.getRunnable());
    }


    public final ThreadPoolRegistry getGroups() {
        return groups;
    }


    public void initPools(Context context, ThreadPoolConfig config) {
        if (context == null) {
            return;
        }

        this.context = context.getApplicationContext();

        // Gives the static handler this instance's registry; handleMessage does nothing until this
        // is set.
        SHARED_HANDLER.setGroups(groups);

        // The default pool follows ThreadPoolExecutor's rules: tasks start core threads first,
        // then fill this bounded queue, then add threads up to the maximum, and only after that go
        // to rejectedExecution.
        BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(config.getQueueCapacity());
        ThreadPoolExecutor defaultExecutor = new TaskThreadPoolExecutor(
                config.getCorePoolSize(),
                config.getMaximumPoolSize(),
                config.getKeepAliveSeconds(),
                TimeUnit.SECONDS,
                workQueue,
                new ThreadFactory() {
                    private final AtomicInteger counter = new AtomicInteger(1);

                    public Thread newThread(@NonNull Runnable r) {
                        // Threads are named SNTHREAD_DEFAULT #1, #2 and so on; the AtomicInteger
                        // keeps the numbers distinct when threads are made concurrently.
                        return new Thread(r, ThreadNames.DEFAULT + " #" + counter.getAndIncrement());
                    }
                }, this);

        defaultExecutor.setRejectedExecutionHandler(this);

        groups.addExecutor(defaultExecutor, ThreadNames.DEFAULT);
        if (WatchdogManager.getInstance().isEnabled()) {
            WatchdogManager.getInstance().reportPoolState(10002, ThreadNames.DEFAULT,
                    defaultExecutor.getPoolSize(), defaultExecutor.getActiveCount(),
                    defaultExecutor.getTaskCount(), defaultExecutor.getCompletedTaskCount());
        }

        // The SynchronousQueue holds nothing, and the pool has zero core threads and an
        // effectively unbounded maximum. Each task is therefore handed to an idle thread or to a
        // new one, and threads that stay idle for 60 seconds end.
        BlockingQueue<Runnable> highQueue = new SynchronousQueue<>();
        ThreadPoolExecutor highExecutor = new TaskThreadPoolExecutor(
                0,
                Integer.MAX_VALUE,
                60,
                TimeUnit.SECONDS,
                highQueue,
                new ThreadFactory() {
                    private final AtomicInteger counter = new AtomicInteger(1);

                    public Thread newThread(@NonNull Runnable r) {
                        return new Thread(r, ThreadNames.HIGH + " " + counter);
                    }
                }, this);

        groups.addExecutor(highExecutor, ThreadNames.HIGH);
        if (WatchdogManager.getInstance().isEnabled()) {
            WatchdogManager.getInstance().reportPoolState(10002, ThreadNames.HIGH,
                    highExecutor.getPoolSize(), highExecutor.getActiveCount(),
                    highExecutor.getTaskCount(), highExecutor.getCompletedTaskCount());
        }


        // Periodically report the state of every pool to the watchdog
        if (WatchdogManager.getInstance().isEnabled()) {
            // The first report is posted from the watchdog thread with a 5000 ms delay;
            // handleMessage then reposts itself, which keeps the cycle going.
            watchdogExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    SHARED_HANDLER.sendEmptyMessageDelayed(0, 5 * 1000);
                }
            });
        }
    }


    public void createGroup(final String groupName, ThreadPoolConfig config) {
        if (TextUtils.isEmpty(groupName)) {
            return;
        }

        // An existing group is never replaced, so the config from the first createGroup call for a
        // name stays in force.
        if (groups != null && groups.getExecutors().containsKey(groupName)) {
            return;
        }

        ThreadPoolConfig tempConfig;
        if (config == null) {
            tempConfig = new ThreadPoolConfig.Builder().build();
        } else {
            tempConfig = config;
        }

        // Example: group "img" gives threads named SNTHREAD_img_1, SNTHREAD_img_2 and so on.
        final String prefix = "SNTHREAD_" + groupName + "_";
        // The queue is fixed at 10000 entries whatever the config says. Under the
        // ThreadPoolExecutor rules, threads beyond the core size start only once 10000 tasks are
        // waiting.
        BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(10000);
        ThreadPoolExecutor groupExecutor = new TaskThreadPoolExecutor(
                tempConfig.getCorePoolSize(),
                tempConfig.getMaximumPoolSize(),
                tempConfig.getKeepAliveSeconds(),
                TimeUnit.SECONDS,
                workQueue,
                new ThreadFactory() {
                    private final AtomicInteger counter = new AtomicInteger(1);

                    public Thread newThread(@NonNull Runnable r) {
                        return new Thread(r, prefix + counter.getAndIncrement());
                    }
                }, this
        );

        groupExecutor.setRejectedExecutionHandler(this);

        WatchdogManager.getInstance().reportPoolState(10002, ThreadNames.HIGH,
                groupExecutor.getPoolSize(), groupExecutor.getActiveCount(),
                groupExecutor.getTaskCount(), groupExecutor.getCompletedTaskCount());
        groups.addExecutor(groupExecutor, groupName);
    }

    /**
     * The result is not a TaskThreadPoolExecutor, so this pool uses the JDK's default rejection
     * behaviour, which throws, and handleMessage leaves it out of its periodic reports.
     */
    public void createSingleGroup(final String groupName) {
        ExecutorService groupExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r, "SNTHREAD_" + groupName);
            }
        });

        WatchdogManager.getInstance().reportPoolState(10002, ThreadNames.HIGH,
                1, 1, 1, -1);
        groups.addExecutor(groupExecutor, groupName);
    }

    /**
     * Uses the same routing as execute but returns the Future from the pool. In release builds, a
     * task with an empty id or a missing registry yields null instead of an exception.
     */
    public <T> Future<T> submit(CallableTask<T> task) {
        if (TextUtils.isEmpty(task.getId())) {
            if (SnBaseLib.getInstance().isDebug()) {
                throw new SNThreadPoolException("getID is empty!!!");
            } else {
                return null;
            }
        }
        if (TextUtils.isEmpty(task.getName())) {
            if (SnBaseLib.getInstance().isDebug()) {
                throw new SNThreadPoolException("thread name is empty!!!");
            } else {
                task.setName("SNThreadPool");
            }
        }

        if (getGroups() == null) {
            if (SnBaseLib.getInstance().isDebug()) {
                throw new SNThreadPoolException("getGroup is empty!!!");
            } else {
                return null;
            }
        }

        if (!getGroups().hasExecutor(task.getId())) {
            createGroup(task.getId(), null);
        }

        // The pool receives the reporting wrapper from getCallable.
        return getGroups().getExecutor(task.getId()).submit(task.getCallable());
    }

    /**
     * Only reports counters, and only after initPools has set context. r is neither run nor
     * requeued, so it is dropped, and a Future from submit is cancelled.
     */
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        if (r instanceof Future) {
            ((Future<?>) r).cancel(false);
        }
        if (context != null) {
            int poolSize = executor.getPoolSize();
            int activeCount = executor.getActiveCount();
            long taskCount = executor.getTaskCount();
            long completedTaskCount = executor.getCompletedTaskCount();
            WatchdogManager.getInstance().reportPoolState(10002, "", poolSize, activeCount, taskCount, completedTaskCount);
        }
    }

    /**
     * Runs on the looper the handler was bound to. Each message reports every registered pool and
     * schedules the next message five seconds later.
     */
    private static class WatchdogHandler extends Handler {
        private ThreadPoolRegistry groups;

        WatchdogHandler() {
        }

        void setGroups(ThreadPoolRegistry groups) {
            this.groups = groups;
        }

        @Override
        public void handleMessage(Message msg) {
            // Returning here does not repost, so the cycle stops if the registry was never set.
            if (groups == null) {
                return;
            }

            Map<String, ThreadPoolRegistry.NamedExecutor> executors
                    = groups.getExecutors();


            Set<Map.Entry<String, ThreadPoolRegistry.NamedExecutor>> set = executors.entrySet();

            for (Map.Entry<String, ThreadPoolRegistry.NamedExecutor> entry : set) {
                ExecutorService service = entry.getValue().executor;
                // Only pools built by initPools and createGroup are TaskThreadPoolExecutor
                // instances; single-thread groups are skipped.
                if (service != null && service instanceof TaskThreadPoolExecutor) {
                    TaskThreadPoolExecutor poolExecutor
                            = (TaskThreadPoolExecutor) service;
                    WatchdogManager.getInstance().reportPoolState(10002, ThreadNames.DEFAULT,
                            poolExecutor.getPoolSize(), poolExecutor.getActiveCount(),
                            poolExecutor.getTaskCount(), poolExecutor.getCompletedTaskCount());
                }
            }

            SHARED_HANDLER.sendEmptyMessageDelayed(0, 5 * 1000);
        }
    }
}

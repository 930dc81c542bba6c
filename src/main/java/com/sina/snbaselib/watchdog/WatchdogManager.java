/*
 * One shared instance holds an enabled flag and a map from a key of type, owner and name to a
 * start time. recordStart stores the time. recordFinish removes it and warns when more than
 * SLOW_MS passed, so each finish must repeat its start's three values. Nothing is recorded or
 * logged while disabled. onTaskStart and onTaskEnd stamp the current time and pass the group as
 * owner.
 */
package com.sina.snbaselib.watchdog;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches the thread pools, handler threads and services: notes when each task or message starts
 * and logs those that ran longer than SLOW_MS, and the pool states reported to it. Off until
 * setEnabled(true); the pools attach their reporting only when it is on at their start.
 */
public class WatchdogManager {

    private static final String TAG = "SNWatchdog";
    private static final long SLOW_MS = 3000;

    private static final WatchdogManager instance = new WatchdogManager();

    /**
     * volatile so a change made on one thread is seen by the pool threads without locking.
     */
    private volatile boolean enabled;
    /**
     * Guarded by synchronizing on the map itself, since starts and ends arrive from many threads.
     */
    private final Map<String, Long> running = new HashMap<>();

    public static WatchdogManager getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDisabled() {
        return !enabled;
    }

    public void reportPoolState(int type, String poolName, int poolSize, int activeCount, long taskCount, long completedTaskCount) {
        if (enabled) {
            Log.i(TAG, type + " pool " + poolName + ": size " + poolSize + ", active " + activeCount
                    + ", tasks " + taskCount + ", completed " + completedTaskCount);
        }
    }

    public void onTaskStart(String name, int type, String groupName, long threadId) {
        recordStart(name, type, groupName, System.currentTimeMillis());
    }

    public void onTaskEnd(String name, int type, String groupName, long threadId) {
        recordFinish(name, type, groupName, System.currentTimeMillis());
    }

    public void recordStart(String name, int type, String owner, long now) {
        if (!enabled) {
            return;
        }
        synchronized (running) {
            // The thread id is not part of the key, so a second start with the same type, owner
            // and name overwrites the earlier time.
            running.put(type + "/" + owner + "/" + name, now);
        }
    }

    public void recordFinish(String name, int type, String owner, long now) {
        if (!enabled) {
            return;
        }
        Long start;
        synchronized (running) {
            start = running.remove(type + "/" + owner + "/" + name);
        }
        // A finish with no matching start finds null and logs nothing. A start at 1000 and a
        // finish at 4500 is 3500 ms, over 3000, so it logs.
        if (start != null && now - start > SLOW_MS) {
            Log.w(TAG, type + " " + owner + " " + name + " ran " + (now - start) + " ms");
        }
    }
}

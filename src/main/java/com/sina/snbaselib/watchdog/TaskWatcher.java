/*
 * Implementers get onStart and then onEnd with the group name and the id of the running thread.
 */
package com.sina.snbaselib.watchdog;

/**
 * A task that tells the watchdog when it starts and ends on a pool thread.
 */
public interface TaskWatcher {

    void onStart(String groupName, long currentThreadId);

    void onEnd(String groupName, long currentThreadId);
}

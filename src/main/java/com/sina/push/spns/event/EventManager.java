/*
 * Keeps pending ActiveEvents keyed by task id. removeEvent takes one out and calls handle before
 * release, so handle still sees the packet that release clears.
 */
package com.sina.push.spns.event;

import com.sina.push.spns.service.SinaPushService;

import java.util.HashMap;

/**
 * 消息事件管理器
 *
 */
public class EventManager {
    private SinaPushService service = null;
    private HashMap tasks = null;

    public EventManager(SinaPushService context) {
        service = context;
        tasks = new HashMap();
    }

    public void removeEvent(String taskId) { //清除任务，并执行
        ActiveEvent ae = (ActiveEvent) tasks.remove(taskId);
        if (ae != null) {
            ae.handle();
            ae.release();
        }
        // Runs even when no event matched the id.
        System.gc();
    }
}

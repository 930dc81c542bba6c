/*
 * Internal client event with channel "a" and method "sys". The two-argument constructor defaults
 * the category to "user", while SimaTracker passes "sys" explicitly.
 */
package com.sina.sinablog.statistic.event;

import com.sina.simasdk.event.SIMABaseEvent;

/**
 * 客户端内部事件
 */

public class SysEvent extends SIMABaseEvent<SysEvent> {

    public SysEvent(String eventName, String eventSrc) throws NullPointerException {
        this(eventName, eventSrc, "user");
    }

    public SysEvent(String eventName, String eventSrc, String eventCategory) throws NullPointerException {
        super(eventName, eventCategory);
        setEventSrc(eventSrc);
        setEventChannel("a");
        setEventMethod("sys");
    }

    @Override
    protected SysEvent getModel() {
        return this;
    }
}

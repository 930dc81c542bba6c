/*
 * BlogEvent subclass that adds nothing and passes type and data straight to the base constructor.
 */
package com.sina.sinablog.models.event;

/**
 * 模块更新类
 */

public class ModuleEvent extends BlogEvent {
    public ModuleEvent(EventType eventType, Object data) {
        super(eventType, data);
    }
}

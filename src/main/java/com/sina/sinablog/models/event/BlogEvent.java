/*
 * Base pairing of an EventType with an untyped data object. The subclasses ArticleEvent,
 * ModuleEvent and SplashEvent forward both values through this constructor.
 */
package com.sina.sinablog.models.event;

/**
 * 应用事件类
 */
public class BlogEvent {

    /**
     * 事件类型
     */
    public EventType eventType;

    /**
     * 事件携带的数据
     */
    public Object data;

    public BlogEvent(EventType eventType, Object data) {
        this.eventType = eventType;
        this.data = data;
    }
}

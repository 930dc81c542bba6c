/*
 * Identifies a serial by its author uid and serial id, both stored as given to the constructor.
 */
package com.sina.sinablog.models.event;

/**
 * 刷新连载详情事件
 */
public class SerialDetailRefreshEvent {
    public SerialDetailRefreshEvent(String serialAuthorUId, String serialId) {
        this.serialAuthorUId = serialAuthorUId;
        this.serialId = serialId;
    }

    public String serialAuthorUId;
    public String serialId;
}

/*
 * Carries one key name string, set through the only constructor.
 */
package com.sina.sinablog.models.event;

/**
 * 清除未读消息
 */
public class EmptyUnreadUpdate {
    public EmptyUnreadUpdate(String keyName) {
        this.keyName = keyName;
    }

    public String keyName;//接口对应的字段名
}

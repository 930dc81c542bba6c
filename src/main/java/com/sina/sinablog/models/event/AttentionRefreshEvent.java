/*
 * Carries one int index, passed in through the constructor.
 */
package com.sina.sinablog.models.event;

/**
 * 刷新列表
 */
public class AttentionRefreshEvent {
    public int index;

    public AttentionRefreshEvent(int index) {
        this.index = index;
    }
}

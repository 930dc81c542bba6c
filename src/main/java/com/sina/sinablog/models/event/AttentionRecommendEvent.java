/*
 * Carries one int index, set only by the constructor.
 */
package com.sina.sinablog.models.event;

/**
 * 推荐列表刷新事件
 */
public class AttentionRecommendEvent {
    public int index;

    public AttentionRecommendEvent(int index) {
        this.index = index;
    }
}

/*
 * Carries one string named activity, set by the constructor.
 */
package com.sina.sinablog.models.event;

/**
 * 通知关注连载
 */
public class SerialAttentionEvent {
    public SerialAttentionEvent(String activity) {
        this.activity = activity;
    }

    public String activity;
}

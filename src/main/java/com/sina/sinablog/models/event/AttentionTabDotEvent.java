/*
 * Tells whether the tab at the given int position should show a dot, per showDot.
 */
package com.sina.sinablog.models.event;

/**
 * 是否显示关注tab上的小红点
 */
public class AttentionTabDotEvent {
    public int position;
    public boolean showDot;

    public AttentionTabDotEvent(int position, boolean showDot) {
        this.position = position;
        this.showDot = showDot;
    }
}

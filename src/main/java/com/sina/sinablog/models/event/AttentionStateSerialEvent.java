/*
 * Pairs the login uid with an int attention type; the constructor sets both public fields.
 */
package com.sina.sinablog.models.event;

/**
 * 关注连载状态事件
 */
public class AttentionStateSerialEvent {

    public AttentionStateSerialEvent(String loginUID, int attentionType) {
        this.loginUID = loginUID;
        this.attentionType = attentionType;
    }

    public String loginUID;
    public int attentionType;
}

/*
 * Contract for items with a followable state; STATE_CHANGING marks an in-flight change.
 */
package com.sina.sinablog.models.jsonui.topic;

public interface IAttentionOption {
    public final static int STATE_CHANGING = 110;

    int getAttentionState();

    void retAttentionState();

    void setAttentionState(int state);

    String getAttentionOptionId();
}

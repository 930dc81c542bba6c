/*
 * Builds a theme follow-state record from a string map and an int state. The login uid and theme
 * id come from the map keys "login_uid" and "channel_id". Getters return the raw values, and the
 * two predicates pass the state to AttentionHelper for interpretation.
 */
package com.sina.sinablog.models.event;

import com.sina.sinablog.ui.find.AttentionHelper;

import java.util.Map;

/**
 * 用户关注的主题
 */
public class AttentionStateThemeEvent {
    private String loginBlogId;
    private String attentionThemeId;
    private int attention = 0;//关注状态,0表示未关注

    /**
     * @param att  关注状态值，int 0表示未关注，1表示已关注。
     */
    public AttentionStateThemeEvent(Map<String, String> data, int att) {
        // With a null map both ids stay null while the state is still kept; an absent key also
        // gives null.
        if (data != null) {
            loginBlogId = data.get("login_uid");
            attentionThemeId = data.get("channel_id");
        }
        attention = att;
    }

    public int getAttention() {
        return attention;
    }

    public String getAttentionThemeId() {
        return attentionThemeId;
    }

    public String getLoginBlogId() {
        return loginBlogId;
    }

    /**
     * This uses the same AttentionHelper tests as the blog follow event, so both events read state
     * values identically.
     */
    public boolean isAttention_0() {
        return AttentionHelper.isStateNone(this.attention);
    }

    public boolean isAttention_1() {
        return AttentionHelper.isStateFollowed(this.attention);
    }
}

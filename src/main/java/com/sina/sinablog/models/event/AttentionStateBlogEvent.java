/*
 * Builds a follow-state record from a string map and an int state. The login uid and followed blog
 * uid come from the map keys "login_uid" and "blog_uid". Getters expose the raw values, and the
 * two predicates hand the state to AttentionHelper instead of comparing numbers here.
 */
package com.sina.sinablog.models.event;

import com.sina.sinablog.ui.find.AttentionHelper;

import java.util.Map;

/**
 * 用户关注的状态改变
 */
public class AttentionStateBlogEvent {
    private String loginBlogId;
    private String attentionBlogId;
    private int attention = 0;//关注状态,0表示未关注

    /**
     * @param att  关注状态值，int 0表示未关注，1表示已关注。
     */
    public AttentionStateBlogEvent(Map<String, String> data, int att) {
        // A null map leaves both ids null, but the state is still stored. A missing key likewise
        // yields null from Map.get.
        if (data != null) {
            loginBlogId = data.get("login_uid");
            attentionBlogId = data.get("blog_uid");
        }
        attention = att;
    }


    public int getAttention() {
        return attention;
    }

    public String getAttentionBlogId() {
        return attentionBlogId;
    }

    public String getLoginBlogId() {
        return loginBlogId;
    }

    /**
     * The state test lives in AttentionHelper.isStateNone, so a change to what counts as not
     * followed belongs there.
     */
    public boolean isAttention_0() {
        return AttentionHelper.isStateNone(this.attention);
    }

    public boolean isAttention_1() {
        return AttentionHelper.isStateFollowed(this.attention);
    }

}

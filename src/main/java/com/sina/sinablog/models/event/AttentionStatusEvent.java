/*
 * Event carrying a blog id and an attention value when following a user changes; fields are set by
 * constructor or by setters.
 */
package com.sina.sinablog.models.event;

/**
 * Desc: 关注用户状态改变事件
 */
public class AttentionStatusEvent {
    private String blog_id;
    /**
     * Stays 0 when the empty or one-argument constructor is used.
     */
    private int attention;

    public AttentionStatusEvent() {

    }

    public AttentionStatusEvent(String blog_id) {
        this.blog_id = blog_id;
    }

    public AttentionStatusEvent(String blog_id, int attention) {
        this.blog_id = blog_id;
        this.attention = attention;
    }

    public String getBlog_id() {
        return blog_id;
    }

    public void setBlog_id(String blog_id) {
        this.blog_id = blog_id;
    }

    public int getAttention() {
        return attention;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }
}

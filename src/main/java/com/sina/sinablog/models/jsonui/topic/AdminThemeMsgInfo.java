/*
 * Holds one topic message entry as plain data on top of the inherited topic fields. It adds ids, a
 * status, a user nick, a parent channel id, a picture, a description and three counters. No method
 * here derives or checks a value; each accessor stores or returns its field.
 */
package com.sina.sinablog.models.jsonui.topic;

public class AdminThemeMsgInfo extends ThemeInfoSample{
    private String id;
    /**
     * Raw status text; no method in this class interprets it.
     */
    private String status;
    private String user_nick;
    private String channel_pid;
    private String theme_pic;
    private String description;

    /**
     * The three counters are primitive ints that read 0 until set.
     */
    private int focus_count;
    private int blog_count;
    private int pending_count;

    public String getUser_nick() {
        return this.user_nick;
    }

    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }

    public String getTheme_pic() {
        return this.theme_pic;
    }

    public void setTheme_pic(String theme_pic) {
        this.theme_pic = theme_pic;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getBlog_count() {
        return this.blog_count;
    }

    public void setBlog_count(int blog_count) {
        this.blog_count = blog_count;
    }

    public int getFocus_count() {
        return this.focus_count;
    }

    public void setFocus_count(int focus_count) {
        this.focus_count = focus_count;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getChannel_pid() {
        return this.channel_pid;
    }

    public void setChannel_pid(String channel_pid) {
        this.channel_pid = channel_pid;
    }

    public int getPending_count() {
        return this.pending_count;
    }

    public void setPending_count(int pending_count) {
        this.pending_count = pending_count;
    }
}

/*
 * Holds a member's id, nickname and picture as plain strings with getters and setters; it
 * implements Serializable, so a whole instance can travel through Java serialization, for example
 * as an Android Intent extra.
 */
package com.sina.sinablog.models.jsonui.topic;

import java.io.Serializable;

/**
 * 话题成员
 */
public class UserSimpleInfo implements Serializable {

    private String user_id;
    private String user_nick;
    private String user_pic;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_nick() {
        return user_nick;
    }

    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }
}

/*
 * One private message in a conversation, a plain holder with a getter and a setter for every
 * field.
 */
package com.sina.sinablog.models.jsonui;

/**
 * 一条私信. type "1" 是自己发出的
 */
public class PrivateMessage {

    /**
     * time and type stay strings; nothing here parses them.
     */
    private String time;
    private String from_image;
    private String content;
    private String type;
    private boolean is_black;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFrom_image() {
        return from_image;
    }

    public void setFrom_image(String from_image) {
        this.from_image = from_image;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The getter name puts is before the field name, so is_black maps to isIs_black.
     */
    public boolean isIs_black() {
        return is_black;
    }

    public void setIs_black(boolean is_black) {
        this.is_black = is_black;
    }
}

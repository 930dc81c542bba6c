/*
 * Plain data holder for one category entry, read and written through getters and setters; is_title
 * is reached through getIs_title and setIs_title rather than the usual isX form, and it is false
 * until set.
 */
package com.sina.sinablog.models.jsonui.serial;

/**
 * 连载分类的一项. is_title marks a group's own header row in the flat list.
 */
public class SerialClassification {

    private String id;
    private String name;
    private boolean is_title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getIs_title() {
        return is_title;
    }

    public void setIs_title(boolean is_title) {
        this.is_title = is_title;
    }
}

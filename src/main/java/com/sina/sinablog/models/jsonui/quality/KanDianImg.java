/*
 * One image in a picture set: title and image text with getters and setters, and width and height
 * with setters only.
 */
package com.sina.sinablog.models.jsonui.quality;

/**
 * 看点图集里的一张图. w and h are the sizes as sent, in text.
 */
public class KanDianImg {

    private String title;
    private String img;
    /**
     * Kept as text, so no number check happens on w or h.
     */
    private String w;
    private String h;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setW(String w) {
        this.w = w;
    }

    public void setH(String h) {
        this.h = h;
    }
}

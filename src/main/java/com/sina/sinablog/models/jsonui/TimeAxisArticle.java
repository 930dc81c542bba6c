/*
 * Holds an article's id, publish date and title as strings, each read and written unchanged
 * through its getter and setter. The date is not parsed here, so its format is whatever was
 * stored.
 */
package com.sina.sinablog.models.jsonui;

public class TimeAxisArticle {
    private String blog_id;
    private String blog_pubdate;
    private String blog_title;

    public String getBlog_id() {
        return blog_id;
    }

    public String getBlog_pubdate() {
        return blog_pubdate;
    }

    public String getBlog_title() {
        return blog_title;
    }

    public void setBlog_id(String blog_id) {
        this.blog_id = blog_id;
    }

    public void setBlog_pubdate(String blog_pubdate) {
        this.blog_pubdate = blog_pubdate;
    }

    public void setBlog_title(String blog_title) {
        this.blog_title = blog_title;
    }
}

/*
 * Immutable read-history entry: id, title and time are fixed by the constructor and only read
 * afterwards.
 */
package com.sina.sinablog.models.jsonui;

/**
 * 一条阅读历史
 */
public class ArticleRead {

    private final String id;
    private final String title;
    private final long time;

    /**
     * No argument is checked, so a null id or title is kept as given.
     */
    public ArticleRead(String id, String title, long time) {
        this.id = id;
        this.title = title;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getTime() {
        return time;
    }
}

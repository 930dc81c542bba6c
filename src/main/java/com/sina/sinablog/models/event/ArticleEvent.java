/*
 * Extends BlogEvent's type-and-data pair with an optional article id string.
 */
package com.sina.sinablog.models.event;

public class ArticleEvent extends BlogEvent {

    public String articleId;

    public ArticleEvent(EventType eventType, Object data, String articleId) {
        super(eventType, data);
        this.articleId = articleId;
    }

    /**
     * Leaves articleId null; only the three-argument constructor sets it.
     */
    public ArticleEvent(EventType eventType, Object data) {
        super(eventType, data);
    }
}

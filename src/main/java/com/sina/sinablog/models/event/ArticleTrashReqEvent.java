/*
 * Couples an ArticleSample with a request kind from the nested enum, either recover or delete,
 * both set by the constructor.
 */
package com.sina.sinablog.models.event;

import com.sina.sinablog.models.jsonui.ArticleSample;

public class ArticleTrashReqEvent {
    public ArticleTrashReqEventType eventType;
    public ArticleSample article;

    public ArticleTrashReqEvent(ArticleTrashReqEventType eventType, ArticleSample article) {
        this.eventType = eventType;
        this.article = article;
    }

    /**
     * The two constants name the only request kinds this event can carry.
     */
    public enum ArticleTrashReqEventType {
        ArticleTrashReqEventType_Recover,
        ArticleTrashReqEventType_Delete
    }
}

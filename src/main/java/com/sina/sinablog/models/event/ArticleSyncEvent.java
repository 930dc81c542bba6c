/*
 * Pairs an old and a new int article id; with no constructor, both start at 0 until assigned.
 */
package com.sina.sinablog.models.event;

public class ArticleSyncEvent {

    public int oldArticleId;
    public int newArticleId;
}

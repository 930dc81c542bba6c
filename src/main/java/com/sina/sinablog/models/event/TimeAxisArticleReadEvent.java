/*
 * Copies the blog id, title and publish date from a TimeAxisArticle into public string fields when
 * it is constructed.
 */
package com.sina.sinablog.models.event;

import com.sina.sinablog.models.jsonui.TimeAxisArticle;

/**
 * 时间轴文章阅读事件
 */
public class TimeAxisArticleReadEvent {
    public TimeAxisArticleReadEvent(TimeAxisArticle timeAxisArticle) {
        // A null argument throws NullPointerException at this first getter call.
        blog_id = timeAxisArticle.getBlog_id();
        blog_title = timeAxisArticle.getBlog_title();
        blog_pubdate = timeAxisArticle.getBlog_pubdate();
    }

    public String blog_id;
    public String blog_title;
    public String blog_pubdate;
}

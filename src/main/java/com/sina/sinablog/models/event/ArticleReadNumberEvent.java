/*
 * Public fields only, with no constructor: callers assign the article id, and the three counts
 * start at zero.
 */
package com.sina.sinablog.models.event;

public class ArticleReadNumberEvent {
    public String articleId;
    public int read_num;
    public int comment_count;
    public int like_num;
}

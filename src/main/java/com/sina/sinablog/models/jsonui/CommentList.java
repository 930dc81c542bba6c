/*
 * Page of comments for an article, with counts and start and end marks bounding the page.
 */
package com.sina.sinablog.models.jsonui;

import java.util.List;

public class CommentList {

    public int comment_count;

    public int startMark;
    public int endMark;
    /**
     * 该文章的总评论数
     */
    public int comment_total_count;
    /**
     * 评论列表
     */
    public List<Comment> comment_list;
}

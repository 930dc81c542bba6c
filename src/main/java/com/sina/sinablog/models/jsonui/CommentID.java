package com.sina.sinablog.models.jsonui;

import java.io.Serializable;

/**
 * 新增评论送回的id
 *
 */
public class CommentID implements Serializable {
    /**
     * 评论ID
     */
    public String comment_id;
}

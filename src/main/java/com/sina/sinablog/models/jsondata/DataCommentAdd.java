/*
 * Response model for adding a comment; obtainUIModel returns the object itself, with the new id in
 * data.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.CommentID;

/**
 * 新增评论返回数据
 *
 */
public class DataCommentAdd extends BaseJsonData<DataCommentAdd> {
    @Override
    public DataCommentAdd obtainUIModel() {
        return this;
    }

    public CommentID data;
}

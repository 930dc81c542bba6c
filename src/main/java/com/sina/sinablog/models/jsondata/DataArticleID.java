/*
 * Wraps a response carrying an ArticleID as data; the instance is its own UI model.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.ArticleID;

public class DataArticleID extends BaseJsonData<DataArticleID> {
    public ArticleID data;

    @Override
    public DataArticleID obtainUIModel() {
        return this;
    }
}

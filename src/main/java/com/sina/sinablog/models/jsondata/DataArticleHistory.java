/*
 * Wraps a response whose data is a list of ArticleRead records; obtainUIModel returns this same
 * instance.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.ArticleRead;

import java.util.List;

public class DataArticleHistory extends BaseJsonData<DataArticleHistory> {
    public List<ArticleRead> data;

    @Override
    public DataArticleHistory obtainUIModel() {
        return this;
    }
}

/*
 * Wraps a response whose data is a Blog; obtainUIModel returns this instance unchanged.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.Blog;

public class DataArticleList extends BaseJsonData<DataArticleList> {

    public Blog data;

    @Override
    public DataArticleList obtainUIModel() {

        return this;
    }
}

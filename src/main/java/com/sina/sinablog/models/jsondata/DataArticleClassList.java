/*
 * Wraps a response whose data is a Blog and returns itself as the UI model.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.Blog;

public class DataArticleClassList extends BaseJsonData<DataArticleClassList> {

    public Blog data;

    @Override
    public DataArticleClassList obtainUIModel() {

        return this;
    }
}

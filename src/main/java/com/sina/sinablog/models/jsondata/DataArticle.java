/*
 * Reply carrying one article in data; obtainUIModel returns the reply itself, never null.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.Article;

/**
 * 博文详情
 */
public class DataArticle extends BaseJsonData<DataArticle> {

    public Article data;

    @Override
    public DataArticle obtainUIModel() {
        return this;
    }
}

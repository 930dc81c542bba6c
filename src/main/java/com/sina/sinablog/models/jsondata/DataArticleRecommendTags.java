/*
 * Wraps a response whose data is an ArticleRecommendTags object; obtainUIModel returns the same
 * instance unchanged.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.ArticleRecommendTags;

public class DataArticleRecommendTags extends BaseJsonData<DataArticleRecommendTags> {
    public ArticleRecommendTags data;

    @Override
    public DataArticleRecommendTags obtainUIModel() {
        return this;
    }
}

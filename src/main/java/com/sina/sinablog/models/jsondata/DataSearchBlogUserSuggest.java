/*
 * Response model for search suggestions; obtainUIModel returns itself and the suggestion strings
 * are reached through getData.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.SearchSuggestData;

/**
 * Title: 请求搜索建议返回的Model类
 */
public class DataSearchBlogUserSuggest extends BaseJsonData<DataSearchBlogUserSuggest> {
    /**
     * Package-private, so outside code goes through the accessors.
     */
    SearchSuggestData data;

    @Override
    public DataSearchBlogUserSuggest obtainUIModel() {
        return this;
    }

    public SearchSuggestData getData() {
        return data;
    }

    public void setData(SearchSuggestData data) {
        this.data = data;
    }
}

/*
 * Search reply whose data holds a SearchData read through getData; obtainUIModel returns the reply
 * itself, so data may still be null.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.SearchData;

/**
 * 搜索博主的结果
 */
public class DataSearchBlogUser extends BaseJsonData<DataSearchBlogUser> {

    private SearchData data;

    public SearchData getData() {
        return data;
    }

    @Override
    public DataSearchBlogUser obtainUIModel() {
        return this;
    }
}

/*
 * Wraps a single ThemeBlogOption as its data, with no list or marks. obtainUIModel returns this
 * instance.
 */
package com.sina.sinablog.models.jsondata.topic;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.topic.ThemeBlogOption;

public class DataThemeAdd extends BaseJsonData<DataThemeAdd> {

    /**
     * Null until setData is called.
     */
    private ThemeBlogOption data;

    public ThemeBlogOption getData() {
        return this.data;
    }

    public void setData(ThemeBlogOption data) {
        this.data = data;
    }

    public DataThemeAdd obtainUIModel() {
        return this;
    }
}

/*
 * Wraps a single ThemeHeaderInfo as its data. obtainUIModel returns this instance.
 */
package com.sina.sinablog.models.jsondata.topic;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.topic.ThemeHeaderInfo;

public class DataThemeInfo extends BaseJsonData<DataThemeInfo> {

    /**
     * Null until setData runs; no list or marks come with it.
     */
    private ThemeHeaderInfo data;

    public ThemeHeaderInfo getData() {
        return this.data;
    }

    public void setData(ThemeHeaderInfo data) {
        this.data = data;
    }

    public DataThemeInfo obtainUIModel() {
        return this;
    }
}

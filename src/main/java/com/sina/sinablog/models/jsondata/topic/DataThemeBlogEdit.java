/*
 * Wraps a single ThemeBlogOption, the same payload type that DataThemeAdd and DataThemeBlogAdd
 * use. obtainUIModel returns this instance.
 */
package com.sina.sinablog.models.jsondata.topic;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.topic.ThemeBlogOption;

public class DataThemeBlogEdit extends BaseJsonData<DataThemeBlogEdit> {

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

    public DataThemeBlogEdit obtainUIModel() {
        return this;
    }
}

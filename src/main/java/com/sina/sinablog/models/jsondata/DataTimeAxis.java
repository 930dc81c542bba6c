/*
 * Reply whose data is a list of year strings, read only through getData; obtainUIModel returns the
 * reply itself.
 */
package com.sina.sinablog.models.jsondata;

import java.util.List;

/**
 * 有博文的年份
 */
public class DataTimeAxis extends BaseJsonData<DataTimeAxis> {

    private List<String> data;

    public List<String> getData() {
        return data;
    }

    @Override
    public DataTimeAxis obtainUIModel() {
        return this;
    }
}

/*
 * Adds no fields of its own; obtainUIModel returns the instance with only its inherited response
 * data.
 */
package com.sina.sinablog.models.jsondata;

/**
 * 构造私信历史后面Json数据对象
 */
public class DataCommonFlutter extends BaseJsonData<DataCommonFlutter> {
    @Override
    public DataCommonFlutter obtainUIModel() {
        return this;
    }
}

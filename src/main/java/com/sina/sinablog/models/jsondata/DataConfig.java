/*
 * Wraps a response whose data is an UpdateConfig; obtainUIModel returns this object unchanged.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.UpdateConfig;

/**
 * 检查新版本Json数据模型
 *
 */
public class DataConfig extends BaseJsonData<DataConfig> {

    public UpdateConfig data;

    @Override
    public DataConfig obtainUIModel() {

        return this;
    }
}

/*
 * A response type with no data payload of its own; obtainUIModel returns this.
 */
package com.sina.sinablog.models.jsondata.serial;

import com.sina.sinablog.models.jsondata.BaseJsonData;

public class DataSerialFollow extends BaseJsonData<DataSerialFollow> {
    @Override
    public DataSerialFollow obtainUIModel() {
        return this;
    }
}

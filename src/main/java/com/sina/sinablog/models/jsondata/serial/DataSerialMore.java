/*
 * Wraps a response whose data payload is a SerialMore; obtainUIModel returns the object itself.
 */
package com.sina.sinablog.models.jsondata.serial;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.serial.SerialMore;

public class DataSerialMore extends BaseJsonData<DataSerialMore> {
    public SerialMore data;

    @Override
    public DataSerialMore obtainUIModel() {
        return this;
    }
}

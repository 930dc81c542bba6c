/*
 * Wraps a response whose data payload is a SerialNewest; obtainUIModel returns the object itself.
 */
package com.sina.sinablog.models.jsondata.serial;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.serial.SerialNewest;

public class DataSerialNewest extends BaseJsonData<DataSerialNewest> {
    public SerialNewest data;

    @Override
    public DataSerialNewest obtainUIModel() {
        return this;
    }
}

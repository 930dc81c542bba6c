/*
 * Wraps a response whose data payload is a SerialHome; obtainUIModel returns the object itself.
 */
package com.sina.sinablog.models.jsondata.serial;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.serial.SerialHome;

public class DataSerialHome extends BaseJsonData<DataSerialHome> {
    public SerialHome data;

    @Override
    public DataSerialHome obtainUIModel() {
        return this;
    }
}

/*
 * Wraps a response whose data payload is a SerialIndex; obtainUIModel returns the object itself.
 */
package com.sina.sinablog.models.jsondata.serial;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.serial.SerialIndex;

public class DataSerialIndex extends BaseJsonData<DataSerialIndex> {
    public SerialIndex data;

    @Override
    public DataSerialIndex obtainUIModel() {
        return this;
    }
}

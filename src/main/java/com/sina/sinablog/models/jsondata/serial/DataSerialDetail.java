/*
 * Wraps a response whose data payload is a SerialDetail; obtainUIModel returns the object itself.
 */
package com.sina.sinablog.models.jsondata.serial;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.serial.SerialDetail;

public class DataSerialDetail extends BaseJsonData<DataSerialDetail> {
    public SerialDetail data;

    @Override
    public DataSerialDetail obtainUIModel() {
        return this;
    }
}

/*
 * Wraps a response whose data payload is a SerialClassifiedBlog; obtainUIModel returns the object
 * itself, so no separate UI model is built.
 */
package com.sina.sinablog.models.jsondata.serial;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.serial.SerialClassifiedBlog;

public class DataSerialClassifiedBlog extends BaseJsonData<DataSerialClassifiedBlog> {
    public SerialClassifiedBlog data;

    @Override
    public DataSerialClassifiedBlog obtainUIModel() {
        return this;
    }
}

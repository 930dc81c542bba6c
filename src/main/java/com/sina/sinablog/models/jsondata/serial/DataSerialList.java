/*
 * Wraps a response whose data object holds a UserSerial list. Unlike the private holders in
 * similar types, the nested SerialList is public, so callers read data.serial_list directly.
 */
package com.sina.sinablog.models.jsondata.serial;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.serial.UserSerial;

import java.util.List;

public class DataSerialList extends BaseJsonData<DataSerialList> {

     public class SerialList{
        public List<UserSerial> serial_list;
    }
    public SerialList data;

    @Override
    public DataSerialList obtainUIModel() {
        return this;
    }
}

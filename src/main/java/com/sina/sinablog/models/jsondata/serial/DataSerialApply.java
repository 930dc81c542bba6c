/*
 * Wraps a response whose data object carries one integer count, serial_update_surplus_count, in a
 * private nested holder; obtainUIModel returns this.
 */
package com.sina.sinablog.models.jsondata.serial;

import com.sina.sinablog.models.jsondata.BaseJsonData;

public class DataSerialApply extends BaseJsonData<DataSerialApply> {
    private class SerialApplayData{
        public int serial_update_surplus_count;//剩余可补数量
    }
    public SerialApplayData data;

    @Override
    public DataSerialApply obtainUIModel() {
        return this;
    }
}

/*
 * Wraps a response whose data object holds a SerialAttention list and two long marks. The nested
 * holder is private, so callers reach it only through the accessors here. Each accessor tolerates
 * a missing data object by returning 0 or null instead of failing.
 */
package com.sina.sinablog.models.jsondata.serial;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.serial.SerialAttention;

import java.util.List;

public class DataSerialAttentionList extends BaseJsonData<DataSerialAttentionList> {
    private class JsonAttentionList{
        /**
         * Gson fills these private fields directly, so the setters are not needed for parsing.
         */
        private long startMark;
        private long endMark;
        public List<SerialAttention> serial_list;
        public long getEndMark() {
            return endMark;
        }

        public long getStartMark() {
            return startMark;
        }

        public void setEndMark(long endMark) {
            this.endMark = endMark;
        }

        public void setStartMark(long startMark) {
            this.startMark = startMark;
        }

    }
    private JsonAttentionList data;
    public long getStartMark() {
        // Both marks read 0 when the response had no data object.
        if(data != null)
            return data.getStartMark();
        return 0;
    }

    public long getEndMark() {
        if(data != null)
            return data.getEndMark();
        return 0;
    }

    public void setData(List<SerialAttention> list){
        // The holder is created on first use, so a list can be set on an instance built without
        // JSON; the marks then stay 0.
        if(data == null)
            data = new JsonAttentionList();
        data.serial_list = list;
    }

    public List<SerialAttention> getData(){
        // Returns null, not an empty list, when data is absent, so callers must check for null.
        if(data != null)
            return data.serial_list;
        return null;
    }

    @Override
    public DataSerialAttentionList obtainUIModel(){
        return this;
    }
}

/*
 * Wraps a response whose data object holds a SerialHot list behind a private holder, reached only
 * through setData and getData.
 */
package com.sina.sinablog.models.jsondata.serial;

import com.google.gson.annotations.SerializedName;
import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.serial.SerialHot;

import java.util.List;

public class DataSerialHotList extends BaseJsonData<DataSerialHotList> {
    private class JsonHotList{
        /**
         * Gson fills this field from either a "list" key or a "serial_list" key in the data
         * object, and it writes the field back under "list".
         */
        @SerializedName(value = "list",alternate = {"serial_list"})
        public List<SerialHot> list;
    }

    private JsonHotList data;

    public void setData(List<SerialHot> list){
        // The holder is created on first use, so a list can be set on an instance built without
        // JSON.
        if(data == null)
            data = new JsonHotList();
        data.list = list;
    }

    public List<SerialHot> getData(){
        // Returns null, not an empty list, when no data object was parsed.
        if(data != null)
            return data.list;
        return null;
    }

    @Override
    public DataSerialHotList obtainUIModel() {
        return this;
    }
}

/*
 * Wraps a response whose data object holds all_class_label, a list of SerialClassificationList,
 * behind a private holder; setData and getData are the only way in or out.
 */
package com.sina.sinablog.models.jsondata.serial;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.serial.SerialClassificationList;

import java.util.List;

public class DataSerialClassification extends BaseJsonData<DataSerialClassification> {
    private class JsonClassificationData{
        public List<SerialClassificationList> all_class_label;
    }
    private JsonClassificationData data;

    public void setData(List<SerialClassificationList> list){
        // The holder is created lazily, so setting a list on an empty instance works.
        if(data == null)
            data = new JsonClassificationData();
        data.all_class_label = list;
    }

    public List<SerialClassificationList> getData(){
        // Returns null, not an empty list, when no data object was parsed.
        if(data != null)
            return data.all_class_label;
        return null;
    }

    @Override
    public DataSerialClassification obtainUIModel() {
        return this;
    }
}

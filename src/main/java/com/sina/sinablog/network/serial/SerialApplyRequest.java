/*
 * Submits a request to create a serial collection. applySerial sends the class id, picture, title,
 * description and tag id with the common parameters and passes the callback to executeRefresh,
 * where the other requests in this package use enqueueRefresh. The reply is typed as
 * DataSerialApply.
 */
package com.sina.sinablog.network.serial;

import com.sina.sinablog.config.BlogConfig;

import android.text.TextUtils;

import com.sina.sinablog.models.jsondata.serial.DataSerialApply;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

public class SerialApplyRequest extends ApiService {

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "serial/my_serial_apply.php";
    }

    public void applySerial(SerialApplyCallback callback, int classId, String serialPic, String serialTitle, String serialDescription, String tagId) {
        HashMap<String, String> hashMap = createCommonParams();
        hashMap.put("class_id", String.valueOf(classId));
        hashMap.put("serial_pic", serialPic);
        hashMap.put("serial_title", serialTitle);
        hashMap.put("serial_description", serialDescription);
        // TextUtils.isEmpty is true for both null and "", so either one is replaced by the fixed
        // tag id "49". Any other value, even whitespace such as " ", is sent as given.
        hashMap.put("tag_id", TextUtils.isEmpty(tagId) ? "49" : tagId);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        callback.setParams(hashMap);
        // This goes through executeRefresh, not the enqueueRefresh used by the other requests
        // here, so a change to either inherited method affects this call in its own way.
        executeRefresh(callback);
    }

    public static abstract class SerialApplyCallback extends RequestCallback<DataSerialApply> {
        public SerialApplyCallback(Object o) {
            super(o);
        }

        @Override
        public Class<DataSerialApply> getClassForJsonData() {
            return DataSerialApply.class;
        }
    }
}

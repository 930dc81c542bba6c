/*
 * Fetches the serial classification list. requestSerialClass sends only the common parameters,
 * sets them on the callback with the endpoint URL and the current time, and queues it with
 * enqueueRefresh. The reply is typed as DataSerialClassification.
 */
package com.sina.sinablog.network.serial;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.serial.DataSerialClassification;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

public class SerialClassRequest extends ApiService {
    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "serial/get_serial_class.php";
    }

    public void requestSerialClass(SerialClassCallback callback) {
        // No extra parameters are added, so every call sends the same parameter set that
        // createCommonParams returns.
        HashMap<String, String> hashMap = createCommonParams();
        callback.setParams(hashMap);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }


    public static abstract class SerialClassCallback extends RequestCallback<DataSerialClassification> {
        public SerialClassCallback(Object o) {
            super(o);
        }

        @Override
        public Class<DataSerialClassification> getClassForJsonData() {
            return DataSerialClassification.class;
        }
    }
}

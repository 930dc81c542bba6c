/*
 * Fetches the serial index, or home, data. requestSerialHome sends only the common parameters,
 * sets the URL and the time on the callback and queues it with enqueueRefresh. The reply is typed
 * as DataSerialHome, and SerialHomeLoader calls this only when mark is 0.
 */
package com.sina.sinablog.network.serial;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.serial.DataSerialHome;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

public class SerialHomeRequest extends ApiService {
    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "serial/get_serial_index.php";
    }

    public void requestSerialHome(SerialHomeCallback callback) {
        HashMap<String, String> hashMap = createCommonParams();
        // Only the common parameters are sent, so this request cannot page; paging comes from
        // SerialMoreRequest.
        callback.setParams(hashMap);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    public static abstract class SerialHomeCallback extends RequestCallback<DataSerialHome> {
        public SerialHomeCallback(Object o) {
            super(o);
        }

        @Override
        public Class<DataSerialHome> getClassForJsonData() {
            return DataSerialHome.class;
        }
    }
}

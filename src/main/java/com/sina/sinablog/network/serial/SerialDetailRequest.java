/*
 * Fetches the details of one serial, chosen by its class id together with the owner's blog uid.
 * requestSerialDetail puts both values into the common parameters, sets the URL and the time on
 * the callback and queues it with enqueueRefresh. The reply is typed as DataSerialDetail.
 */
package com.sina.sinablog.network.serial;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.serial.DataSerialDetail;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

public class SerialDetailRequest extends ApiService {
    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "serial/get_serial_detail.php";
    }

    public void requestSerialDetail(SerialDetailCallback callback, String blogUid, String classId) {
        HashMap<String, String> params = createCommonParams();
        // Both ids are sent; class_id picks the serial and blog_uid names its owner.
        params.put("class_id", classId);
        params.put("blog_uid", blogUid);
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }


    public static abstract class SerialDetailCallback extends RequestCallback<DataSerialDetail> {
        public SerialDetailCallback(Object o) {
            super(o);
        }

        @Override
        public Class<DataSerialDetail> getClassForJsonData() {
            return DataSerialDetail.class;
        }
    }
}

/*
 * Follows or unfollows a serial through one endpoint, with the direction chosen by type. When type
 * is 1, addDelAttentionSerial first logs a click event. It then sends class_id, blog_uid and type
 * with the common parameters and queues the callback as a refresh. The reply is typed as
 * DataSerialFollow.
 */
package com.sina.sinablog.network.serial;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsondata.serial.DataSerialFollow;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

public class SerialFollowRequest extends ApiService {
    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "serial/add_del_my_attention_serial_list.php";
    }

    public void addDelAttentionSerial(SerialFollowCallback callback, final String blogUid, final String classId, final int type) {
        // The event is logged only for type 1 and before the request is built, so it is recorded
        // even when the request later fails. Every other type goes straight on.
        if (type == 1)
            BlogApplication.sinaLogger.logEvent("", "", "BS_ATTENTION_ALL_CLICK", null);
        // createCommonParams is static and called through ApiService here, which gives the same
        // map that the unqualified calls in the other requests return.
        HashMap<String, String> hashMap = ApiService.createCommonParams();
        hashMap.put("class_id", classId);
        hashMap.put("blog_uid", blogUid);
        hashMap.put("type", type + "");
        callback.setParams(hashMap);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }


    public static abstract class SerialFollowCallback extends RequestCallback<DataSerialFollow> {
        public SerialFollowCallback(Object o) {
            super(o);
        }

        @Override
        public Class<DataSerialFollow> getClassForJsonData() {
            return DataSerialFollow.class;
        }
    }
}

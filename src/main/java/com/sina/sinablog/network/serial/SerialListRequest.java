/*
 * Lists a blogger's columns, optionally narrowed to one column id. Parameters are built on the
 * common set and stored on the callback with the URL and request time. The callback then goes to
 * enqueueRefresh, and SerialListCallback pairs the reply with DataSerialList.
 */
package com.sina.sinablog.network.serial;

import com.sina.sinablog.config.BlogConfig;

import android.text.TextUtils;

import com.sina.sinablog.models.jsondata.serial.DataSerialList;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

/**
 * 专栏-专栏列表
 */

public class SerialListRequest extends ApiService {

    /**
     *
     * @param blog_uid 博主uid
     * @param class_id 非必填，专栏id
     */
    public void requestSerialList(SerialListCallback callback, String blog_uid, String class_id) {

        HashMap<String, String> params = createCommonParams();

        // blog_uid is sent as given, with no empty check. By contrast, class_id below is dropped
        // when null or empty.
        params.put("blog_uid", blog_uid);
        if(!TextUtils.isEmpty(class_id)){
            params.put("class_id", class_id);
        }

        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        callback.setParams(params);

        enqueueRefresh(callback);
    }


    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "serial/my_serial_list.php";
    }

    public static abstract class SerialListCallback extends RequestCallback<DataSerialList> {

        public SerialListCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataSerialList> getClassForJsonData() {
            return DataSerialList.class;
        }
    }
}

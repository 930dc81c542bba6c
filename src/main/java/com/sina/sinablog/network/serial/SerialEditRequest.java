/*
 * Edits a column by posting its id to the my_serial_edit endpoint, along with whichever of cover,
 * title, description, channel, status and sort were supplied. requestEdit starts from the shared
 * common parameters and loads the URL, request time and parameters onto the callback. It then
 * hands only that callback to executeRefresh, so everything the request needs must be on the
 * callback first. SerialEditCallback binds the reply to DataSerialApply.
 */
package com.sina.sinablog.network.serial;

import com.sina.sinablog.config.BlogConfig;

import android.text.TextUtils;

import com.sina.sinablog.models.jsondata.serial.DataSerialApply;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

/**
 * 专栏-编辑专栏
 */

public class SerialEditRequest extends ApiService {

    /**
     * @param class_id       专栏id
     * @param serial_pic     专栏封面
     * @param serial_title   专栏标题
     * @param serial_desc    专栏描述
     * @param tag_id         非必填，频道id，类似文章频道ID
     * @param serial_status  非必填，状态
     * @param serial_sort    非必填，分类，分类标题；
     */
    public void requestEdit(SerialEditCallback callback, String class_id, String serial_pic, String serial_title, String serial_desc, String tag_id, String serial_status, String serial_sort) {

        HashMap<String, String> params = createCommonParams();

        // class_id is always sent, even when null or empty. Every other field below is sent only
        // when non-empty, so passing "" or null leaves that field out of the request rather than
        // sending a blank value.
        params.put("class_id", class_id);
        if (!TextUtils.isEmpty(serial_pic)) {
            params.put("serial_pic", serial_pic);
        }
        if (!TextUtils.isEmpty(serial_title)) {
            params.put("serial_title", serial_title);
        }
        if (!TextUtils.isEmpty(serial_desc)) {
            // The description goes out under the key serial_description, not serial_desc.
            params.put("serial_description", serial_desc);
        }
        if(!TextUtils.isEmpty(tag_id)){
            params.put("tag_id", tag_id);
        }
        if(!TextUtils.isEmpty(serial_status)){
            params.put("serial_status", serial_status);
        }
        if(!TextUtils.isEmpty(serial_sort)){
            params.put("serial_sort", serial_sort);
        }

        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        callback.setParams(params);

        executeRefresh(callback);
    }


    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "serial/my_serial_edit.php";
    }

    public static abstract class SerialEditCallback extends RequestCallback<DataSerialApply> {

        public SerialEditCallback(Object tag) {
            super(tag);
        }

        /**
         * Returns the class that matches the callback's type parameter, DataSerialApply.
         */
        @Override
        public Class<DataSerialApply> getClassForJsonData() {
            return DataSerialApply.class;
        }
    }
}

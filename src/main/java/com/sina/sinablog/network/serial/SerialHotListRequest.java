/*
 * Fetches the hot column list for the recommended channel. The common parameters plus an optional
 * login_uid are placed on the callback together with the URL and request time, and the callback is
 * then passed to enqueueRefresh. SerialHotListCallback pairs the reply with DataSerialHotList.
 */
package com.sina.sinablog.network.serial;

import com.sina.sinablog.config.BlogConfig;

import android.text.TextUtils;

import com.sina.sinablog.models.jsondata.serial.DataSerialHotList;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

/**
 * 专栏-推荐频道热门专栏列表
 */

public class SerialHotListRequest extends ApiService {

    /**
     *
     * @param login_uid 非必填，当前登录用户uid
     */
    public void requestHotList(SerialHotListCallback callback, String login_uid) {

        HashMap<String, String> params = createCommonParams();

        // A null or empty uid leaves login_uid out entirely, so the request still goes out, just
        // without that key.
        if(!TextUtils.isEmpty(login_uid)){
            params.put("login_uid", login_uid);
        }

        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        callback.setParams(params);

        enqueueRefresh(callback);
    }


    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "serial/get_serial_hot_list.php";
    }

    public static abstract class SerialHotListCallback extends RequestCallback<DataSerialHotList> {

        public SerialHotListCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataSerialHotList> getClassForJsonData() {
            return DataSerialHotList.class;
        }
    }
}

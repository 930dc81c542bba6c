/*
 * Requests that a text message be sent to a phone number, passing phone and aid with the common
 * parameters. The reply is parsed as DataString.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.models.jsondata.DataString;

import java.util.HashMap;

/**
 * 发送短信
 */
public class SmsApi extends ApiService {

    public void sendSms(SmsRequest callback, String phone, String aid) {
        HashMap<String, String> map = createCommonParams();
        map.put("phone", phone);
        map.put("aid", aid);
        callback.setParams(map);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        // Sent through executeRefresh with no load-more case; every call sends one new message
        // request.
        executeRefresh(callback);
    }

    @Override
    protected String getApiUrl() {
        return "http://app.blog.sina.com.cn/api/othersite/sms/sendSms.php";
    }

    public static abstract class SmsRequest extends RequestCallback<DataString> {

        public SmsRequest(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataString> getClassForJsonData() {
            return DataString.class;
        }
    }
}

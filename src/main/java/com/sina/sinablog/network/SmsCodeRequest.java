/*
 * Asks the passport service to send a registration code by text to a phone number, with the common
 * parameters, through executeRefresh.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;
import com.sina.sinablog.models.jsondata.DataSimple;

import java.util.HashMap;

/**
 * 注册的短信验证码 (passport)
 */
public class SmsCodeRequest extends ApiService {

    @Override
    protected String getApiUrl() {
        // A full address from BlogConfig.ApiUrls, not API_URL plus a path as most services here
        // build it.
        return BlogConfig.ApiUrls.passportSms;
    }

    public void sendSmsCode(SmsCodeCallback callback, String phone) {
        HashMap<String, String> params = createCommonParams();
        // The phone number is sent as given, with no format check here.
        params.put("phone", phone);
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        executeRefresh(callback);
    }

    public static abstract class SmsCodeCallback extends RequestCallback<DataSimple> {
        public SmsCodeCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataSimple> getClassForJsonData() {
            return DataSimple.class;
        }
    }
}

/*
 * Registers an account by phone: phone, password, SMS code and cookie_format join the common
 * parameters. They are signed and sent through executeRefresh to the passport register URL. The
 * reply is parsed as DataLogin, the same model the password login uses.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;
import com.sina.sinablog.models.jsondata.DataLogin;

import java.util.HashMap;

/**
 * 手机号注册 (passport)
 */
public class RegisterRequest extends ApiService {

    @Override
    protected String getApiUrl() {
        return BlogConfig.ApiUrls.passportRegister;
    }

    public void registerByPhone(RegisterCallback callback, String phone, String password, String smsCode) {
        HashMap<String, String> params = createCommonParams();
        params.put("phone", phone);
        params.put("password", password);
        params.put("sms_code", smsCode);
        // The same fixed value that LoginPasswordService sends.
        params.put("cookie_format", "1");
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        executeRefresh(callback);
    }

    public static abstract class RegisterCallback extends RequestCallback<DataLogin> {
        public RegisterCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataLogin> getClassForJsonData() {
            return DataLogin.class;
        }
    }
}

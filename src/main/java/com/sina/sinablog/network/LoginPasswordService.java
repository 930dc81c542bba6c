/*
 * Logs in with a user name and password. The credentials, aid and cookie_format join the common
 * parameters, are signed, and are sent through executeRefresh to the passport login URL; the reply
 * is parsed as DataLogin.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;
import com.sina.sinablog.models.jsondata.DataLogin;

import java.util.HashMap;

/**
 * 账号密码登录 (passport)
 */
public class LoginPasswordService extends ApiService {

    @Override
    protected String getApiUrl() {
        return BlogConfig.ApiUrls.passportLogin;
    }

    public void loginWithPassword(LoginPasswordRequest callback, String username, String password, String aid) {
        HashMap<String, String> params = createCommonParams();
        params.put("username", username);
        params.put("password", password);
        params.put("aid", aid);
        // A fixed value sent on every login, the same one RegisterRequest sends.
        params.put("cookie_format", "1");
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        // Goes through executeRefresh, where the list requests use enqueueRefresh.
        executeRefresh(callback);
    }

    public static abstract class LoginPasswordRequest extends RequestCallback<DataLogin> {
        public LoginPasswordRequest(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataLogin> getClassForJsonData() {
            return DataLogin.class;
        }
    }
}

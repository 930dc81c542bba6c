/*
 * Reports the device's push token to the server under the key token, with the common parameters
 * added, through executeRefresh.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataString;

import java.util.HashMap;

/**
 * 上报本机的推送 id (空串表示解绑)
 */
public class SetMyTokenService extends ApiService {

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "apptoken/set_my_token.php";
    }

    public void fetch(SetMyTokenRequest callback, String token) {
        HashMap<String, String> params = createCommonParams();
        params.put("token", token);
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        executeRefresh(callback);
    }

    /**
     * The callers ignore the answer.
     */
    public static class SetMyTokenRequest extends RequestCallback<DataString> {
        /**
         * Concrete, unlike the other callbacks here, so it can be built from a tag alone and
         * passed straight to fetch.
         */
        public SetMyTokenRequest(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataString> getClassForJsonData() {
            return DataString.class;
        }

        /**
         * Both outcomes are dropped, so a failed report is neither retried nor logged by this
         * class.
         */
        @Override
        public void onRequestSucc(Object result) {
        }

        @Override
        public void onRequestFail(ResponseResult<DataString> result) {
        }
    }
}

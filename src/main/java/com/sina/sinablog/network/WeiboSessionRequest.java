/*
 * Makes three separate calls to the Weibo account services: fetch a user's profile, trade an
 * access token for login cookies, and end the session. Each builds its own parameter map, passes
 * it through setParamsNoSign with no common parameters, and queues it as a refresh. The shown code
 * enforces no order between the three.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;
import com.sina.sinablog.models.jsondata.DataSimple;
import com.sina.sinablog.models.jsondata.DataT2C;
import com.sina.sinablog.models.jsondata.DataWeiboUserInfo;

import java.util.HashMap;

/**
 * 微博账号: 用户信息, access token 换 cookie, 退出
 */
public class WeiboSessionRequest extends ApiService {

    @Override
    protected String getApiUrl() {
        // Only requestUserInfo uses this address; the other two methods set their URLs directly,
        // so changing it moves nothing else.
        return BlogConfig.ApiUrls.weiboUserShow;
    }

    public void requestUserInfo(WeiboUserInfoCallback callback, String uid, String accessToken) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("access_token", accessToken);
        callback.setParamsNoSign(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    public void requestToken2Cookie(Token2CookieCallback callback, String accessToken) {
        callback.setParamsNoSign(new HashMap<String, String>());
        // The token is formatted into the URL template and the map stays empty. A template with no
        // %s silently drops the token, and one with two %s makes String.format throw.
        callback.setUrl(String.format(BlogConfig.ApiUrls.ssoTokenToCookie, accessToken));
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    public void requestEndSession(SimpleCallback callback, String uid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        callback.setParamsNoSign(params);
        // A fixed address, and only uid is sent, with no access token.
        callback.setUrl(BlogConfig.ApiUrls.weiboEndSession);
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    public static abstract class WeiboUserInfoCallback extends RequestCallback<DataWeiboUserInfo> {
        public WeiboUserInfoCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataWeiboUserInfo> getClassForJsonData() {
            return DataWeiboUserInfo.class;
        }
    }

    public static abstract class Token2CookieCallback extends RequestCallback<DataT2C> {
        public Token2CookieCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataT2C> getClassForJsonData() {
            return DataT2C.class;
        }
    }

    /**
     * Response type for requestEndSession, decoded as DataSimple.
     */
    public static abstract class SimpleCallback extends RequestCallback<DataSimple> {
        public SimpleCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataSimple> getClassForJsonData() {
            return DataSimple.class;
        }
    }
}

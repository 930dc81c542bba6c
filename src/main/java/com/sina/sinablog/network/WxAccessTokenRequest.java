/*
 * Trades a WeChat login authorization code for an access token and openid. The call goes straight
 * to the WeChat OAuth endpoint, not to the blog server.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.models.jsondata.DataWxAccessToken;

import java.util.HashMap;

/**
 * 微信登录: 用授权码换 access token 和 openid
 */
public class WxAccessTokenRequest extends ApiService {

    /**
     * On every call the app id and secret go out as the request parameters appid and secret.
     */
    private static final String WEIXIN_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WEIXIN_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    @Override
    protected String getApiUrl() {
        return "https://api.weixin.qq.com/sns/oauth2/access_token";
    }

    public void requestWxAccessToken(WxAccessTokenCallback callback, String code) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appid", WEIXIN_APP_ID);
        params.put("secret", WEIXIN_APP_SECRET);
        params.put("code", code);
        // grant_type is fixed to authorization_code, the OAuth 2.0 grant that exchanges a one-time
        // code; the code itself comes from the caller.
        params.put("grant_type", "authorization_code");
        // Sent through setParamsNoSign, so none of the blog server's common parameters are added.
        callback.setParamsNoSign(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    public static abstract class WxAccessTokenCallback extends RequestCallback<DataWxAccessToken> {
        public WxAccessTokenCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataWxAccessToken> getClassForJsonData() {
            return DataWxAccessToken.class;
        }
    }
}

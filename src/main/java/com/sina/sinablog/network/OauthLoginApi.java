/*
 * Signs in with a third-party account. oauthLogin turns the caller's arguments into request
 * fields, renaming uid to oid and token to alt. It skips uid, token, accesstoken and wechat_code
 * when they are empty, and always sends appkey, aid and type. The task goes to the oauthLogin.php
 * endpoint through setParams and enqueueRefresh. OauthLoginTask has the reply parsed as
 * DataOauthLogin.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import android.text.TextUtils;

import com.sina.sinablog.models.jsondata.DataOauthLogin;

import java.util.HashMap;

public class OauthLoginApi extends ApiService {
    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "othersite/oauth/oauthLogin.php";
    }

    /**
     * 第三方登录接口
     * @param task 执行相关任务的回调等
     * @param uid uid
     * @param token token
     * @param appkey 用户appKey
     * @param accesstoken 第三方登录后取得的用户token
     * @param wechat_code 用于微信登录的授权码
     * @param aid 第三方平台对应标识id
     * @param type 登录方式
     * */
    public void oauthLogin(OauthLoginTask task, String uid,
                           String token,
                           String appkey, String accesstoken,
                           String wechat_code, String aid, String type) {
        HashMap<String, String> params = createCommonParams();
        // Empty credentials are dropped rather than sent blank. For example, a call with
        // wechat_code set and uid, token and accesstoken empty sends wechat_code, aid, type and
        // appkey, but no oid, alt or accesstoken.
        if(!TextUtils.isEmpty(uid))
            params.put("oid", uid);
        if(!TextUtils.isEmpty(token))
            params.put("alt", token);
        // appkey, aid and type are put unconditionally, so a null stays in the map as a null
        // value.
        params.put("appkey", appkey);
        if(!TextUtils.isEmpty(accesstoken))
            params.put("accesstoken", accesstoken);
        if(!TextUtils.isEmpty(wechat_code))
            params.put("wechat_code", wechat_code);
        params.put("aid", aid);
        params.put("type", type);
        task.setUrl(getApiUrl());
        task.setRequestTime(System.currentTimeMillis());
        task.setParams(params);
        enqueueRefresh(task);
    }

    public static abstract class OauthLoginTask extends ApiRequest<DataOauthLogin> {
        public OauthLoginTask(Object cancelTag) {
            super(cancelTag);
        }

        @Override
        public Class<DataOauthLogin> getClassForJsonData() {
            return DataOauthLogin.class;
        }
    }
}

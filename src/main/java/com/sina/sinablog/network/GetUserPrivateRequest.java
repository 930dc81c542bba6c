/*
 * Reads a user's privacy settings: login_uid and blog_uid are added to the common parameters,
 * signed, and queued as a refresh. The reply is parsed as DataUserInfo, and
 * DataRequester.requestUserInfo reaches this method.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataUserInfo;

import java.util.HashMap;

/**
 * 用户的私密设置 (同 get_user_info 的结构)
 */
public class GetUserPrivateRequest extends ApiService {

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "user/get_user_private.php";
    }

    public void getUserPrivate(UserPrivateCallback callback, String loginUid, String blogUid) {
        HashMap<String, String> params = createCommonParams();
        params.put("login_uid", loginUid);
        params.put("blog_uid", blogUid);
        // Both ids are put in before setParams so that the signature covers them.
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    public static abstract class UserPrivateCallback extends RequestCallback<DataUserInfo> {
        public UserPrivateCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataUserInfo> getClassForJsonData() {
            return DataUserInfo.class;
        }
    }
}

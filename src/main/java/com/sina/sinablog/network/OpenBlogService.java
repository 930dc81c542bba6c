/*
 * Opens a blog for a user. Each of the six fields is added to the common parameters only when it
 * is non-empty, then the map is signed and sent through executeRefresh, and the reply is parsed as
 * DataString.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import android.text.TextUtils;

import com.sina.sinablog.models.jsondata.DataString;

import java.util.HashMap;

/**
 * 开通博客: 空值不提交
 */
public class OpenBlogService extends ApiService {

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "user/open_blog.php";
    }

    public void fetch(OpenBlogRequest callback, String loginUid, String phone, String smsCode,
                      String userNick, String blogName, String inviteCode) {
        HashMap<String, String> params = createCommonParams();
        // Null and "" are both left out, so a call without an invite code sends no invite_code key
        // at all rather than an empty one.
        putIfNotEmpty(params, "login_uid", loginUid);
        putIfNotEmpty(params, "user_phone", phone);
        putIfNotEmpty(params, "sms_code", smsCode);
        putIfNotEmpty(params, "user_nick", userNick);
        putIfNotEmpty(params, "blog_name", blogName);
        putIfNotEmpty(params, "invite_code", inviteCode);
        // Signed only after the optional keys are settled, so the signature covers exactly the
        // keys that are sent.
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        executeRefresh(callback);
    }

    /**
     * TextUtils.isEmpty is true for null and for a zero-length string; a string of spaces is kept.
     */
    private static void putIfNotEmpty(HashMap<String, String> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    public static abstract class OpenBlogRequest extends RequestCallback<DataString> {
        public OpenBlogRequest(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataString> getClassForJsonData() {
            return DataString.class;
        }
    }
}

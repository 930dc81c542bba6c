/*
 * Exchanges the uinique value returned by the passport login for a session, parsed as DataLogin.
 * It uses its own parameter map, not the common parameters, with fixed entry, pin and appkey
 * values, the app version, a cookie format flag and a sign computed from uinique. The map is set
 * with setParamsNoSign and the request is marked off the main thread.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsondata.DataLogin;
import com.sina.sinablog.util.SignUtil;

import java.util.HashMap;

/**
 * 通过passport返回的Uinique去换取session
 */
public class Sub2CookieApi extends ApiService {

    public void exchangeCookie(Sub2CookieRequest request, String uinique) {
        final String entry = "app_blog";
        final String pin = "YOUR_PIN";
        final String appkey = "YOUR_APP_KEY";
        String appver = BlogApplication.appVersion;
        // The sign is computed from uinique alone, so passing a different value also changes the
        // sign.
        String sign = SignUtil.sign(uinique);

        HashMap<String, String> baseMap = new HashMap<String, String>();
        baseMap.put("entry", entry);
        baseMap.put("pin", pin);
        baseMap.put("appkey", appkey);
        baseMap.put("appver", appver);
        // cookie_format is always "1", and sub carries the raw uinique next to its sign.
        baseMap.put("cookie_format", "1");
        baseMap.put("sign", sign);
        baseMap.put("sub", uinique);

        request.setUrl(getApiUrl());
        request.setRequestTime(System.currentTimeMillis());
        request.setParamsNoSign(baseMap);
        // Same setIsMainThread(false) marking that SubscribeApi applies to its non-all list.
        request.setIsMainThread(false);

        executeRefresh(request);
    }

    @Override
    protected String getApiUrl() {
        return "https://appblog.sina.com.cn/api/passport/v3_1/sub2cookie.php";
    }

    public static abstract class Sub2CookieRequest extends
            RequestCallback<DataLogin> {

        public Sub2CookieRequest(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataLogin> getClassForJsonData() {
            return DataLogin.class;
        }
    }
}

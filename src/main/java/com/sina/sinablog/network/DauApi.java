package com.sina.sinablog.network;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.config.AppChannelConfig;
import com.sina.sinablog.util.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Sends a daily-active-user ping as a plain GET through OkHttpUtils, outside the ApiService
 * request path. The URL is built from the device id, app code, channel and login uid. The outcome
 * is only logged and never passed back to any caller.
 */
public class DauApi {

    public static void sendDauReport() {
        OkHttpUtils.getWithCallback(buildDauUrl(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Logging is wrapped so that an exception raised while building the log message
                // stays inside this callback.
                try {
                    Logger.errorWithThrowable("HttpClientDAU", call.request().url().toString(), e);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Logs the status code next to the body object itself; the body content is never
                // read.
                Logger.debug("HttpClientDAU", response.code() + " : " + response.body());
            }
        });
    }

    /**
     * The wm value is a fixed constant, while the other values are read from BlogApplication and
     * AppChannelConfig on every call. With no login, getLoginUid returns null and the URL ends
     * with &ssouid=0.
     */
    public static String buildDauUrl() {
        String url = "http://api.sina.cn/util/client_dau.json";
        String imei = BlogApplication.getBlogDeviceId();
        // 来源
        String from = AppChannelConfig.getAppCode();
        // 渠道
        String chwm = AppChannelConfig.getChannel();
        String suid = BlogApplication.getInstance().getLoginUid();
        // 用户数据
        if (suid == null) {
            suid = "0";
        }
        // 参数
        url = url.concat("?").concat("uid=" + imei);
        url = url.concat("&wm=" + "bk002");
        url = url.concat("&from=" + from);
        url = url.concat("&chwm=" + chwm);
        url = url.concat("&ssouid=" + suid);
        return url;
    }

}

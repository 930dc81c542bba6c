/*
 * Reports push registration to the server in two forms: register sends an aid, while registerPush
 * sends a platform, a token and a push version. Both build the common parameters and hand them to
 * send. send signs them, sets the URL and time, and queues a refresh parsed as PushRegResult.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;
import com.sina.sinablog.push.PushRegResult;

import java.util.HashMap;

/**
 * 推送注册: 把推送通道的 id 报给服务端
 */
public class PushRegRequest extends ApiService {

    @Override
    protected String getApiUrl() {
        return BlogConfig.ApiUrls.registerResponse;
    }

    public void register(PushRegCallback callback, String aid) {
        HashMap<String, String> params = createCommonParams();
        params.put("aid", aid);
        send(callback, params);
    }

    public void registerPush(PushRegCallback callback, String platform, String token, int pushVer) {
        HashMap<String, String> params = createCommonParams();
        params.put("platform", platform);
        params.put("token", token);
        // pushVer travels as decimal text, so 3 is sent as "3".
        params.put("push_ver", String.valueOf(pushVer));
        send(callback, params);
    }

    /**
     * Shared tail for both forms. The parameters must be complete by the time they reach it,
     * because setParams signs them here.
     */
    private void send(PushRegCallback callback, HashMap<String, String> params) {
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    public static abstract class PushRegCallback extends RequestCallback<PushRegResult> {
        public PushRegCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<PushRegResult> getClassForJsonData() {
            return PushRegResult.class;
        }
    }
}

package com.sina.sinablog.network;

import com.sina.sinablog.models.jsondata.DataCommonFlutter;

import java.util.HashMap;
import java.util.Map;

/**
 * Flutter 页面发起的请求: 地址、方法和参数都由 Flutter 给出, 回复原样交回 (DataCommonFlutter)
 */
public class FlutterRequest extends ApiService {

    private final String url;
    private final String method;
    private final Map<String, Object> params;
    private final Map<String, String> headers;

    /**
     * @param headers sent with the request; null sends none
     */
    public FlutterRequest(String url, String method, Map<String, Object> params, Map<String, String> headers) {
        this.url = url;
        this.method = method;
        this.params = params;
        this.headers = headers;
    }

    @Override
    protected String getApiUrl() {
        return url;
    }

    public void execute(FlutterCallback callback) {
        HashMap<String, String> map = createCommonParams();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                map.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        callback.setParams(map);
        callback.setUrl(getApiUrl());
        callback.setHeaders(headers);
        callback.setRequestTime(System.currentTimeMillis());
        if ("POST".equalsIgnoreCase(method)) {
            executeRefresh(callback);
        } else {
            enqueueRefresh(callback);
        }
    }

    /**
     * Cancels the call of the page that went away (the callback's tag is the call id).
     */
    public void dispatch(String tId) {
        OkHttpUtils.cancelOnMainThread(tId);
    }

    public static abstract class FlutterCallback extends RequestCallback<DataCommonFlutter> {
        public FlutterCallback(String tId, String scope) {
            super(tId, scope);
        }

        @Override
        public Class<DataCommonFlutter> getClassForJsonData() {
            return DataCommonFlutter.class;
        }
    }
}

/*
 * Sends a request whose URL comes from a React Native page, turning the page's JSON parameters
 * into form values. When the page asks for it, the common parameters are added and the map is
 * signed; otherwise only the page's keys go, unsigned. The call is always queued as a refresh, and
 * the reply is always parsed as RNJsonData, whatever T is.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsondata.RNJsonData;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * React Native 页面发起的请求: 地址由页面给出, 回复原样交回 (RNJsonData)
 */
public class RequestSender<T extends BaseJsonData> extends ApiService {

    private final String url;

    public RequestSender(String url) {
        this.url = url;
    }

    @Override
    protected String getApiUrl() {
        return url;
    }

    /**
     * @param requestParams the page's parameters, a JSON object in text (may be empty)
     * @param isNeedRequest whether the call carries the app's common parameters and signature, as
     *                      the app's own API wants; otherwise only the page's parameters go
     */
    public void execute(RequestCallback<T> callback, String requestParams, boolean isNeedRequest) {
        // Inside this class, RequestCallback names the nested class, so execute accepts only
        // callbacks that parse RNJsonData.
        HashMap<String, String> params = isNeedRequest ? createCommonParams() : new HashMap<String, String>();
        try {
            // Text that is null, empty or not a JSON object throws here. The catch then leaves the
            // map as it was: common parameters only, or nothing at all.
            JSONObject json = new JSONObject(requestParams);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns each value into text, so 5 becomes "5" and a nested object
                // becomes its JSON text. Page keys overwrite common keys of the same name.
                params.put(key, json.optString(key));
            }
        } catch (Exception e) {
            // no parameters of the page's own
        }
        if (isNeedRequest) {
            callback.setParams(params);
        } else {
            callback.setParamsNoSign(params);
        }
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    public static abstract class RequestCallback<T extends BaseJsonData> extends com.sina.sinablog.network.RequestCallback<T> {
        public RequestCallback(Object tag) {
            super(tag);
        }

        /**
         * The page reads the raw answer, which RNJsonData keeps as text.
         */
        @Override
        @SuppressWarnings("unchecked")
        public Class<T> getClassForJsonData() {
            // Class<RNJsonData> cannot be cast straight to Class<T>, so the cast goes through
            // Class<?>. The parsed object is an RNJsonData even when T is another BaseJsonData
            // type.
            return (Class<T>) (Class<?>) RNJsonData.class;
        }
    }
}

/*
 * Edits one article subscription identified by id. The reply is parsed into DataSubscribe, the
 * same type SubscribeApi's list uses.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.models.jsondata.DataSubscribe;

import java.util.HashMap;

public class SubscribeEditApi extends ApiService {

    public void editSubscribe(SubscribeEditRequest callback, String id) {
        HashMap<String, String> map = createCommonParams();
        map.put("id", id);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        callback.setParams(map);
        // Each edit is sent through executeRefresh; no load-more path exists.
        executeRefresh(callback);
    }

    @Override
    protected String getApiUrl() {
        return "http://app.blog.sina.com.cn/api/article/article_subscribe_edit.php";
    }

    public static abstract class SubscribeEditRequest extends
            RequestCallback<DataSubscribe> {
        public SubscribeEditRequest(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataSubscribe> getClassForJsonData() {
            return DataSubscribe.class;
        }
    }
}

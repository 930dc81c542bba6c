/*
 * Fetches the recommended subscription list with only the common parameters and queues it as a
 * refresh; the answer is decoded as DataSubscribeList.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataSubscribeList;

import java.util.HashMap;

/**
 * 推荐的订阅, 按分类
 */
public class SubscribeRequest extends ApiService {

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "article/article_subscribe_list.php";
    }

    public void loadRecommend(SubscribeListCallback callback) {
        // No paging or category argument is sent, and loadRecommend never queues a load-more, so
        // every call asks for the same list.
        HashMap<String, String> params = createCommonParams();
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    public static abstract class SubscribeListCallback extends RequestCallback<DataSubscribeList> {
        public SubscribeListCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataSubscribeList> getClassForJsonData() {
            return DataSubscribeList.class;
        }
    }
}

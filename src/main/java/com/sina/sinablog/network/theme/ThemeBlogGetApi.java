/*
 * Fetches the articles posted under one topic, page by page. The common parameters get channel_id,
 * size and action, plus status and mark when they are supplied. The callback carries the params,
 * URL and time, and the reply becomes DataThemeBlogGet. The action decides between enqueueRefresh
 * and enqueueLoadMore.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import android.text.TextUtils;

import com.sina.sinablog.models.jsondata.topic.DataThemeBlogGet;
import com.sina.sinablog.network.ApiRequest;
import com.sina.sinablog.network.ApiService;

import java.util.HashMap;

/**
 * 话题博文列表Api,/api/theme/themeblog_get.php
 */
public class ThemeBlogGetApi extends ApiService {

    /**
     * 话题博文列表
     * @param callback 回调
     * @param status 状态，为空时不传
     * @param channel_id 话题id
     * @param mark 加载标识，为null时不传
     * @param size 分页大小
     * @param action 刷新类型标识
     */
    public void fetchThemeBlogList(ThemeBlogGetCallback callback,
                                   String status,
                                   String channel_id,
                                   String mark,
                                   int size,
                                   String action) {
        HashMap<String, String> params = ApiService.createCommonParams();
        // status is dropped from the request when it is null or empty.
        if (!TextUtils.isEmpty(status))params.put("status", status);
        params.put("channel_id", channel_id);
        // Unlike the other list APIs, mark is a String and is skipped only when null. An empty
        // string is still sent, as mark="".
        if (mark != null)params.put("mark", mark);
        params.put("size", String.valueOf(size));
        params.put("action", action);

        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());

        // "up", in any case, enqueues a refresh; other actions, null included, enqueue a
        // load-more.
        if ("up".equalsIgnoreCase(action)) {
            enqueueRefresh(callback);
        } else {
            enqueueLoadMore(callback);
        }
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "theme/themeblog_get.php";
    }

    public static abstract class ThemeBlogGetCallback extends ApiRequest<DataThemeBlogGet> {
        public ThemeBlogGetCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataThemeBlogGet> getClassForJsonData() {
            return DataThemeBlogGet.class;
        }
    }
}

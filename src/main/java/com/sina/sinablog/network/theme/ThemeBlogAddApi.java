/*
 * Adds an article to a topic. action_type, article_id and channel_id go into the common parameter
 * map, the callback receives the params, URL and time, and the request is sent once through
 * executeRefresh. This is the only callback here whose constructor takes a second argument, aid,
 * which it forwards with the tag to the ApiRequest constructor.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.topic.DataThemeBlogAdd;
import com.sina.sinablog.network.ApiRequest;
import com.sina.sinablog.network.ApiService;

import java.util.HashMap;

/**
 * 话题博文添加Api,/api/theme/themeblog_add.php
 */
public class ThemeBlogAddApi extends ApiService {

    /**
     * 话题博文添加
     * @param callback 回调
     * @param action_type 操作类型
     * @param channel_id 话题id
     * @param article_id 文章id
     */
    public void addThemeBlog(ThemeBlogAddCallback callback,
                             String action_type,
                             String channel_id,
                             String article_id) {

        HashMap<String, String> params = ApiService.createCommonParams();
        params.put("action_type", action_type);
        params.put("article_id", article_id);
        // All three values are put as given, with no empty check. action_type stays a String here,
        // whereas ThemeBlogEditApi takes an int.
        params.put("channel_id", channel_id);

        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());

        executeRefresh(callback);
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "theme/themeblog_add.php";
    }

    public static abstract class ThemeBlogAddCallback extends ApiRequest<DataThemeBlogAdd> {
        /**
         * Callers must supply aid along with the tag, since this constructor passes both to
         * ApiRequest.
         */
        public ThemeBlogAddCallback(Object tag, String aid) {
            super(tag, aid);
        }

        @Override
        public Class<DataThemeBlogAdd> getClassForJsonData() {
            return DataThemeBlogAdd.class;
        }
    }
}

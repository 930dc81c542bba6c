/*
 * Edits an article's relation to a topic by sending action_type, article_id and channel_id with
 * the common parameters. The callback stores the params, URL and request time. The request is
 * dispatched once through executeRefresh, and the reply is parsed as DataThemeBlogEdit.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.topic.DataThemeBlogEdit;
import com.sina.sinablog.network.ApiRequest;
import com.sina.sinablog.network.ApiService;

import java.util.HashMap;

/**
 * 话题博文编辑Api,/api/theme/themeblog_edit.php
 */
public class ThemeBlogEditApi extends ApiService {

    /**
     * 话题博文编辑
     * @param callback 回调
     * @param action_type 操作类型
     * @param article_id 文章id
     * @param channel_id 话题id
     */
    public void editThemeBlog(ThemeBlogEditCallback callback,
                              int action_type,
                              String article_id,
                              String channel_id) {
        HashMap<String, String> params = ApiService.createCommonParams();
        // action_type arrives as an int and is sent as its decimal string, so 2 becomes "2".
        params.put("action_type", String.valueOf(action_type));
        params.put("article_id", article_id);
        params.put("channel_id", channel_id);

        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());

        // This is a single non-paged call, so it always uses executeRefresh.
        executeRefresh(callback);
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "theme/themeblog_edit.php";
    }

    public static abstract class ThemeBlogEditCallback extends ApiRequest<DataThemeBlogEdit> {
        public ThemeBlogEditCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataThemeBlogEdit> getClassForJsonData() {
            return DataThemeBlogEdit.class;
        }
    }
}

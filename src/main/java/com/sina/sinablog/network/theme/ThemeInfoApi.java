/*
 * Fetches the details of a single topic by its channel_id. The id is the only parameter added to
 * the common set. The callback holds the params, URL and time, the request is always handed to
 * enqueueRefresh, and the reply is parsed as DataThemeInfo.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.topic.DataThemeInfo;
import com.sina.sinablog.network.ApiRequest;
import com.sina.sinablog.network.ApiService;

import java.util.HashMap;

/**
 * 话题详情Api/api/theme/theme_info.php
 */
public class ThemeInfoApi extends ApiService {

    /**
     * 话题详情Api
     * @param callback 回调
     * @param channel_id 话题id
     */
    public void fetchThemeInfo(ThemeInfoCallback callback, String channel_id) {
        HashMap<String, String> params = ApiService.createCommonParams();
        params.put("channel_id", channel_id);
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());

        // There is no paging or action here, so every call takes the refresh path.
        enqueueRefresh(callback);
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "theme/theme_info.php";
    }

    public static abstract class ThemeInfoCallback extends ApiRequest<DataThemeInfo> {
        public ThemeInfoCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataThemeInfo> getClassForJsonData() {
            return DataThemeInfo.class;
        }
    }
}

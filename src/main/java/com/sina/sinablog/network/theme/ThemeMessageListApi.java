/*
 * Loads topic messages page by page, with action_type selecting the list. The int action_type,
 * mark and size are converted to strings, and status and channel_id are added only when present.
 * All of these are stored on the callback with the URL and time. The action then routes the call
 * to executeRefresh or executeLoadMore, and the reply is parsed as DataThemeMsgList.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import android.text.TextUtils;

import com.sina.sinablog.models.jsondata.topic.DataThemeMsgList;
import com.sina.sinablog.network.ApiRequest;
import com.sina.sinablog.network.ApiService;

import java.util.HashMap;

/**
 * 话题消息列表
 */
public class ThemeMessageListApi extends ApiService {

    /**
     * api/theme/thememessage_list.php
     * 话题消息列表
     *
     * @param callback    回调
     * @param action_type 列表类型
     * @param status      状态，为空时不传
     * @param channel_id  话题Id，为空时不传
     * @param action      刷新标识
     * @param mark        加载标识
     * @param size        数目
     */
    public void fetchThemeMessageList(ThemeMessageListCallback callback,
                                      int action_type,
                                      String status,
                                      String channel_id,
                                      String action,
                                      long mark,
                                      int size) {

        HashMap<String, String> params = ApiService.createCommonParams();
        params.put("action_type", String.valueOf(action_type));
        // status and channel_id are optional filters. Each is left out when null or empty, so a
        // call with channel_id "" sends no channel_id key at all.
        if (!TextUtils.isEmpty(status)) params.put("status", status);
        if (!TextUtils.isEmpty(channel_id)) params.put("channel_id", channel_id);
        params.put("mark", String.valueOf(mark));
        params.put("size", String.valueOf(size));
        params.put("action", action);

        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());

        // Only "up", in any letter case, is treated as a refresh; null and any other string load
        // more.
        if ("up".equalsIgnoreCase(action)) {
            executeRefresh(callback);
        } else {
            executeLoadMore(callback);
        }
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "theme/thememessage_list.php";
    }

    public static abstract class ThemeMessageListCallback extends ApiRequest<DataThemeMsgList> {
        public ThemeMessageListCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataThemeMsgList> getClassForJsonData() {
            return DataThemeMsgList.class;
        }
    }
}

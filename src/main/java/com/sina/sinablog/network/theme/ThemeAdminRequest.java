/*
 * Fetches the list of topic publish applications for a channel admin. All arguments go straight
 * into the parameters along with a fixed page size. Once the callback has the parameters, URL and
 * request time, it always goes to enqueueRefresh. ThemeAdminCallback pairs the reply with
 * DataGetThemeAdmin.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.topic.DataGetThemeAdmin;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

/**
 * 话题管理员相关操作-获取申请发布话题列表接口
 */

public class ThemeAdminRequest extends ApiService {

    /**
     * @param channel_id 频道id
     * @param action 加载动作: up为下拉刷新，down为加载更多
     * @param mark 上次请求返回的lastmark值
     * @param status 话题状态，可多选
     */
    public void requestThemeAdmin(ThemeAdminCallback callback, String channel_id, String action, long mark, String status) {

        HashMap<String, String> params = createCommonParams();
        params.put("channel_id", channel_id);
        params.put("mark", String.valueOf(mark));
        // The size is fixed at 30 rather than taken from the caller.
        params.put("size", String.valueOf(30));
        params.put("action", action);
        params.put("status", status);

        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());

        // Unlike the other paged requests here, action is only passed on to the server and does
        // not choose between refresh and load-more.
        enqueueRefresh(callback);
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "theme/themeadmin_get.php";
    }

    public static abstract class ThemeAdminCallback extends RequestCallback<DataGetThemeAdmin> {

        public ThemeAdminCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataGetThemeAdmin> getClassForJsonData() {
            return DataGetThemeAdmin.class;
        }
    }
}

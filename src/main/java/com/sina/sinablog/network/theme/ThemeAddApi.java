/*
 * Creates a new topic. The name, description, parent type, admin, owner uid, class and the two int
 * flags are packed into the common parameter map. The map is attached to the callback with the URL
 * and timestamp, and the request is sent once as a refresh. The callback parses the reply into
 * DataThemeAdd. ThemeEditApi builds the same fields with the same defaults, plus channel_id.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import android.text.TextUtils;

import com.sina.sinablog.models.jsondata.topic.DataThemeAdd;
import com.sina.sinablog.network.ApiRequest;
import com.sina.sinablog.network.ApiService;

import java.util.HashMap;

/**
 * 创建话题Api/api/theme/theme_add.php
 */
public class ThemeAddApi extends ApiService {

    /**
     * 创建话题
     * @param callback 回调
     * @param description 话题描述
     * @param channel_name 话题名称
     * @param channel_pid 话题类型
     * @param admin 管理员微博uid
     * @param channel_uid 会话用户id
     * @param channelClass 话题级别，为空时传0
     */
    public void addTheme(ThemeAddCallback callback,
                         String description,
                         String channel_name,
                         String channel_pid,
                         String admin,
                         String channel_uid,
                         String channelClass,
                         int is_tougao,
                         int is_audit) {
        HashMap<String, String> params = ApiService.createCommonParams();
        params.put("description", description);
        params.put("channel_name", channel_name);
        params.put("channel_pid", channel_pid);
        // admin is left out entirely when null or empty rather than being sent blank.
        if (!TextUtils.isEmpty(admin))params.put("admin", admin);
        params.put("channel_uid", channel_uid);
        // The key sent is "class". A null or empty channelClass becomes "0": for example, "" sends
        // class=0 while "2" sends class=2.
        params.put("class", TextUtils.isEmpty(channelClass)?"0":channelClass);
        params.put("is_tougao", String.valueOf(is_tougao));
        params.put("is_audit", String.valueOf(is_audit));

        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        callback.setParams(params);

        // There is no paging here, so the request always goes through executeRefresh.
        executeRefresh(callback);
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "theme/theme_add.php";
    }

    public static abstract class ThemeAddCallback extends ApiRequest<DataThemeAdd> {
        public ThemeAddCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataThemeAdd> getClassForJsonData() {
            return DataThemeAdd.class;
        }
    }
}

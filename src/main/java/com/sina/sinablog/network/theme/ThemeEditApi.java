/*
 * Updates an existing topic. It sends the same fields ThemeAddApi sends: description, name, parent
 * id, optional admin, owner uid, class and the two int flags. These go into the common parameters
 * together with channel_id, which selects the topic to change. The callback receives the URL, time
 * and params, the request goes out once through executeRefresh, and the reply is parsed into
 * DataThemeEdit.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import android.text.TextUtils;

import com.sina.sinablog.models.jsondata.topic.DataThemeEdit;
import com.sina.sinablog.network.ApiRequest;
import com.sina.sinablog.network.ApiService;

import java.util.HashMap;

/**
 * 话题编辑Api/api/theme/theme_edit.php
 */
public class ThemeEditApi extends ApiService {

    /**
     * 话题编辑Api
     * @param callback 回调
     * @param channel_id 话题id
     * @param description 话题描述
     * @param channel_name 话题名称
     * @param channel_pid 父级id
     * @param admin 管理员微博uid
     * @param channel_uid 会话用户id
     * @param channelClass 话题级别，为空时传0
     * @param is_tougao 是否允许投稿
     * @param is_audit 是否审核
     */
    public void editTheme(ThemeEditCallback callback,
                          String channel_id,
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
        // admin is omitted when null or empty, matching ThemeAddApi.
        if (!TextUtils.isEmpty(admin))params.put("admin", admin);
        params.put("channel_uid", channel_uid);
        // The key sent is "class". A null or empty channelClass is sent as "0", and any other
        // value is passed through unchanged.
        params.put("class", TextUtils.isEmpty(channelClass)?"0":channelClass);
        params.put("is_tougao", String.valueOf(is_tougao));
        params.put("is_audit", String.valueOf(is_audit));
        // channel_id is put last and without any check, so a null id is stored as a null value in
        // the map.
        params.put("channel_id", channel_id);

        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        callback.setParams(params);

        executeRefresh(callback);
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "theme/theme_edit.php";
    }

    public static abstract class ThemeEditCallback extends ApiRequest<DataThemeEdit> {
        public ThemeEditCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataThemeEdit> getClassForJsonData() {
            return DataThemeEdit.class;
        }
    }
}

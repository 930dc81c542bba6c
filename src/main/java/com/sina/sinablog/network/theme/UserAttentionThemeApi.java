/*
 * Loads the topics a user follows. The public fetch method forwards to a private execute helper
 * with fixed values. The helper builds the common parameters from subscribe_uid, mark, size and
 * action and attaches them to the callback with the URL and time. It then calls
 * setIsMainThread(false) on the callback and dispatches according to the action. The callback
 * parses the reply into DataGetUserAttentionTheme.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.topic.DataGetUserAttentionTheme;
import com.sina.sinablog.network.ApiRequest;
import com.sina.sinablog.network.ApiService;

import java.util.HashMap;

/**
 * 我关注的话题列表
 */
public class UserAttentionThemeApi extends ApiService {

    /**
     * Shared request builder for the public fetch method: it prepares the callback and chooses the
     * dispatch path from the action.
     */
    private void execute(UserAttentionThemeCallback callback,
                         int action_type,
                         String subscribe_uid,
                         int status,
                         long mark,
                         int size,
                         String action) {

        HashMap<String, String> params = ApiService.createCommonParams();
        params.put("subscribe_uid", subscribe_uid);
        params.put("mark", String.valueOf(mark));
        params.put("size", String.valueOf(size));
        params.put("action", action);

        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        // This is the only API in the package that calls setIsMainThread(false) on its callback
        // before dispatch.
        callback.setIsMainThread(false);

        // "up" in any case refreshes; anything else, null included, loads more.
        if ("up".equalsIgnoreCase(action)) {
            executeRefresh(callback);
        } else {
            executeLoadMore(callback);
        }
    }

    /**
     * 关注列表-我关注话题列表
     * @param callback        回调
     * @param subscribe_uid   微博uid
     * @param mark            mark标识
     * @param size            分页大小
     * @param action          刷新类型
     */
    public void fetchUserAttentionThemes(UserAttentionThemeCallback callback,
                                         String subscribe_uid,
                                         long mark,
                                         int size,
                                         String action) {

        // Passes 1 for both action_type and status, alongside the caller's uid and paging values.
        execute(callback, 1, subscribe_uid, 1, mark, size, action);
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "theme/get_user_attention_theme.php";
    }

    public static abstract class UserAttentionThemeCallback extends ApiRequest<DataGetUserAttentionTheme> {
        public UserAttentionThemeCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataGetUserAttentionTheme> getClassForJsonData() {
            return DataGetUserAttentionTheme.class;
        }
    }
}

/*
 * Loads the detail list of topics a user follows. The request carries subscribe_uid, the paging
 * mark, size and action, a fixed status of "1" and an optional article_id, all added to the common
 * parameters. These are stored on the callback with the URL and time and dispatched according to
 * the action. The callback declares DataThemeAttentionList as the parsed type. The endpoint is
 * get_user_attention_theme_detail.php, not the path UserAttentionThemeApi uses.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import android.text.TextUtils;

import com.sina.sinablog.models.jsondata.topic.DataThemeAttentionList;
import com.sina.sinablog.network.ApiRequest;
import com.sina.sinablog.network.ApiService;

import java.util.HashMap;

/**
 * 已关注话题列表Api
 */
public class ThemeAttentionDetailApi extends ApiService {

    /**
     * 已关注话题列表
     * @param callback 回调
     * @param subscribe_uid 微博用户id
     * @param mark 加载标识
     * @param size 分页大小
     * @param action 刷新类型
     * @param article_id 文章id
     */
    public void fetchThemeAttentionDetail(ThemeAttentionDetailCallback callback,
                                          String subscribe_uid,
                                          long mark,
                                          int size,
                                          String action,
                                          String article_id) {
        HashMap<String, String> params = ApiService.createCommonParams();
        // Status is hard-coded to "1", so callers cannot pass another value.
        params.put("status", "1");
        params.put("subscribe_uid", subscribe_uid);
        params.put("mark", String.valueOf(mark));
        params.put("size", String.valueOf(size));
        params.put("action", action);
        // article_id is added last and only when non-empty, so a request without an article
        // carries no such key at all.
        if (!TextUtils.isEmpty(article_id)) params.put("article_id", article_id);

        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());

        // "up" in any letter case refreshes; every other value, null included, loads more.
        if ("up".equalsIgnoreCase(action)) {
            executeRefresh(callback);
        } else {
            executeLoadMore(callback);
        }
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "theme/get_user_attention_theme_detail.php";
    }

    public static abstract class ThemeAttentionDetailCallback extends ApiRequest<DataThemeAttentionList> {
        public ThemeAttentionDetailCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataThemeAttentionList> getClassForJsonData() {
            return DataThemeAttentionList.class;
        }
    }
}

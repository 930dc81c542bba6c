/*
 * Loads, page by page, the topics an article is bound to. requestBlogTheme fixes the status filter
 * to "1,2" and delegates to submitBlogTheme. That method assembles the article id, paging mark,
 * size and action, fills the callback and picks the queue according to the action.
 * BlogThemeCallback pairs the reply with DataGetBlogTheme.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import android.text.TextUtils;

import com.sina.sinablog.models.jsondata.topic.DataGetBlogTheme;
import com.sina.sinablog.network.ApiService;
import com.sina.sinablog.network.RequestCallback;

import java.util.HashMap;

/**
 * 获取用户所绑定的话题分类信息
 */

public class BlogThemeRequest extends ApiService {

    /**
     *
     * @param status 话题发布状态, 可多选
     * @param article_id 文章id
     * @param mark 上次请求返回的lastmark值
     * @param size 加载数量
     * @param action 加载动作 up为下拉刷新，down为加载更多
     */
    private void submitBlogTheme(BlogThemeCallback callback, String status, String article_id, long mark, int size, String action) {

        HashMap<String, String> params = createCommonParams();
        // status is omitted when empty, although the only caller always passes "1,2".
        if(!TextUtils.isEmpty(status)){
            params.put("status", status);
        }
        params.put("article_id", article_id);
        params.put("mark", String.valueOf(mark));
        params.put("size", String.valueOf(size));
        params.put("action", action);

        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());

        // Only "up", in any letter case, goes through enqueueRefresh; "down" and every other
        // value, including null, go through enqueueLoadMore. For example, action "UP" refreshes.
        if ("up".equalsIgnoreCase(action)) {
            enqueueRefresh(callback);
        } else {
            enqueueLoadMore(callback);
        }
    }

    /**
     * 请求文章已绑定的话题
     * @param callback
     * @param article_id
     * @param mark
     * @param size
     * @param action
     */
    public void requestBlogTheme(BlogThemeCallback callback, String article_id, long mark, int size, String action) {
        // "1,2" is the comma-separated multi-select status value sent to the server.
        submitBlogTheme(callback, "1,2", article_id, mark, size, action);
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "theme/get_blog_theme.php";
    }

    public static abstract class BlogThemeCallback extends RequestCallback<DataGetBlogTheme> {

        public BlogThemeCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataGetBlogTheme> getClassForJsonData() {
            return DataGetBlogTheme.class;
        }
    }


}

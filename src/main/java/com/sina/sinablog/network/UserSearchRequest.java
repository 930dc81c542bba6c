/*
 * Searches bloggers by keyword with mark-based paging; the action string is sent to the server and
 * also picks the queue.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataSearchBlogUser;

import java.util.HashMap;

/**
 * 搜索博主: sort 为 "-1" 时不提交
 */
public class UserSearchRequest extends ApiService {

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "search/search_bloguser.php";
    }

    public void searchUsers(UserSearchCallback callback, String keyword, String sort, String mark, int size, String action) {
        HashMap<String, String> params = createCommonParams();
        params.put("qstr", keyword);
        // The check compares against the literal, so a null sort is still put into the map, and
        // "0" sends sort=0.
        if (!"-1".equals(sort)) {
            params.put("sort", sort);
        }
        params.put("mark", mark);
        // The page length goes out as a decimal string.
        params.put("size", String.valueOf(size));
        params.put("action", action);
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        // The match ignores case: "up" or "UP" is queued as a refresh, while "down", any other
        // string or null goes to load-more.
        if ("up".equalsIgnoreCase(action)) {
            enqueueRefresh(callback);
        } else {
            enqueueLoadMore(callback);
        }
    }

    public static abstract class UserSearchCallback extends RequestCallback<DataSearchBlogUser> {
        public UserSearchCallback(Object tag, String pageName) {
            super(tag, pageName);
        }

        @Override
        public Class<DataSearchBlogUser> getClassForJsonData() {
            return DataSearchBlogUser.class;
        }
    }
}

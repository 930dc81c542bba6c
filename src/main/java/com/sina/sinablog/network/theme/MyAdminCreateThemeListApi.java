/*
 * Builds the parameter map for the list of topics the user created or manages, attaches it to the
 * caller's callback along with the endpoint URL and a request timestamp, and dispatches the
 * request. The nested callback tells the shared request layer to parse the reply into
 * DataMyCreateAdminThemeList. The action string picks the dispatch path: "up" in any letter case
 * goes through executeRefresh, and every other value goes through executeLoadMore.
 */
package com.sina.sinablog.network.theme;

import com.sina.sinablog.config.BlogConfig;

import android.text.TextUtils;

import com.sina.sinablog.models.jsondata.topic.DataMyCreateAdminThemeList;
import com.sina.sinablog.network.ApiRequest;
import com.sina.sinablog.network.ApiService;

import java.util.HashMap;

/**
 * 我创建及管理的话题列表
 */
public class MyAdminCreateThemeListApi extends ApiService {

    /**
     * api/theme/my_admin_create_theme_list.php
     * 我创建及管理的话题列表
     */
    public void fetchMyAdminCreateThemeList(MyAdminCreateThemeListCallback callback,
                                            String status,
                                            int data_type,
                                            String blog_uid,
                                            String article_id,
                                            long mark,
                                            int size,
                                            String action) {

        HashMap<String, String> params = ApiService.createCommonParams();
        params.put("status", status);
        params.put("data_type", String.valueOf(data_type));
        params.put("blog_uid", blog_uid);
        // article_id is sent only when it is non-null and non-empty. The other strings are put as
        // given, so a null status or blog_uid lands in the HashMap as a null value.
        if (!TextUtils.isEmpty(article_id)) params.put("article_id", article_id);
        params.put("mark", String.valueOf(mark));
        params.put("size", String.valueOf(size));
        params.put("action", action);

        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());

        // equalsIgnoreCase is called on the literal, so a null action does not throw and simply
        // takes the load-more path.
        if ("up".equalsIgnoreCase(action)) {
            executeRefresh(callback);
        } else {
            executeLoadMore(callback);
        }
    }

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "theme/my_admin_create_theme_list.php";
    }

    public static abstract class MyAdminCreateThemeListCallback extends ApiRequest<DataMyCreateAdminThemeList> {
        public MyAdminCreateThemeListCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataMyCreateAdminThemeList> getClassForJsonData() {
            return DataMyCreateAdminThemeList.class;
        }
    }
}

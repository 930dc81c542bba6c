/*
 * Pages through the users who liked an article: fetchLikeFans puts the article id, cursor, size
 * and direction into the common parameters, and the direction chooses a refresh GET or a load-more
 * GET, whose reply is parsed as DataAttentionFansList.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataAttentionFansList;

import java.util.HashMap;

/**
 * 喜欢博文的用户列表
 */
public class ArticleLikeFansRequest extends ApiService {

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "article/article_like_fans.php";
    }

    public void fetchLikeFans(ArticleLikeFansCallback callback, String articleId, String action, String mark, int size) {
        HashMap<String, String> params = createCommonParams();
        params.put("article_id", articleId);
        params.put("action", action);
        // Here mark is a String and is sent as given, unlike the long cursors of the other list
        // requests.
        params.put("mark", mark);
        params.put("size", String.valueOf(size));
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        // Only "up", in any letter case, refreshes; any other action, null included, loads more.
        if ("up".equalsIgnoreCase(action)) {
            enqueueRefresh(callback);
        } else {
            enqueueLoadMore(callback);
        }
    }

    public static abstract class ArticleLikeFansCallback extends RequestCallback<DataAttentionFansList> {
        public ArticleLikeFansCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataAttentionFansList> getClassForJsonData() {
            return DataAttentionFansList.class;
        }
    }
}

/*
 * Fetches pages of article lists: fetch and fetchPage differ only in the fields they put into the
 * common parameters, and both hand the map to send, which stamps the callback and lets the action
 * choose a refresh GET or a load-more GET whose reply is parsed as DataArticleList.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataArticleList;

import java.util.HashMap;

/**
 * 博文列表: status 为空时不提交
 */
public class ArticleListService extends ApiService {

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "article/article_list.php";
    }

    public void fetch(ArticleListRequest callback, String status, String blogUid, long mark, int size, String action) {
        HashMap<String, String> params = createCommonParams();
        if (status != null) {
            params.put("status", status);
        }
        params.put("blog_uid", blogUid);
        params.put("mark", String.valueOf(mark));
        params.put("size", String.valueOf(size));
        params.put("action", action);
        send(callback, params, action);
    }

    /**
     * 话题内的博文列表
     */
    public void fetchPage(ArticleListRequest callback, String status, String channelId, String blogUid, long mark, int size, String action) {
        HashMap<String, String> params = createCommonParams();
        // fetchPage also adds channel_id and puts status without a null check.
        params.put("status", status);
        params.put("channel_id", channelId);
        params.put("blog_uid", blogUid);
        params.put("mark", String.valueOf(mark));
        params.put("size", String.valueOf(size));
        params.put("action", action);
        send(callback, params, action);
    }

    /**
     * Shared by both fetches so that the stamping and the "up" test live in one place; any action
     * other than "up", in any letter case and null included, is sent as load more.
     */
    private void send(ArticleListRequest callback, HashMap<String, String> params, String action) {
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        if ("up".equalsIgnoreCase(action)) {
            enqueueRefresh(callback);
        } else {
            enqueueLoadMore(callback);
        }
    }

    public static abstract class ArticleListRequest extends RequestCallback<DataArticleList> {
        public ArticleListRequest(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataArticleList> getClassForJsonData() {
            return DataArticleList.class;
        }
    }
}

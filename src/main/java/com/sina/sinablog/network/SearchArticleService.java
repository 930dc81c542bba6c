/*
 * Sends a paged article search by keyword to the search address. The first page goes on the
 * refresh queue and later pages on the load-more queue.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;
import com.sina.sinablog.models.jsondata.DataSearchArticle;

import java.util.HashMap;

/**
 * 博文搜索 (搜索服务, 地址自带查询串)
 */
public class SearchArticleService extends ApiService {

    @Override
    protected String getApiUrl() {
        return BlogConfig.ApiUrls.searchApi;
    }

    public void search(SearchArticleRequest callback, String keyword, int page, int size) {
        // A bare map sent through setParamsNoSign, unlike the services that start from
        // createCommonParams, so only q, page and num go out.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("q", keyword);
        params.put("page", String.valueOf(page));
        params.put("num", String.valueOf(size));
        callback.setParamsNoSign(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        // Any page of 1 or less, 0 included, counts as the first page: page 1 is queued as a
        // refresh and page 2 as a load-more.
        if (page <= 1) {
            enqueueRefresh(callback);
        } else {
            enqueueLoadMore(callback);
        }
    }

    public static abstract class SearchArticleRequest extends RequestCallback<DataSearchArticle> {
        public SearchArticleRequest(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataSearchArticle> getClassForJsonData() {
            return DataSearchArticle.class;
        }
    }
}

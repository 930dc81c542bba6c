/*
 * Adds the login user's like to an article, mirroring ArticleLikeCancelService: like forwards to
 * fetch, which sends the article id with the common parameters as one refresh POST whose reply is
 * parsed as DataString.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataString;

import java.util.HashMap;

/**
 * 喜欢博文
 */
public class ArticleLikeService extends ApiService {

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "article/article_like.php";
    }

    public void like(ArticleLikeRequest callback, String articleId) {
        fetch(callback, articleId);
    }

    public void fetch(ArticleLikeRequest callback, String articleId) {
        HashMap<String, String> params = createCommonParams();
        params.put("article_id", articleId);
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        executeRefresh(callback);
    }

    /**
     * Unlike the cancel callback, this one needs a page name as well as the tag.
     */
    public static abstract class ArticleLikeRequest extends RequestCallback<DataString> {
        public ArticleLikeRequest(Object tag, String pageName) {
            super(tag, pageName);
        }

        @Override
        public Class<DataString> getClassForJsonData() {
            return DataString.class;
        }
    }

    /**
     * Adds nothing to ArticleLikeRequest and is accepted wherever that type is.
     */
    public static abstract class LikeCallback extends ArticleLikeRequest {
        public LikeCallback(Object tag, String pageName) {
            super(tag, pageName);
        }
    }
}

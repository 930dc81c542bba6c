/*
 * Removes the login user's like from an article: cancelLike and fetch do the same thing, adding
 * the article id to the common parameters and sending one refresh POST whose reply is parsed as
 * DataString.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataString;

import java.util.HashMap;

/**
 * 取消喜欢博文
 */
public class ArticleLikeCancelService extends ApiService {

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "article/article_like_cancel.php";
    }

    /**
     * Only forwards to fetch, so both names send the same request.
     */
    public void cancelLike(ArticleLikeCancelRequest callback, String articleId) {
        fetch(callback, articleId);
    }

    public void fetch(ArticleLikeCancelRequest callback, String articleId) {
        HashMap<String, String> params = createCommonParams();
        params.put("article_id", articleId);
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        executeRefresh(callback);
    }

    public static abstract class ArticleLikeCancelRequest extends RequestCallback<DataString> {
        public ArticleLikeCancelRequest(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataString> getClassForJsonData() {
            return DataString.class;
        }
    }

    /**
     * Adds nothing to ArticleLikeCancelRequest; any instance of it can be passed to cancelLike or
     * fetch.
     */
    public static abstract class LikeCancelCallback extends ArticleLikeCancelRequest {
        public LikeCancelCallback(Object tag) {
            super(tag);
        }
    }
}

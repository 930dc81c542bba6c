/*
 * Reposts an article without a note: quoteArticle adds only the article id to the common
 * parameters, stamps the callback and sends one refresh POST, whose reply is parsed as
 * DataArticleID, the same type ArticleCommentRequest uses.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataArticleID;

import java.util.HashMap;

/**
 * 转载博文
 */
public class ArticleQuoteRequest extends ApiService {

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "article/article_quote.php";
    }

    public void quoteArticle(ArticleQuoteCallback callback, String articleId) {
        HashMap<String, String> params = createCommonParams();
        params.put("article_id", articleId);
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        executeRefresh(callback);
    }

    /**
     * Takes a page name as well as the tag, and passes both to RequestCallback.
     */
    public static abstract class ArticleQuoteCallback extends RequestCallback<DataArticleID> {
        public ArticleQuoteCallback(Object tag, String pageName) {
            super(tag, pageName);
        }

        @Override
        public Class<DataArticleID> getClassForJsonData() {
            return DataArticleID.class;
        }
    }
}

/*
 * Reposts an article with a note: commentArticle adds the article id and the text to the common
 * parameters, stamps the callback and sends it once as a refresh POST, whose reply is parsed as
 * DataArticleID.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataArticleID;

import java.util.HashMap;

/**
 * 转载博文并附言
 */
public class ArticleCommentRequest extends ApiService {

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "article/articlequote_comment.php";
    }

    public void commentArticle(ArticleCommentCallback callback, String articleId, String content) {
        HashMap<String, String> params = createCommonParams();
        params.put("article_id", articleId);
        params.put("content", content);
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        executeRefresh(callback);
    }

    /**
     * Takes a page name as well as the tag, and passes both to RequestCallback.
     */
    public static abstract class ArticleCommentCallback extends RequestCallback<DataArticleID> {
        public ArticleCommentCallback(Object tag, String pageName) {
            super(tag, pageName);
        }

        @Override
        public Class<DataArticleID> getClassForJsonData() {
            return DataArticleID.class;
        }
    }
}

/*
 * Loads one article's details: fetchArticleInfo puts the article id, the blog owner and the mode
 * into the common parameters, stamps the callback and always sends a refresh GET, so there is no
 * paging. The reply is parsed as DataArticle.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataArticle;

import java.util.HashMap;

/**
 * 博文详情
 */
public class ArticleInfoRequest extends ApiService {

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "article/get_article_info.php";
    }

    /**
     * @param mode 0 阅读, 1 更新, 2 转载 (ReaderDetailManager.MODE_*)
     */
    public void fetchArticleInfo(ArticleInfoCallback callback, String articleId, String blogUid, int mode) {
        HashMap<String, String> params = createCommonParams();
        params.put("article_id", articleId);
        params.put("blog_uid", blogUid);
        // No check is made on mode; any int is sent as its decimal text.
        params.put("mode", String.valueOf(mode));
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    /**
     * Two constructors, with or without a page name for RequestCallback.
     */
    public static abstract class ArticleInfoCallback extends RequestCallback<DataArticle> {
        public ArticleInfoCallback(Object tag) {
            super(tag);
        }

        public ArticleInfoCallback(Object tag, String pageName) {
            super(tag, pageName);
        }

        @Override
        public Class<DataArticle> getClassForJsonData() {
            return DataArticle.class;
        }
    }
}

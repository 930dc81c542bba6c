/*
 * Changes one article's state and saves articles. deleteArticle, moveToRecycleBin and
 * recoverArticle differ only in the url they give send, which adds the article id to the common
 * parameters and posts a refresh whose reply is parsed as DataArticleID. saveArticle instead
 * builds the fields from an Article and posts them synchronously, returning the raw reply text to
 * its caller.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import android.text.TextUtils;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsondata.DataArticleID;
import com.sina.sinablog.models.jsonui.Article;

import java.io.IOException;
import java.util.HashMap;

/**
 * 博文的删除、回收站和保存
 */
public class ArticleRequest extends ApiService {

    @Override
    protected String getApiUrl() {
        // Only the delete call uses this url; the recycle bin calls and saveArticle pass their
        // own.
        return BlogConfig.API_URL + "article/article_del.php";
    }

    public void deleteArticle(ArticleCallback callback, String articleId) {
        send(callback, getApiUrl(), articleId);
    }

    public void moveToRecycleBin(ArticleCallback callback, String articleId) {
        send(callback, BlogConfig.API_URL + "article/articlerecycle_del.php", articleId);
    }

    public void recoverArticle(ArticleCallback callback, String articleId) {
        send(callback, BlogConfig.API_URL + "article/articlerecycle_recover.php", articleId);
    }

    /**
     * Each call gets its own parameter map and its own request time.
     */
    private void send(ArticleCallback callback, String url, String articleId) {
        HashMap<String, String> params = createCommonParams();
        params.put("article_id", articleId);
        callback.setParams(params);
        callback.setUrl(url);
        callback.setRequestTime(System.currentTimeMillis());
        executeRefresh(callback);
    }

    /**
     * 同步发布或修改博文, 返回服务端的原始结果: 有 article_id 的博文走修改接口
     */
    public <T extends BaseJsonData> String saveArticle(Class<T> clazz, Article article, Object tag) throws IOException {
        HashMap<String, String> params = createCommonParams();
        // A null or empty article id means a new article: no article_id field is sent and the add
        // endpoint is used.
        boolean edit = !TextUtils.isEmpty(article.getArticle_id());
        if (edit) {
            params.put("article_id", article.getArticle_id());
        }
        params.put("article_title", article.getRealTitle());
        params.put("article_body", article.getRealBody());
        // Class, comment, repost and weibo settings come from the getLocal_* getters while
        // is_secret uses getIs_secret; unlike ArticleEditService.submit, no pic_ids, is_pic or
        // type are sent.
        params.put("class_id", String.valueOf(article.getLocal_class_id()));
        params.put("is_secret", String.valueOf(article.getIs_secret()));
        params.put("allow_comment", String.valueOf(article.getLocal_allow_comment()));
        params.put("allow_repost", String.valueOf(article.getLocal_allow_repost()));
        params.put("is_to_weibo", String.valueOf(article.getLocal_is_to_weibo()));
        if (!TextUtils.isEmpty(article.getArticle_tag())) {
            params.put("article_tag", article.getArticle_tag());
        }
        String url = edit ? BlogConfig.API_URL + "article/article_edit.php"
                : BlogConfig.API_URL + "article/article_add.php";
        // Runs synchronously: the string is returned only after the call finishes, and an
        // IOException from it is not caught here.
        return OkHttpUtils.postString(url, clazz, params, tag);
    }

    public static abstract class ArticleCallback extends RequestCallback<DataArticleID> {
        public ArticleCallback(Object tag, String pageName) {
            super(tag, pageName);
        }

        @Override
        public Class<DataArticleID> getClassForJsonData() {
            return DataArticleID.class;
        }
    }
}

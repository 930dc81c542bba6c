/*
 * Main-thread step that shows a newly fetched article in the reader fragment. Depending on the
 * callback's render flag, it either renders the article fully or pushes the new data into the page
 * already loaded in the web view.
 */
package com.sina.sinablog.ui.reader;

import com.sina.sinablog.models.jsondata.DataArticle;
import com.sina.sinablog.util.JsonMapper;

import org.json.JSONObject;

class ArticleReloadRunnable implements Runnable {

    final ArticleRequestCallback callback;
    final DataArticle article;

    ArticleReloadRunnable(ArticleRequestCallback callback, DataArticle article) {
        this.callback = callback;
        this.article = article;
    }

    @Override
    public void run() {
        if (callback.render) {
            // 直接渲染文章内容
            callback.fragment.renderArticle(article);
        } else {
            // Without a full render, the page's "article/reload" JS handler receives the article
            // as JSON. The like count and state are then refreshed from fragment.article, which
            // the callback set before posting this runnable.
            final JSONObject js = JsonMapper.articleToJson(article);
            callback.fragment.jsBridgeWebView.callHandler("article/reload", js);

            // update like
            callback.fragment.updateLikeState(callback.fragment.article.getLike_num(), callback.fragment.article.isLike());
        }
    }
}

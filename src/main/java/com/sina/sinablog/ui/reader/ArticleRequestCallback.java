/*
 * Routes an article info response to the reader fragment. A failure posts ArticleFailRunnable. A
 * success with article data stores it on the fragment, posts ArticleReloadRunnable, and writes the
 * content cache, the latest cache and the read history. A non-success or empty response posts
 * ArticleErrorRunnable. Every view change is posted to the main looper, while the database writes
 * run on whichever thread delivers the response.
 */
package com.sina.sinablog.ui.reader;

import android.os.Handler;
import android.os.Looper;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.database.ArticleContentDao;
import com.sina.sinablog.database.ArticleHistoryTable;
import com.sina.sinablog.database.ArticleTable;
import com.sina.sinablog.models.jsondata.DataArticle;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.ArticleInfoRequest;
import com.sina.sinablog.ui.account.LoginManager;

/**
 * 请求文章信息回调
 */
class ArticleRequestCallback extends ArticleInfoRequest.ArticleInfoCallback {
    /**
     * When true, ArticleReloadRunnable renders the article from scratch; when false, it updates
     * the page already loaded in the web view.
     */
    final boolean render;
    final ReaderPageFragment fragment;

    ArticleRequestCallback(ReaderPageFragment fragment, Object tag, String blogId, boolean render) {
        super(tag, blogId);
        this.fragment = fragment;
        this.render = render;
    }

    @Override
    public void onRequestFail(ResponseResult<DataArticle> response) {
        new Handler(Looper.getMainLooper()).post(new ArticleFailRunnable(this));
    }

    @Override
    public void onRequestSucc(Object objects) {
        // A result of any other type is ignored, so neither isJumping nor any view changes.
        if (objects instanceof DataArticle) {
            fragment.isJumping = false;
            DataArticle dataArticle = (DataArticle) objects;

            final Article articleContent = dataArticle.data;

            if (dataArticle.isSucc() && articleContent != null) {
                // fragment.article and blogUid are set before the reload runnable is posted,
                // because that runnable reads fragment.article for the like state when it runs.
                fragment.article = articleContent;
                fragment.blogUid = fragment.article.getBlog_uid();
                new Handler(Looper.getMainLooper()).post(new ArticleReloadRunnable(this, dataArticle));

                // 缓存文章
                ArticleContentDao.saveArticle(articleContent);

                // 保存最新缓存
                ArticleTable.saveLatestCache(articleContent);

                // 保存阅读记录
                if (!LoginManager.getInstance().isGuest()) {
                    // Guests get no reading history; only a logged-in uid is stored, together with
                    // the article id and title.
                    ArticleHistoryTable.saveRead(
                            BlogApplication.getInstance().getLoginUid(),
                            articleContent.getArticle_id(),
                            articleContent.getArticle_title());
                }

                // reset tips view
                fragment.hideTipsView();

            } else {
                new Handler(Looper.getMainLooper()).post(new ArticleErrorRunnable(this, dataArticle));
            }
        }
    }
}

/*
 * Keeps a process-wide list of articles whose upload failed and requeues them when a retry
 * broadcast arrives. pushFailed and addFailed add to the list. sendRetryBroadcast sends a
 * broadcast limited to the app's package, and only when the list is not empty. onReceive handles
 * only ACTION_RETRY: it moves every article into ArticleUploadService, empties the list and starts
 * a background upload.
 */
package com.sina.sinablog.ui.article.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ArticleUploadFailReceiver extends BroadcastReceiver {

    public static final String TAG = "ArticleUploadService";

    public static final String ACTION_RETRY = "com.sina.sinablog.articleuploadfail";

    /**
     * Static and shared by the whole process; pushFailed, retryFailed and sendRetryBroadcast
     * synchronize on this list.
     */
    public static final List<Article> failedArticles = new ArrayList<>();

    public static void addFailed(List<Article> articles) {
        if (articles != null && !articles.isEmpty()) {
            failedArticles.addAll(articles);
        }
    }

    public static void pushFailed(Article article) {
        if (article == null) {
            return;
        }
        synchronized (failedArticles) {
            failedArticles.add(article);
        }
    }

    public static void clearFailed() {
        failedArticles.clear();
    }

    private void retryFailed(Context context, Intent intent) {
        if (failedArticles == null || failedArticles.isEmpty()) {
            Logger.error(TAG, "fail stack is empty, then return");
            return;
        }

        Logger.error(TAG, "retry upload article service, size=: " + failedArticles.size());
        synchronized (failedArticles) {
            // Copying the articles and clearing the list happen under one lock, so an article
            // pushed at the same moment is neither lost nor queued twice.
            for (Article article : failedArticles) {
                ArticleUploadService.addArticle(article);
            }
            failedArticles.clear();
        }

        // Starts the upload run that works through the articles just added to
        // ArticleUploadService.
        ActivityNavigator.uploadArticleInBackground(context, null);
    }

    public static void sendRetryBroadcast() {
        synchronized (failedArticles) {
            if (failedArticles == null || failedArticles.isEmpty()) {
                return;
            }
            // setPackage keeps the broadcast inside this app's package.
            Intent intent = new Intent(ACTION_RETRY).setPackage(BlogApplication.getInstance().getPackageName());
            BlogApplication.getInstance().sendBroadcast(intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug(TAG, "receive retry broadcast: " + action);
        // Compares the action ignoring case; any other action is logged and ignored.
        if (ACTION_RETRY.equalsIgnoreCase(action)) {
            retryFailed(context, intent);
        }
    }
}

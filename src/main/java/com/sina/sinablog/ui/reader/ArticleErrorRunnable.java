/*
 * Runs on the main thread when an article request comes back without success or without article
 * data. It reports the error and swaps the reader fragment's loading wheel for the tips view. It
 * reads the fragment through the callback for the blog uid and the views.
 */
package com.sina.sinablog.ui.reader;

import android.text.TextUtils;
import android.view.View;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.models.jsondata.DataArticle;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.ToastUtils;

class ArticleErrorRunnable implements Runnable {
    final ArticleRequestCallback callback;
    final DataArticle article;

    ArticleErrorRunnable(ArticleRequestCallback callback, DataArticle article) {
        this.callback = callback;
        this.article = article;
    }

    @Override
    public void run() {
        // A special error code goes to the dedicated handler only when the logged-in uid equals
        // the fragment's blogUid, that is, when the reader is on their own blog. Every other case
        // shows the server message as a short toast.
        if (CommentErrorHandler.isSpecialCode(article.getCode()) &&
                (TextUtils.equals(BlogApplication.getInstance().getLoginUid(), callback.fragment.blogUid))) {
            CommentErrorHandler.handleSpecialCodeError(callback.fragment.getActivity(), DataConfig2.getAppThemeMode(), article.getCode());
        } else {
            ToastUtils.makeShortToast(callback.fragment.getContext(), article.getMsg());
        }
        // Whichever branch ran, the loading wheel is hidden and the same message stays visible in
        // the tips view.
        callback.fragment.loadingWheel.setVisibility(View.GONE);
        callback.fragment.tipsView.setVisibility(View.VISIBLE);
        callback.fragment.tipsView.setText(article.getMsg());
    }
}

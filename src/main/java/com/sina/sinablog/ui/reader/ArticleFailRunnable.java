/*
 * Main-thread handler for a failed article request: it clears the fragment's isJumping flag and
 * hides its loading wheel, and leaves the tips view untouched.
 */
package com.sina.sinablog.ui.reader;

import android.view.View;

class ArticleFailRunnable implements Runnable {

    final ArticleRequestCallback callback;

    ArticleFailRunnable(ArticleRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.isJumping = false;
        callback.fragment.loadingWheel.setVisibility(View.GONE);
    }
}

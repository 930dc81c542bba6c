/*
 * Retries the background picture upload with the path saved in the callback, once cookie renewal
 * has succeeded.
 */
package com.sina.sinablog.ui.account;

class UploadRetryTask implements Runnable {
    final CookieCheckCallback callback;

    UploadRetryTask(CookieCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.uploadBgPicture(callback.picPath);
    }
}

/*
 * Returns false for every URL, so the WebView loads each navigation itself. The activity passed to
 * the constructor is not kept.
 */
package com.sina.sinablog.ui.password;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every page of the password reset inside the screen's WebView, so that Back steps through
 * them (ResetPwdActivity.onBackPressed).
 */
public class ResetPwdWebViewClient extends WebViewClient {

    public ResetPwdWebViewClient(Activity activity) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}

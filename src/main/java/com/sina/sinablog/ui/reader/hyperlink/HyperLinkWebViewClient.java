/*
 * Updates the owning ReaderHyperLinkActivity's progress bar and failure view as the WebView
 * reports page start, finish and load errors.
 */
package com.sina.sinablog.ui.reader.hyperlink;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links inside the page, shows the progress bar while a page loads and the failure view
 * when it cannot be loaded.
 */
class HyperLinkWebViewClient extends WebViewClient {

    private final ReaderHyperLinkActivity activity;

    HyperLinkWebViewClient(ReaderHyperLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loads the URL in this same view and returns true, so the WebView does not also load it
        // itself.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        activity.progressBar.setVisibility(View.GONE);
        // Nothing in this class hides the failure view again.
        activity.loadFailLayout.setVisibility(View.VISIBLE);
    }
}

/*
 * Forwards progress and title callbacks into fields of the owning ReaderHyperLinkActivity.
 */
package com.sina.sinablog.ui.reader.hyperlink;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Moves the progress bar with the page and shows the page's title in the toolbar.
 */
class HyperLinkChromeClient extends WebChromeClient {

    private final ReaderHyperLinkActivity activity;

    HyperLinkChromeClient(ReaderHyperLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        activity.progressBar.setProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The title is stored even when no title view is visible, so the activity keeps it.
        activity.title = title;
        // May return null, in which case only the stored title changes.
        TextView titleView = activity.getVisibleCenterTitle();
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}

/*
 * Calls the activity's reloadPage on every click.
 */
package com.sina.sinablog.ui.reader.hyperlink;

import android.view.View;

/**
 * The failure view's button: loads the page again.
 */
class RetryClickListener implements View.OnClickListener {

    private final ReaderHyperLinkActivity activity;

    RetryClickListener(ReaderHyperLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.reloadPage();
    }
}

/*
 * Opens a link from an article in a WebView. findViewById sets up the WebView, its clients and a
 * failure layout; initData then loads the URL from saved state after recreation, or else from the
 * intent extra "url". The refresh menu item and the retry button (via RetryClickListener) both
 * call reloadPage. Back walks the page history, a download link is handed to an external viewer
 * and closes the activity, and onDestroy detaches and destroys the WebView.
 */
package com.sina.sinablog.ui.reader.hyperlink;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseActivity;

/**
 * Description: ReaderHyperLinkActivity 文章内超链接
 */
public class ReaderHyperLinkActivity extends BaseActivity implements DownloadListener {

    private static final String TAG = ReaderHyperLinkActivity.class.getSimpleName();
    /**
     * These fields are package-private, so helper classes in this package that receive the
     * activity can reach them.
     */
    View loadFailLayout;
    WebView webView;
    private LinearLayout parentLayout;
    ProgressBar progressBar;
    String title;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hyperlink_web;
    }

    @Override
    protected void findViewById() {
        parentLayout = (LinearLayout) findViewById(R.id.hyperlink_parent_layout);
        progressBar = (ProgressBar) findViewById(R.id.hyperlink_progress);
        webView = (WebView) findViewById(R.id.hyperlink_webview);

        // With this activity as the DownloadListener, any link the WebView treats as a download
        // goes to onDownloadStart instead of being fetched.
        webView.setDownloadListener(this);

        try {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Overview mode together with a wide viewport lays the page out at its own width and zooms
        // it out to fit the screen. Built-in zoom then lets the user scale it back up.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        //增加缩放按钮
        webView.getSettings().setBuiltInZoomControls(true);

        webView.setWebViewClient(new HyperLinkWebViewClient(this));
        webView.setWebChromeClient(new HyperLinkChromeClient(this));

        //加载失败
        loadFailLayout = findViewById(R.id.load_fail_layout);

        TextView tvEmpty = (TextView) findViewById(R.id.common_empty_text);
        tvEmpty.setText(R.string.web_load_fail);
        // setCompoundDrawables draws a drawable only within bounds it already has, so the bounds
        // are set to the drawable's minimum size first.
        Drawable drawableFail = getResources().getDrawable(R.mipmap.icon_failed_or_empty);
        drawableFail.setBounds(0, 0, drawableFail.getMinimumWidth(), drawableFail.getMinimumHeight());
        tvEmpty.setCompoundDrawables(null, drawableFail, null, null);
        TextView tvButton = (TextView) findViewById(R.id.common_empty_btn);
        tvButton.setText(R.string.web_load_refresh);
        if (tvButton != null) {
            tvButton.setOnClickListener(new RetryClickListener(this));
        }
    }

    /*** 重新加载页面 */
    final void reloadPage() {
        // Reloads the current page and hides the failure layout so the WebView shows again. The
        // null checks allow a call before the views are bound.
        if (webView != null) {
            webView.reload();
        }
        if (loadFailLayout != null) {
            loadFailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_web_hyperlink, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_refresh:
                reloadPage();
                break;
        }
        // The super call runs for refresh too, so the base class still sees every item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setPage_name("hyperlink_page");
        // After recreation the URL saved in onSaveInstanceState is used instead of the intent
        // extra, so the user returns to the page they had moved to, not the first link. An empty
        // URL from either source loads nothing.
        if (null != savedInstanceState) {
            String url = savedInstanceState.getString("url");
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        } else {
            Intent intent = getIntent();
            String url = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.toolbar_close_selector);
    }

    @Override
    protected void initCenterTitle(TextView mTvTitle) {
        mTvTitle.setText(title);
    }

    @Override
    public void onBackPressed() {
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's current URL. If the page hasn't loaded one yet, it falls back to the
        // intent's URL, so recreation can still load something.
        String url = webView != null ? webView.getUrl() : null;
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra("url");
        }
        outState.putString("url", url);
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop loading and drop the client so no callbacks reach the closing
        // activity, then blank the page, detach the view from parentLayout and only then destroy
        // it.
        webView.stopLoading();
        webView.setWebViewClient(null);
        webView.loadDataWithBaseURL("about:blank", "<html></html>", "text/html", "UTF-8", null);
        parentLayout.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
        try {
            // Only the first parameter, the download URL, is used. A failure to start the viewer
            // is printed, and the activity finishes either way.
            Uri parse = Uri.parse(s);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, parse);
            startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}

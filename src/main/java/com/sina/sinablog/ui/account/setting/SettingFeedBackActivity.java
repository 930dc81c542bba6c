/*
 * Shows the feedback survey page in a WebView with JavaScript and zoom enabled and the app's user
 * agent. FeedBackWebViewClient steers navigation: a jump back to the survey URL closes the screen,
 * tel: and mailto: links open the dialer or a mail chooser, and other links load in the same view.
 * Each page start removes the named JavaScript interfaces and stops loading when the URL path
 * contains "callbackdata".
 */
package com.sina.sinablog.ui.account.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.config.BlogConfig;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.utils.ToastUtils;

import java.net.URL;
import java.net.URLDecoder;

/**
 * 设置-意见反馈
 */
public class SettingFeedBackActivity extends BaseActivity {

    /**
     * Loaded first, and compared by exact string in shouldOverrideUrlLoading, where a match
     * finishes the activity.
     */
    public final static String FEEDBACK_URL = "https://survey.example/jq/feedback.aspx";
    public WebView webView;
    private String userAgent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_feedback;
    }

    @Override
    protected void initData(final Bundle savedInstanceState) {

    }

    @Override
    protected void applyTheme(final int theme) {
        super.applyTheme(theme);
    }

    @Override
    protected void findViewById() {
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            // Removal is wrapped in try so a failure here does not prevent the page from loading.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        } catch (final Exception e) {
            e.printStackTrace();
        }
        webView.setWebViewClient(new FeedBackWebViewClient());
        // The user agent comes from BlogConfig and is set before loadUrl, so the first request
        // already carries it.
        userAgent = BlogConfig.getUserAgent(webView);
        webView.getSettings().setUserAgentString(userAgent);
        webView.loadUrl(FEEDBACK_URL);
    }

    @Override
    protected void initCenterTitle(TextView centerTitle) {
        centerTitle.setText(R.string.setting_suggest_feedback);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    public class FeedBackWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            try {
                // Runs on every page start, not only the first, on the activity's WebView field.
                SettingFeedBackActivity.this.webView.removeJavascriptInterface("accessibility");
                SettingFeedBackActivity.this.webView.removeJavascriptInterface("accessibilityTraversal");
            } catch (final Exception e) {
                e.printStackTrace();
            }
            try {
                final URL url = new URL(s);
                // Only the path is tested, so "callbackdata" in the query string does not stop
                // loading; an unparsable URL is printed and ignored.
                if (url.getPath().contains("callbackdata")) {
                    webView.stopLoading();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageFinished(WebView webView, String s) {

        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
            Logger.debug("SettingFeedBackActivity", "shouldOverrideUrlLoading url : " + url);
            // After finish, control still falls through to the base class return.
            if (url.equals(FEEDBACK_URL)) {
                finish();

            } else if (url.startsWith("tel:")) {
                try {
                    // Drops the four-character "tel:" prefix and dials with ACTION_CALL. If that
                    // throws, a toast explains and the base result is returned.
                    String phoneNum = url.length() > 4 ? url.substring(4) : "";
                    final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                    startActivity(intent);
                    return true;
                } catch (final Exception ex) {
                    ex.printStackTrace();
                    ToastUtils.makeShortToast(SettingFeedBackActivity.this, R.string.common_no_phone_function);
                }

            } else if (url.startsWith("mailto:")) {
                try {
                    // Drops the seven-character "mailto:" prefix and decodes it as UTF-8. The
                    // address goes into a SENDTO chooser with a fixed subject.
                    String str = url.length() > 7 ? url.substring(7) : "";
                    str = URLDecoder.decode(str, "UTF-8");
                    final Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setType("plain/text");
                    intent.setData(Uri.parse("mailto:" + str));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");
                    startActivity(Intent.createChooser(intent, "发送邮件到："));
                    return true;
                } catch (final Exception e) {
                    e.printStackTrace();
                    ToastUtils.makeShortToast(SettingFeedBackActivity.this, R.string.common_no_email_function);
                }

            } else {
                // Any other URL is loaded into this same WebView before the base class result is
                // returned.
                webView.loadUrl(url);
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }
}

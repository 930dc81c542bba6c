/*
 * Opens a URL in a JavaScript-bridge WebView and reports a verification result back to the app.
 * The URL is read from the bundle under BUNDLE_URL_KEY; if it is missing, nothing loads and the
 * spinner stays on. When the page calls the "altValidateCallback" handler with JSON holding "alt",
 * that value is posted as an AltLoginEvent on EventBus and the activity closes. The nested client
 * sets the center title after each page load, blanking it for passport.weibo.cn pages. It also
 * sends sinablog: links to DeepLinkRouter.
 */
package com.sina.sinablog.ui.login;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.ProgressWheel;
import com.sina.sinablog.models.event.AltLoginEvent;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.reader.views.ReaderJsBridgeWebView;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.util.DeepLinkRouter;

import de.greenrobot.event.EventBus;

import lib.web.jsbridge.BridgeWebViewClient;
import lib.web.jsbridge.JsBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboVerifyActivity extends BaseActivity {
    private static final String logTag = WeiboVerifyActivity.class.getSimpleName();

    public static final String BUNDLE_URL_KEY = "BUNDLE_URL";

    /**
     * pageTitle is null when initCenterTitle first runs and is filled in only by onPageFinished.
     */
    private String pageTitle, url;
    private ProgressWheel loadingWheel;
    public ReaderJsBridgeWebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.ab_common_jsbridge_activity;
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void findViewById() {
        webView = (ReaderJsBridgeWebView) findViewById(R.id.webview);
        loadingWheel = (ProgressWheel) findViewById(R.id.progress_loading);
    }

    @Override
    protected void initCenterTitle(TextView textView) {
        textView.setText(pageTitle);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(BUNDLE_URL_KEY);
        }
        // The spinner is shown before loading starts and hidden 500 ms after a page finishes.
        loadingWheel.setVisibility(View.VISIBLE);
        loadingWheel.bringToFront();
        // An empty URL or a destroyed WebView skips all setup, so the spinner is never hidden.
        if (webView != null && !webView.isDestroyed() && !TextUtils.isEmpty(url)) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.setWebChromeClient(new WebChromeClient() {
            });
            // 页面加载完成后设置标题
            VerifyWebViewClient jsBridgeWebViewClient = new VerifyWebViewClient(webView);
            webView.setWebViewClient(jsBridgeWebViewClient);
            try {
                webView.loadUrl(url);
                // The handler is registered after loadUrl. If the data is not valid JSON or has no
                // "alt" key, the event and finish are skipped, but the callback still answers
                // TRUE.
                webView.registerHandler("altValidateCallback", new JsBridge.JsHandler() {
                    @Override
                    public void handle(Object data, JsBridge.JsCallback jsCallback) {
                        try {
                            String strData = data.toString();
                            JSONObject jsonObject = new JSONObject(strData);
                            String alt = jsonObject.getString("alt");
                            // The event is posted before finish, so subscribers get alt while the
                            // page is closing.
                            EventBus.getDefault().post(new AltLoginEvent(alt));
                            WeiboVerifyActivity.this.finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        jsCallback.onCallback(Boolean.TRUE);
                    }
                });
                // Whatever the page returns is only written to the log.
                webView.callHandler("testJavascriptHandler", new JSONObject(), new JsBridge.JsCallback() {

                    @Override
                    public void onCallback(Object data) {
                        Logger.info(logTag, data.toString());
                    }
                });
            } catch (Exception e) {
                // Any exception from loading or bridge setup is only logged, and the page stays
                // open.
                e.printStackTrace();
            }
        }
    }

    public class VerifyWebViewClient extends BridgeWebViewClient {

        public VerifyWebViewClient(JsBridge addJsInterface) {
            super(addJsInterface);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            String title = view.getTitle();
            // A title containing passport.weibo.cn is replaced with an empty string; any other
            // title, even null, is shown as it is.
            if (!TextUtils.isEmpty(title) && title.contains("passport.weibo.cn")) {
                pageTitle = "";
            } else {
                pageTitle = title;
            }
            // initCenterTitle is called again to push the new pageTitle into the center title view
            // from BaseActivity.
            initCenterTitle(mTvCenterTitle);
            super.onPageFinished(view, url);
            // Hiding the spinner is delayed 500 ms after the page finishes.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingWheel.setVisibility(View.GONE);
                }
            }, 500);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the sinablog: URL itself;
            // DeepLinkRouter handles it with the current themeMode.
            if (url != null && url.startsWith("sinablog:")) {
                Uri uri = Uri.parse(url);
                DeepLinkRouter.route(WeiboVerifyActivity.this, uri, true, themeMode);
                return true;
            } else {
                if (view instanceof ReaderJsBridgeWebView) {
                    ReaderJsBridgeWebView jsBridgeWebView = (ReaderJsBridgeWebView) view;
                    // The bridge client handles the URL only when both views are alive and the URL
                    // is non-empty; otherwise true is returned and the navigation is dropped.
                    if (webView != null && !webView.isDestroyed() && !jsBridgeWebView.isDestroyed() && !TextUtils.isEmpty(url)) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
                return true;
            }
        }
    }
}

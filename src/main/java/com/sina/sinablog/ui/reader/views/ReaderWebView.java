/*
 * A WebView for the reader page that sets its own user agent, accepts third-party cookies on API
 * 21 and later, and routes page-finished and link-click events to two optional listeners. The
 * private ReaderWebViewClient reads those listeners through the view's private accessors on every
 * event, so a listener set or replaced after construction takes effect on the next callback.
 * Scroll changes go to a separate single callback. After destroy(), script execution is skipped
 * because the destroyed flag is checked first.
 */
package com.sina.sinablog.ui.reader.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sina.sinablog.config.BlogConfig;
import com.sina.sinablog.util.Logger;

/**
 * WebView for reader page
 *
 */
public class ReaderWebView extends WebView {

    // Scroll changed callback
    private OnScrollChangedCallback mOnScrollChangedCallback;

    private boolean mIsDestroyed;

    private ReaderWebViewPageFinishedListener mPageFinishedListener;
    private ReaderWebViewUrlClickListener mUrlClickListener;

    public ReaderWebView(Context context) {
        // Delegates to the two-argument constructor, so init() runs exactly once per instance.
        this(context, null);
    }

    public ReaderWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReaderWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ReaderWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Available only on Lollipop and later, because the four-argument WebView constructor is
        // missing on older platforms.
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private ReaderWebViewPageFinishedListener getPageFinishedListener() {
        return mPageFinishedListener;
    }

    private ReaderWebViewUrlClickListener getUrlClickListener() {
        return mUrlClickListener;
    }

    private boolean hasPageFinishedListener() {
        return mPageFinishedListener != null;
    }

    private boolean hasUrlClickListener() {
        return mUrlClickListener != null;
    }

    @SuppressLint("NewApi")
    private void init() {
        // In the layout editor the view is only previewed, so no client, user agent or cookie
        // setup is done there.
        if (isInEditMode()) {
            return;
        }
        // The client keeps a reference back to this view rather than copies of the listeners,
        // which is why the listener setters can be called at any time.
        setWebViewClient(new ReaderWebViewClient(this));

        this.getSettings().setUserAgentString(BlogConfig.getUserAgent(this));

        //allow third-party cookies in this webview
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
    }

    private static boolean isValidClickedUrl(String url) {
        return url != null && url.startsWith("http");
    }

    public boolean canScrollDown() {
        // A positive direction asks whether there is more content below the current viewport; -1
        // in canScrollUp asks about content above it.
        return canScrollVertically(1);
    }

    public boolean canScrollUp() {
        return canScrollVertically(-1);
    }

    @Override
    public void destroy() {
        mIsDestroyed = true;
        super.destroy();
    }

    /**
     * 执行 js 代码
     */
    @SuppressLint("NewApi")
    public void execJavaScriptFromString(String script) {
        // Once destroy() has run, the script is silently dropped instead of reaching a torn-down
        // WebView.
        if (isDestroyed()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // The null callback means any result from the script is discarded; if
                // evaluateJavascript throws, the same script is retried as a javascript: URL.
                evaluateJavascript(script, null);
            } catch (Exception e) {
                loadUrl("javascript:" + script);
            }
        } else {
            loadUrl("javascript:" + script);
        }
    }

    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Image hit testing is done only on finger release, and only when a URL click listener is
        // set.
        if (event.getAction() == MotionEvent.ACTION_UP && mUrlClickListener != null) {
            WebView.HitTestResult touchedData = this.getHitTestResult();
            if (touchedData != null) {
                // Both a plain image and an image inside a link report the image source through
                // getExtra().
                if (touchedData.getType() == WebView.HitTestResult.IMAGE_TYPE || touchedData
                        .getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    String imageUrl = touchedData.getExtra();
                    Logger.debug("ReaderWebView", "onTouchEvent touch imageUrl : " + imageUrl);

                    isValidClickedUrl(imageUrl);
                }
            }
        }

        // An exception from the WebView's own touch handling is printed and reported as an
        // unconsumed event (false) instead of propagating.
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    public void setPageFinishedListener(
            final ReaderWebViewPageFinishedListener pageFinishedListener) {
        mPageFinishedListener = pageFinishedListener;
    }

    public void setUrlClickListener(final ReaderWebViewUrlClickListener urlClickListener) {
        mUrlClickListener = urlClickListener;
    }

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t, int oldl, int oldt);
    }

    /**
     * Static so that it holds the view only through the explicit field, which the constructor
     * requires to be non-null.
     */
    private static class ReaderWebViewClient extends WebViewClient {

        private final ReaderWebView mReaderWebView;

        ReaderWebViewClient(ReaderWebView readerWebView) {
            super();
            if (readerWebView == null) {
                throw new IllegalArgumentException("ReaderWebViewClient requires readerWebView");
            }
            mReaderWebView = readerWebView;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The superclass onPageFinished is not called; the listener, if any, is the only
            // handler.
            if (mReaderWebView.hasPageFinishedListener()) {
                mReaderWebView.getPageFinishedListener().onPageFinished(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            if (mReaderWebView != null) {
                try {
                    // Runs at the start of every page load, so these two named JavaScript
                    // interfaces are removed again before each new page; a failure is printed and
                    // the load continues.
                    mReaderWebView.removeJavascriptInterface("accessibility");
                    mReaderWebView.removeJavascriptInterface("accessibilityTraversal");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // All three conditions must hold: the view is visible, a click listener is set and the
            // URL starts with "http". Only then does the listener's return value decide whether
            // the WebView loads the URL.
            if ((view.getVisibility() == View.VISIBLE) && mReaderWebView.hasUrlClickListener
                    () && isValidClickedUrl(url)) {
                return mReaderWebView.getUrlClickListener().onUrlClick(url);
            }
            // WebView should not deal with url
            return true;
        }

    }

    /**
     * Listen when WebView page load finished
     */
    public interface ReaderWebViewPageFinishedListener {

        void onPageFinished(WebView webView, String url);

    }

    /**
     * Listen when WebView page url clicked
     */
    public interface ReaderWebViewUrlClickListener {

        /**
         * Declared for image clicks along with the view and touch coordinates; implementers must
         * provide it along with onUrlClick.
         */
        boolean onImageUrlClick(String url, View clickView, int touchX, int touchY);

        boolean onUrlClick(String url);

    }

}

/*
 * A JsBridge-based WebView that records whether destroy() has run and forwards each scroll change
 * to one optional callback. ReboundScrollView installs that callback to track when the page
 * reaches its top or bottom.
 */
package com.sina.sinablog.ui.reader.views;

import android.content.Context;
import android.util.AttributeSet;

import lib.web.jsbridge.JsBridge;

/**
 * WebView for webview-reader page
 */
public class ReaderJsBridgeWebView extends JsBridge {

    /**
     * Holds at most one listener; each call to setOnScrollChangedCallback replaces the previous
     * one, and null turns forwarding off.
     */
    private OnScrollChangedCallback mOnScrollChangedCallback;

    /**
     * Set before super.destroy() runs so that isDestroyed() already reports true while the
     * teardown is in progress.
     */
    private boolean mIsDestroyed;

    public ReaderJsBridgeWebView(Context context) {
        super(context);
    }

    public ReaderJsBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReaderJsBridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void destroy() {
        mIsDestroyed = true;
        super.destroy();
    }

    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass handles the scroll first, so the callback sees the new offsets only after
        // the view has applied them.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(l, t, oldl, oldt);
        }
    }

    public void scrollToBottom() {
        // Resets horizontal scroll to 0 and uses the total vertical scroll range as the target y
        // offset.
        scrollTo(0, computeVerticalScrollRange());
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t, int oldl, int oldt);
    }
}

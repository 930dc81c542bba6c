/*
 * Holds one reported script error as read-only values. The fields are package-private, so only
 * code in this package can fill them; until then the URL and message are null and line and column
 * are 0.
 */
package com.calridex.agent.android.instrumentation.webview;

/**
 * A script error reported by a page (event _webview_error): the page, the message, line and
 * column. Filled by the page bridge (SNJavaScriptBridge, which stays out of the build).
 */
public class JSAction {

    String url;
    String detail;
    int line;
    int column;

    public String getUrl() {
        return url;
    }

    /** The error message. */
    public String getDetail() {
        return detail;
    }

    /** The line. */
    public int getLine() {
        return line;
    }

    /** The column. */
    public int getColumn() {
        return column;
    }
}

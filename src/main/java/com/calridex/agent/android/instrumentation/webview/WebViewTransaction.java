/*
 * Holds one page's load timings as read-only values behind getters. The fields are
 * package-private, so only code in this package fills them; the URL starts as null.
 */
package com.calridex.agent.android.instrumentation.webview;

/**
 * The load timings of one page (event _webview), in milliseconds, -1 where the page gave none.
 * Filled by the page bridge (SNJavaScriptBridge, which stays out of the build).
 */
public class WebViewTransaction {

    String url;
    /**
     * Every timing starts at -1 rather than 0, so a measured 0 ms can still be told apart from a
     * timing the page never supplied.
     */
    int responseTime = -1;
    int loadTime = -1;
    int dnsTime = -1;
    int tcpTime = -1;
    int firstPackageTime = -1;
    int domTime = -1;
    int renderTime = -1;
    int interactiveTime = -1;

    public String getUrl() {
        return url;
    }

    public int getResponseTime() {
        return responseTime;
    }

    public int getLoadTime() {
        return loadTime;
    }

    public int getDnsTime() {
        return dnsTime;
    }

    public int getTcpTime() {
        return tcpTime;
    }

    public int getFirstPackageTime() {
        return firstPackageTime;
    }

    public int getDomTime() {
        return domTime;
    }

    public int getRenderTime() {
        return renderTime;
    }

    public int getInteractiveTime() {
        return interactiveTime;
    }
}

/*
 * Decides whether a call is slow and fires a one-off report for failed or slow calls; reportError
 * builds a fresh ErrorReportApi on every call, drops reports it cannot attribute, and sends the
 * rest without waiting on the outcome.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.models.jsondata.DataSimple;

/**
 * Sends failed and slow API calls to the error report endpoint (ErrorReportApi). Codes: BE01001
 * slow, BE01002 HTTP error, BE01003 unparsable body, else the server's own code.
 */
public class ApiErrorHelper {

    private static final String TAG = "ApiErrorHelper";

    /**
     * A call whose network time exceeds this is reported as slow.
     */
    private static final long SLOW_REQUEST_MS = 5000;

    /**
     * Strictly greater: a cost of 5000 is not slow, while 5001 is.
     */
    public static boolean isSlowRequest(long cost) {
        return cost > SLOW_REQUEST_MS;
    }

    public static void reportError(String url, String code, String msg, long cost, long svrDur, String page) {
        ErrorReportApi api = new ErrorReportApi();
        // A failing report is not reported again.
        if (url == null || url.startsWith(api.getApiUrl())) {
            return;
        }
        // Both callbacks are empty, so neither the success nor the failure of the report changes
        // anything.
        api.reportError(new ErrorReportApi.ErrorReportRequest(TAG, page) {
            @Override
            public void onRequestSucc(Object data) {
            }

            @Override
            public void onRequestFail(ResponseResult<DataSimple> result) {
            }
        }, code, url, msg, cost, svrDur);
    }
}

/*
 * Copies request and response facts into a TransactionState: inspectAndInstrument once the request
 * is known, then inspectAndInstrumentResponse when the response arrives.
 */
package com.calridex.agent.android.instrumentation;

import com.calridex.agent.android.Agent;

/**
 * Fills a TransactionState from the request and the response, whatever the HTTP client.
 */
public class TransactionStateUtil {

    public static void inspectAndInstrument(TransactionState state, String url, String httpMethod) {
        // Setting the URL is what later lets TransactionState.end() produce data.
        state.setUrl(url);
        state.setHttpMethod(httpMethod);
        state.setCarrier(Agent.getActiveNetworkCarrier());
        state.setWanType(Agent.getActiveNetworkWanType());
    }

    /**
     * An empty app-data header keeps what the state holds; an unknown length (negative) leaves the
     * received count as counted.
     */
    public static void inspectAndInstrumentResponse(TransactionState state, String appData, int contentLength, int statusCode) {
        if (appData != null && !appData.equals("")) {
            state.setAppData(appData);
        }
        if (contentLength >= 0) {
            // A length of 0 is stored as 0, so an empty body is counted as zero bytes.
            state.setBytesReceived(contentLength);
        }
        // The status code is always overwritten, even with 0.
        state.setStatusCode(statusCode);
    }
}

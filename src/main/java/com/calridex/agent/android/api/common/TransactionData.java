/*
 * Immutable holder: the constructor takes all eight values and each getter returns one of them
 * unchanged.
 */
package com.calridex.agent.android.api.common;

/**
 * The result of one finished HTTP transaction (TransactionState.end()).
 */
public class TransactionData {

    private final String url;
    private final String httpMethod;
    private final int statusCode;
    private final int errorCode;
    /**
     * Held as a double, so 0.25 means a quarter of a second.
     */
    private final double time;
    /**
     * The byte counts are long values, so sizes above the int range still fit.
     */
    private final long bytesSent;
    private final long bytesReceived;
    private final String appData;

    /**
     * Makes no checks: a null url, method or appData and negative counts are stored as given.
     */
    public TransactionData(String url, String httpMethod, int statusCode, int errorCode, double time,
                           long bytesSent, long bytesReceived, String appData) {
        this.url = url;
        this.httpMethod = httpMethod;
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.time = time;
        this.bytesSent = bytesSent;
        this.bytesReceived = bytesReceived;
        this.appData = appData;
    }

    public String getUrl() {
        return url;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Seconds from start to end.
     */
    public double getTime() {
        return time;
    }

    public long getBytesSent() {
        return bytesSent;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public String getAppData() {
        return appData;
    }
}

/*
 * Holds one measured HTTP call as a snapshot of its identity, outcome, timings and sizes.
 * Everything except the DNS, TCP and TLS phase times is fixed in the constructor. Those six times
 * are the only fields changed afterwards, through their setters. getHost derives a host name from
 * the stored URL, and toString gives a one-line summary.
 */
package com.calridex.agent.android.measurement.http;

import java.net.URI;

/**
 * One HTTP call measured by the OkHttp listener, as HarvestSima reports it (event _network or
 * _error). Times are epoch milliseconds, totalTime is in seconds.
 */
public class HttpTransactionMeasurement {

    private final String url;
    private final String httpMethod;
    private final int statusCode;
    private final int errorCode;
    private final long startTime;
    private final double totalTime;
    private final long firstPackageTime;
    private final long requestEndTime;
    private final long endTime;
    private final long uploadStartTime;
    private final long uploadEndTime;
    private final long bytesSent;
    private final long bytesReceived;
    private final String appData;
    private final String responseHeader;
    private final String responseBody;
    /**
     * The phase times are not constructor arguments: each stays 0 until its setter runs, so 0 is
     * also what an untimed phase reads as.
     */
    private long dnsStartTime;
    private long dnsEndTime;
    private long tcpStartTime;
    private long tcpEndTime;
    private long sslStartTime;
    private long sslEndTime;

    /**
     * Stores every argument as given, without checks: null strings, negative sizes and zero times
     * are kept as they are. Several long parameters sit side by side, so a swapped pair still
     * compiles. Keep call sites in this order: first package, request end, end, upload start,
     * upload end.
     */
    public HttpTransactionMeasurement(String url, String httpMethod, int statusCode, int errorCode, long startTime, double totalTime, long firstPackageTime, long requestEndTime, long endTime, long uploadStartTime, long uploadEndTime, long bytesSent, long bytesReceived, String appData, String responseHeader, String responseBody) {
        this.url = url;
        this.httpMethod = httpMethod;
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.startTime = startTime;
        // Seconds, unlike the millisecond times: a call of 2500 ms is stored as 2.5.
        this.totalTime = totalTime;
        this.firstPackageTime = firstPackageTime;
        this.requestEndTime = requestEndTime;
        this.endTime = endTime;
        this.uploadStartTime = uploadStartTime;
        this.uploadEndTime = uploadEndTime;
        this.bytesSent = bytesSent;
        this.bytesReceived = bytesReceived;
        this.appData = appData;
        this.responseHeader = responseHeader;
        this.responseBody = responseBody;
    }

    /**
     * The host of the URL, or the URL itself when it has none.
     */
    public String getHost() {
        // URI.create throws IllegalArgumentException for text that is not valid URI syntax, and
        // NullPointerException for a null URL. The catch turns both into returning url itself,
        // null included.
        try {
            String host = URI.create(url).getHost();
            // Text that parses but has no authority, such as a bare path, gives a null host, so
            // the whole URL is returned instead.
            return host == null ? url : host;
        } catch (Exception e) {
            return url;
        }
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

    public long getStartTime() {
        return startTime;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public long getFirstPackageTime() {
        return firstPackageTime;
    }

    public long getRequestEndTime() {
        return requestEndTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getUploadStartTime() {
        return uploadStartTime;
    }

    public long getUploadEndTime() {
        return uploadEndTime;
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

    public String getResponseHeader() {
        return responseHeader;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public long getDnsStartTime() {
        return dnsStartTime;
    }

    public void setDnsStartTime(long dnsStartTime) {
        this.dnsStartTime = dnsStartTime;
    }

    public long getDnsEndTime() {
        return dnsEndTime;
    }

    public void setDnsEndTime(long dnsEndTime) {
        this.dnsEndTime = dnsEndTime;
    }

    public long getTcpStartTime() {
        return tcpStartTime;
    }

    public void setTcpStartTime(long tcpStartTime) {
        this.tcpStartTime = tcpStartTime;
    }

    public long getTcpEndTime() {
        return tcpEndTime;
    }

    public void setTcpEndTime(long tcpEndTime) {
        this.tcpEndTime = tcpEndTime;
    }

    public long getSslStartTime() {
        return sslStartTime;
    }

    public void setSslStartTime(long sslStartTime) {
        this.sslStartTime = sslStartTime;
    }

    public long getSslEndTime() {
        return sslEndTime;
    }

    public void setSslEndTime(long sslEndTime) {
        this.sslEndTime = sslEndTime;
    }

    @Override
    public String toString() {
        // Leaves out the timestamps, the app data and the response header and body, so the line
        // stays short and carries no response content.
        return "HttpTransactionMeasurement{url=" + url + ", method=" + httpMethod + ", status=" + statusCode
                + ", error=" + errorCode + ", totalTime=" + totalTime + ", sent=" + bytesSent
                + ", received=" + bytesReceived + "}";
    }
}

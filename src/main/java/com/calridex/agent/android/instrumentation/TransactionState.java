/*
 * Collects, field by field, what OkHttp's event callbacks report about one HTTP call, and turns it
 * into a TransactionData when the call ends. Listener callbacks write the timing, size and
 * response fields through the setters as events arrive, possibly from different threads. end()
 * reads those fields once to build the result. end() needs the URL set first and returns null
 * until then; after its first result it returns null again, so each call yields at most one
 * TransactionData.
 */
package com.calridex.agent.android.instrumentation;

import com.calridex.agent.android.api.common.TransactionData;
import com.calridex.agent.android.harvest.HarvestSima;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The timings and sizes of one HTTP call as OkHttp's events report them, until end() turns them
 * into a TransactionData once.
 */
public class TransactionState {

    /**
     * Shared by every state in the process. incrementAndGet makes the first id "1" and never hands
     * out the same number twice, even when calls start on several threads.
     */
    private static final AtomicLong ids = new AtomicLong();

    /** Identifies the state in the listener's debug bookkeeping. */
    public final String id = String.valueOf(ids.incrementAndGet());
    /** The listener callbacks seen, in order (debug only). */
    public final StringBuilder methodstack = new StringBuilder();

    /**
     * Used as the start time when OkHttp never reported one; see getStartTime.
     */
    private final long createTime = System.currentTimeMillis();
    /**
     * These fields are volatile because callbacks write them on one thread while end() or the
     * getters may read them on another. The guarantee is per field: each write becomes visible on
     * its own, not together with the others as a set.
     */
    private volatile boolean complete;
    private volatile long startTimeOkhttp;
    private volatile long firstPackageTime;
    private volatile long requestEndTime;
    private volatile long endTime;
    private volatile long uploadStartTime;
    private volatile long uploadEndTime;
    private volatile long dnsStartTime;
    private volatile long dnsEndTime;
    private volatile long tcpStartTime;
    private volatile long tcpEndTime;
    private volatile long sslStartTime;
    private volatile long sslEndTime;
    private volatile long bytesSent;
    private volatile long bytesReceived;
    private volatile String url;
    private volatile String httpMethod;
    private volatile String carrier;
    private volatile String wanType;
    private volatile String appData;
    private volatile String responseHeader;
    private volatile String responseBody;
    private volatile int statusCode;
    private volatile int errorCode;

    public String getRequestId() {
        return id;
    }

    /**
     * When OkHttp started the call, else when the state was made.
     */
    public long getStartTime() {
        // A start time of 0 means OkHttp never set one. Example: a state made at 1000 with no
        // OkHttp start gives 1000; with an OkHttp start of 1200 it gives 1200.
        return startTimeOkhttp > 0 ? startTimeOkhttp : createTime;
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * Whether the response body is to be kept: only for URLs in the response allow-list.
     */
    public boolean isResponseBody() {
        // A null URL answers false without consulting HarvestSima.
        return url != null && HarvestSima.isIncludedResponseUrl(url);
    }

    /**
     * Ends the transaction: the data once, null when already ended or never started on a URL.
     */
    public synchronized TransactionData end() {
        // The synchronized method and the complete flag together let only one caller through, so
        // two threads ending the same call get one TransactionData and one null.
        if (complete || url == null) {
            return null;
        }
        complete = true;
        // An end time already set by a callback is kept; only a missing one is taken from the
        // clock here.
        if (endTime == 0) {
            endTime = System.currentTimeMillis();
        }
        // Example: an OkHttp start of 1000 and an end of 3500 give 2.5 seconds. Without an OkHttp
        // start, the creation time is the start.
        double seconds = (endTime - getStartTime()) / 1000.0;
        // Only these fields go into TransactionData. The phase times, carrier, network type,
        // response header and response body stay in the state, readable through the getters.
        return new TransactionData(url, httpMethod, statusCode, errorCode, seconds, bytesSent, bytesReceived, appData);
    }

    public long getStartTimeOkhttp() {
        return startTimeOkhttp;
    }

    public void setStartTimeOkhttp(long startTimeOkhttp) {
        this.startTimeOkhttp = startTimeOkhttp;
    }

    public long getFirstPackageTime() {
        return firstPackageTime;
    }

    public void setFirstPackageTime(long firstPackageTime) {
        this.firstPackageTime = firstPackageTime;
    }

    public long getRequestEndTime() {
        return requestEndTime;
    }

    public void setRequestEndTime(long requestEndTime) {
        this.requestEndTime = requestEndTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getUploadStartTime() {
        return uploadStartTime;
    }

    public void setUploadStartTime(long uploadStartTime) {
        this.uploadStartTime = uploadStartTime;
    }

    public long getUploadEndTime() {
        return uploadEndTime;
    }

    public void setUploadEndTime(long uploadEndTime) {
        this.uploadEndTime = uploadEndTime;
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

    public long getBytesSent() {
        return bytesSent;
    }

    public void setBytesSent(long bytesSent) {
        this.bytesSent = bytesSent;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public void setBytesReceived(long bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A non-null URL is what lets end() produce data and lets isResponseBody() consult the
     * allow-list.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getWanType() {
        return wanType;
    }

    public void setWanType(String wanType) {
        this.wanType = wanType;
    }

    public String getAppData() {
        return appData;
    }

    public void setAppData(String appData) {
        this.appData = appData;
    }

    public String getResponseHeader() {
        return responseHeader;
    }

    public void setResponseHeader(String responseHeader) {
        this.responseHeader = responseHeader;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}

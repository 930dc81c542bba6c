/*
 * Holds an action, its callback and the finished OkHttp Request. send hands all three to
 * OkHttpUtils.enqueue, so the request goes out with the URL, parameters and signature it was built
 * with.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.models.jsondata.BaseJsonData;

import okhttp3.Request;

/**
 * A built request held back while the session is renewed, sent as it is once the queue flushes.
 */
public class QueuedRequest<T extends BaseJsonData> {

    private final RequestAction action;
    private final RequestCallback<T> callback;
    private final Request request;

    public QueuedRequest(RequestAction action, RequestCallback<T> callback, Request request) {
        this.action = action;
        this.callback = callback;
        this.request = request;
    }

    /**
     * Package-private, and called from RequestQueue.flush.
     */
    void send() {
        OkHttpUtils.enqueue(action, callback, request);
    }
}

/*
 * Holds one shared list of QueuedRequests. add appends under the object's lock, and flush takes
 * the list out under the lock and then sends each request after releasing it.
 */
package com.sina.sinablog.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests parked by OkHttpUtils while a login or cookie renewal runs; flush() sends them once the
 * new cookies are saved.
 */
public class RequestQueue {

    private static final RequestQueue instance = new RequestQueue();

    private final List<QueuedRequest<?>> requests = new ArrayList<QueuedRequest<?>>();

    public static RequestQueue getInstance() {
        return instance;
    }

    public synchronized void add(QueuedRequest<?> request) {
        requests.add(request);
    }

    public void flush() {
        List<QueuedRequest<?>> pending;
        synchronized (this) {
            // The list is copied and cleared under the lock, and the requests are sent outside it.
            // A request added during the sends waits for the next flush instead of being sent
            // twice or disturbing the loop.
            pending = new ArrayList<QueuedRequest<?>>(requests);
            requests.clear();
        }
        for (QueuedRequest<?> request : pending) {
            request.send();
        }
    }
}

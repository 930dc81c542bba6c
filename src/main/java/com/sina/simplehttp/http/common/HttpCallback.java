/*
 * Receives one request's outcome: the parsed result on success, otherwise the throwable.
 */
package com.sina.simplehttp.http.common;

/**
 * The answer to one request: the parsed bean, or the error. isOnCallback is true when the error
 * was thrown by onSuccess itself.
 */
public interface HttpCallback<T> {

    void onSuccess(T result);

    void onError(Throwable ex, boolean isOnCallback);
}

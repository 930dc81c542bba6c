package com.sina.snbaselib.threadpool.executor;

/**
 * Single-method callback receiving a result of type T.
 */
public interface Callback2<T> {
    public void onResult(T result);
}

/*
 * Implementations get one onResult call per result; nothing here fixes the thread.
 */
package com.sina.snbaselib.threadpool.executor;

/**
 * Single-method callback receiving a result of type T.
 */
public interface Callback<T> {
    public void onResult(T result);
}

/*
 * Unchecked, so callers need not declare it; it carries either a message or a cause.
 */
package com.sina.snbaselib.threadpool.exception;

/**
 * A misuse of the thread pool (TaskExecutor, ThreadPoolRegistry), thrown in debug builds.
 */
public class SNThreadPoolException extends RuntimeException {

    public SNThreadPoolException(String message) {
        super(message);
    }

    public SNThreadPoolException(Throwable cause) {
        super(cause);
    }
}

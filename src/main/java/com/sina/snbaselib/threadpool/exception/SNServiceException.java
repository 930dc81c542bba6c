/*
 * Unchecked, so callers need not declare it; carries either a message or a cause.
 */
package com.sina.snbaselib.threadpool.exception;

/**
 * A misuse of the intent service (SNIntentService), thrown in debug builds.
 */
public class SNServiceException extends RuntimeException {

    public SNServiceException(String message) {
        super(message);
    }

    public SNServiceException(Throwable cause) {
        super(cause);
    }
}

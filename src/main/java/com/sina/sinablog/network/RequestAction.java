/*
 * The two ways a request can be sent; OkHttpUtils.enqueue takes one with each callback, and
 * QueuedRequest keeps it for the resend.
 */
package com.sina.sinablog.network;

/**
 * Whether a request loads the first page (refresh) or the next page (load more). The parsed model
 * reads it back through BaseJsonData.getAction().
 */
public enum RequestAction {
    REQUEST_REFRESH,
    REQUEST_LOADMORE
}

/*
 * Maps a failed call's exception to a fixed negative error code by testing its type in turn. The
 * first match wins, and anything unmatched, null included, gives UNKNOWN.
 */
package com.calridex.agent.android.util;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * The error code that a failed call reports: what kind of network failure it was.
 */
public class ExceptionHelper {

    /**
     * UNKNOWN is -1, distinct from every specific code, all of which are -1000 or below.
     */
    public static final int UNKNOWN = -1;
    public static final int BAD_URL = -1000;
    public static final int TIMED_OUT = -1001;
    public static final int CANNOT_CONNECT_TO_HOST = -1004;
    public static final int DNS_LOOKUP_FAILED = -1006;
    public static final int SECURE_CONNECTION_FAILED = -1200;

    public static int exceptionToErrorCode(Exception e) {
        if (e instanceof UnknownHostException) {
            return DNS_LOOKUP_FAILED;
        }
        if (e instanceof SocketTimeoutException) {
            return TIMED_OUT;
        }
        if (e instanceof ConnectException) {
            return CANNOT_CONNECT_TO_HOST;
        }
        if (e instanceof MalformedURLException) {
            return BAD_URL;
        }
        // instanceof also matches subclasses, so an SSLHandshakeException or
        // SSLPeerUnverifiedException, both SSLExceptions, gives -1200.
        if (e instanceof SSLException) {
            return SECURE_CONNECTION_FAILED;
        }
        return UNKNOWN;
    }
}

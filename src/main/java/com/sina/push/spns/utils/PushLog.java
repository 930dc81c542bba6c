/*
 * Wraps android.util.Log under one static tag. The short names and log only forward to the long
 * ones, so the loggable check sits in verbose, debug, info and e. getStackTraceString only formats
 * a throwable into text.
 */
package com.sina.push.spns.utils;

import android.util.Log;

/**
 * The push SDK's log: one tag per app key ({@link #init}), quiet unless printing is switched on
 * (PushConfig.setPushLoggable). Errors and warnings are always written.
 */
public class PushLog {

    private static String tag = "SPNS";

    /**
     * volatile, so a switch made on another thread is seen by the next call without locking.
     */
    static volatile boolean loggable = false;

    public static void init(String appKey) {
        // Calls made before init log under "SPNS". For example, init("abc") gives "SPNS_abc", and
        // a later init replaces the tag for every caller.
        tag = "SPNS_" + appKey;
    }

    public static void verbose(String msg) {
        if (loggable) Log.v(tag, msg);
    }

    public static void debug(String msg) {
        if (loggable) Log.d(tag, msg);
    }

    public static void info(String msg) {
        if (loggable) Log.i(tag, msg);
    }

    public static void log(String msg) {
        info(msg);
    }

    public static void warn(String msg) {
        Log.w(tag, msg);
    }

    public static void error(String msg) {
        Log.e(tag, msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void i(String msg) {
        info(msg);
    }

    public static void w(String msg) {
        warn(msg);
    }

    /** The byte-level traces of the socket: written only when printing is on. */
    public static void e(String msg) {
        if (loggable) Log.e(tag, msg);
    }

    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }
}

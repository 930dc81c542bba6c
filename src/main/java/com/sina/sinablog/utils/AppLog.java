/*
 * Thin wrappers over android.util.Log. Each builds its tag as "SinaBlog-" plus the enum constant's
 * name, so T.API logs under "SinaBlog-API".
 */
package com.sina.sinablog.utils;

import android.util.Log;

/**
 * Logcat with a tag per area of the app.
 */
public class AppLog {

    public enum T {API, EDITOR, MEDIA, POSTS, READER, UTILS}

    private static final String TAG = "SinaBlog";

    public static void debug(T tag, String message) {
        Log.d(TAG + "-" + tag, message);
    }

    public static void info(T tag, String message) {
        Log.i(TAG + "-" + tag, message);
    }

    public static void warn(T tag, String message) {
        Log.w(TAG + "-" + tag, message);
    }

    public static void error(T tag, Throwable tr) {
        // tr must be non-null, since getMessage is called on it.
        Log.e(TAG + "-" + tag, tr.getMessage(), tr);
    }
}

/*
 * Writes one info-level device log line per listener call under the tag okhttp_apm. Example: stage
 * "end", path "cancel" and index 3 print end(cancel) #3 followed by the URL.
 */
package com.calridex.agent.android.instrumentation.okhttp3;

import android.util.Log;

/**
 * Debug trace of the listener's calls (OkHttpEventListener.debug): start and end of each call,
 * with the index of the call and the path that ended it.
 */
public class Okhttp3SimaUtil {

    public static void logOkhttp(String url, String stage, int index) {
        Log.i("okhttp_apm", stage + " #" + index + " " + url);
    }

    public static void logOkhttp(String url, String stage, String path, int index) {
        Log.i("okhttp_apm", stage + "(" + path + ") #" + index + " " + url);
    }
}

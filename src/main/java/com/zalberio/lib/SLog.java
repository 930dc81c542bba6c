package com.zalberio.lib;

import android.util.Log;

/**
 * The module host's log, to the device log under the tag "ZalbeRio".
 */
public class SLog {

    private static final String TAG = "ZalbeRio";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): the SDK's log,
// handed on to android.util.Log.
package com.umeng.socialize.utils;

import android.util.Log;

public final class SocializeLog {
    private SocializeLog() {
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}

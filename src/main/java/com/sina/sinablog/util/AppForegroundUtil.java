/*
 * Asks the platform for this process's own importance and answers true only when it is exactly the
 * foreground level; no state is kept between calls.
 */
package com.sina.sinablog.util;

import android.app.ActivityManager;

/**
 * Whether the app's process is the one the user sees.
 */
public class AppForegroundUtil {

    public boolean isForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}

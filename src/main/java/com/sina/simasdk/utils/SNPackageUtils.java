/*
 * One static context shared by the SDK, set through the singleton and read statically.
 */
package com.sina.simasdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Holds the application context that SNLogGlobalPrams.setup hands in, for the SDK's statics.
 */
public class SNPackageUtils {

    private static final SNPackageUtils instance = new SNPackageUtils();

    private static Context context;

    public static SNPackageUtils getInstance() {
        return instance;
    }

    public void setContext(Context c) {
        // Keeps the application context rather than the caller's activity, so no screen is held;
        // null clears it.
        context = c == null ? null : c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        // Needs setContext first; otherwise context is null and this throws NullPointerException.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }
}

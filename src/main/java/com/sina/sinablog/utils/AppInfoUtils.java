/*
 * Both public getters share one package-manager lookup per call. When the app's own package is not
 * found, they give "" or 0 instead of failing.
 */
package com.sina.sinablog.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version of the installed app, from the package manager.
 */
public class AppInfoUtils {

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for no extra sections; only versionName and versionCode are read from
            // the result.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }
}

package com.yixia.upload.util;

import android.content.Context;
import android.os.Build;

/**
 * Device facts that the upload SDK puts into its requests and log lines.
 */
public class DeviceUtils {

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The app's version name, or "" when the package can't be read. */
    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}

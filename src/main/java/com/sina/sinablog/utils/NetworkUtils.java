/*
 * Every check reads the active network from the connectivity service at the time of the call, so
 * nothing is cached. A missing service or no active network counts as disconnected. Several public
 * names only forward to isNetworkAvailable. checkNetwork runs that same check and adds a short
 * toast when it is false.
 */
package com.sina.sinablog.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sina.sinablog.R;

/**
 * Network state of the device, from the connectivity service.
 */
public class NetworkUtils {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Available means the active network reports isConnected, not just that one exists.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Only the network type is tested, so this can be true while Wi-Fi is still connecting;
        // isWifiConnected adds the connected check.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context) && isNetworkAvailable(context);
    }

    /**
     * "wifi", the mobile subtype name (e.g. "LTE"), or "none".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any connected type other than Wi-Fi returns the platform's subtype name for it.
        return info.getSubtypeName();
    }

    /**
     * Tells the user when there is no network, and returns whether there is one.
     */
    public static boolean checkNetwork(Context context) {
        if (isNetworkAvailable(context)) {
            return true;
        }
        // Decided by the same check as isNetworkAvailable, so the toast shows exactly when false
        // is returned.
        ToastUtils.makeShortToast(context, R.string.common_network_disconnect);
        return false;
    }
}

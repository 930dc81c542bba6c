package com.yixia.upload.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network state of the upload SDK: availability, the network type name sent with requests, and
 * the device address written to its log.
 */
public class NetworkUtils {

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /** "WIFI", "MOBILE", ... as the system names it, or "NONE" without a network. */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = activeInfo(context);
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    /** As getNetworkTypeName, with the mobile subtype (for example "MOBILE_LTE"). */
    public static String getNetworkTypeNameEx(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE && info.getSubtypeName() != null) {
            return info.getTypeName() + "_" + info.getSubtypeName();
        }
        return info.getTypeName();
    }

    /** The first non-loopback address, IPv4 only when useIPv4 is set; "" when there is none. */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    String host = address.getHostAddress();
                    boolean isIPv4 = host.indexOf(':') < 0;
                    if (useIPv4 == isIPv4) {
                        return host;
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces to read
        }
        return "";
    }
}

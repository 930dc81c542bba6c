/*
 * Keeps the last observed connection type in static volatile fields that any thread can read.
 * update queries ConnectivityManager and writes the same value to networkType, currentNetworkType
 * and current. getNetworkInfo describes the active network as text, and the nested receiver calls
 * update on every broadcast it gets.
 */
package com.sina.push.spns.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network as last seen ({@link #update}): the SDK opens no socket and sends no request while it
 * is UNKNOW. Updated at start and on each connectivity broadcast.
 */
public class NetworkState {

    public static volatile NetworkType networkType = NetworkType.UNKNOW;
    public static volatile NetworkType currentNetworkType = NetworkType.UNKNOW;
    public static volatile NetworkType current = NetworkType.UNKNOW;
    /** Sent as Proxy-Authorization when set; nothing in the app sets it. */
    public static volatile String proxyAuthorization;

    public static void update(Context context) {
        NetworkType type = NetworkType.UNKNOW;
        NetworkInfo info = activeInfo(context);
        // A network that exists but is not connected counts as UNKNOW, the same as no network.
        // Every connected type other than Wi-Fi, Ethernet included, counts as MOBILE.
        if (info != null && info.isConnected()) {
            type = info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
        }
        networkType = type;
        currentNetworkType = type;
        current = type;
    }

    /** "type:subtype:extra" of the active network, or "none". */
    public static String getNetworkInfo(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null) {
            return "none";
        }
        // String concatenation prints a null part as null, so a network with no extra info ends in
        // :null.
        return info.getTypeName() + ":" + info.getSubtypeName() + ":" + info.getExtraInfo();
    }

    private static NetworkInfo activeInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** Keeps the state current while the push service runs. */
    public static class NetworkChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            update(context);
        }
    }
}

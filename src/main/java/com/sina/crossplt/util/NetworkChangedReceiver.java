/*
 * Reports the device's connection type to the native side through CpltUtil.invoke on the /var/set
 * path. This happens on demand and on every broadcast this receiver gets.
 */
package com.sina.crossplt.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sina.crossplt.CpltUtil;

import org.json.JSONObject;

public class NetworkChangedReceiver extends BroadcastReceiver {

	/**
	 * Sends the current network to the native side, e.g. {"network":"wifi"}; "none" without a
	 * connection. Before setup, invoke ignores the call.
	 */
	public static void setNetworkState(Context context) {
		try {
			String type = "none";
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				// Only Wi-Fi is named as such. Any other connected type, Ethernet included, is
				// reported as mobile.
				type = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
			}
			JSONObject network = new JSONObject();
			network.put("network", type);
			CpltUtil.invoke("/var/set", network.toString());
		} catch (Exception e) {
			// Any exception is only printed, never passed to the caller.
			e.printStackTrace();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		setNetworkState(context);
	}
}

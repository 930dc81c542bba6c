/*
 * Sends the system's default HTTP proxy to the native layer as a "/var/set" call. SetupSDK calls
 * it once directly, and onReceive calls it again each time this receiver gets a broadcast.
 */
package com.sina.crossplt.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Proxy;

import com.sina.crossplt.CpltUtil;

import org.json.JSONObject;

public class ProxyChangedReceiver extends BroadcastReceiver {

	public static void setProxyState(){
		try {
			String proxyStr = "";
			String host = Proxy.getDefaultHost();
			int port = Proxy.getDefaultPort();
			// With no host or a port of 0 or less, an empty string is sent; otherwise the JSON is,
			// for example, {"http-proxy":"proxy.local:8080"}.
			if(host != null && port > 0) {
				JSONObject proxy_obj = new JSONObject();
				proxy_obj.put("http-proxy", host + ":" +  String.valueOf(port));
				proxyStr = proxy_obj.toString();
			}
			CpltUtil.invoke("/var/set", proxyStr);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		setProxyState();
	}
}

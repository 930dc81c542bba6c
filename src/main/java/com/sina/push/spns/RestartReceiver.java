/*
 * Broadcast receiver that PushSystemMethod holds for a single restart. When the app-id-specific
 * restart action arrives, it re-enables the push service and runs appStart. On any broadcast it
 * then unregisters itself, printing an unregister failure rather than letting it propagate.
 */
package com.sina.push.spns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.push.spns.utils.PushLog;

/**
 * handle restart spns service 
 */
class RestartReceiver extends BroadcastReceiver {
	final PushSystemMethod pushSystemMethod;

	RestartReceiver(PushSystemMethod pushSystemMethod) {

		this.pushSystemMethod = pushSystemMethod;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String restartAction = "com.sina.restart.action." + this.pushSystemMethod.config.getAppId();
		PushLog.debug("mReceiver -> onReceive : " + restartAction);
		if (restartAction.equals(action)) {
			PushLog.debug("onReceive restartAction:" + restartAction);
			this.pushSystemMethod.setPushServiceEnabled(true);
			this.pushSystemMethod.appStart();
		}

		try {
			this.pushSystemMethod.context.unregisterReceiver(this.pushSystemMethod.restartReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

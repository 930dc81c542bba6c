/*
 * Process-wide entry point that apps call to configure and drive the push service. Most calls
 * either write a value into the shared PushConfig or build an intent for the configured service
 * action. Such an intent may carry an integer under "key.command": 1 when disabling, 2 for a new
 * gdid, 3 for business data, 5 to refresh the connection, and no command for a plain start. It
 * then goes through PushUtils.prepareIntent and startService. start() stores the can-push flag,
 * then the enabled flag, then calls appStart, which either starts the service or reports the
 * device serial.
 */
package com.sina.push.spns;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.sina.push.spns.model.ClickFeedBean;
import com.sina.push.spns.net.NetworkState;
import com.sina.push.spns.receiver.PushMsgRecvService;
import com.sina.push.spns.utils.PushConfig;
import com.sina.push.spns.utils.PushLog;
import com.sina.push.spns.utils.PushUtils;
import com.sina.push.spns.utils.StatLogger;

@SuppressLint("NewApi")
public class PushSystemMethod {

	private static PushSystemMethod instance;
	Context context;
	PushConfig config;

	private PushSystemMethod(Context context) {
		this.context = context;
		config = PushConfig.getInstance(context);
		NetworkState.update(this.context);
	}

	/**
	 * Get instance of spns api
	 * @param context
	 * @return
	 */
	public synchronized static PushSystemMethod getInstance(Context context) {
		// The first caller's context is kept, and contexts passed on later calls are ignored.
		if (instance == null) {
			instance = new PushSystemMethod(context);
		}
		return instance;
	}

	/**
	 * Notify app start.
	 */
	public void appStart() {
		PushMsgRecvService.gIsInit = true;
		if (this.config.hasAid()) {
			PushLog.debug("appStart AidExist startService");

			Intent i = new Intent(this.config.getServiceAction());
			PushUtils.prepareIntent(context, i);
			context.startService(i);

		} else {
			// Without an aid the service is not started here; reportDeviceSerial sends command 2
			// only when the serial differs from the stored gdid.
			PushLog.debug("appStart RequestGdid excute");
			this.reportDeviceSerial();
		}
	}

	public String getAid() {
		String aid = this.config.getAid();
		PushLog.debug(aid + "");
		return aid;
	}

	public String getDeviceSerial() {
		return this.config.getDeviceSerial();
	}

	public String getGdid() {
		return this.config.getGdid();
	}

	/**
	 * Initialization push SDK.
	 * @param appKey
	 * @param appSec
	 * @param channel
	 * @param version
	 * @param packageName
	 * @param s
	 * @param c
	 */
	public void initialize(String appKey,String appSec,String channel,String version,String packageName,String s,String c) {
		this.config.init(appKey, appSec, PushUtils.getDeviceId(context), channel, version, packageName, s, c);
	
		PushLog.init(String.valueOf(appKey));
	}

	private void reportDeviceSerial() {
		String gdid = this.config.getDeviceSerial();

		// The serial is recorded as stat event 1 on every call, even when nothing is sent.
		StatLogger
				.getInstance(this.context)
				.record(String.valueOf(1), gdid);

		// The serial is stored as the new gdid before it is sent, so a repeat call with an
		// unchanged serial sends nothing. For example, stored "a" and serial "b" send command 2
		// once, and the next call finds them equal.
		if (!this.config.getGdid().equals(gdid)) {
			this.config.setGdid(gdid);
			Intent i = new Intent(this.config.getServiceAction());
			i.putExtra("key.command", 2);
			i.putExtra("key.gdid", gdid);
			PushUtils.prepareIntent(this.context, i);
			this.context.startService(i);
		}
	}

	private boolean isSinaNotification(Intent i) {

		return i.getBooleanExtra("key.notification.from.sina.mps." + this.config.getAppId(),false);
	}

	/**
	 * One-shot receiver registered by reStartService; it unregisters itself on the first broadcast
	 * it receives.
	 */
	BroadcastReceiver restartReceiver = new RestartReceiver(this);

	/**
	 * Restarts the push service once the restart broadcast arrives.
	 */
	public synchronized void reStartService(String gsid,String uid) {
		// Registered first; when the app-id-specific restart broadcast arrives, RestartReceiver
		// re-enables the service and runs appStart. This call itself only disables the service and
		// updates the credentials.
		this.context.registerReceiver(this.restartReceiver, new IntentFilter(
				"com.sina.restart.action." + this.config.getAppId()));
		this.setPushServiceEnabled(false);

		if (!TextUtils.isEmpty(gsid)) {
			this.setGsid(gsid);
		}
		if (!TextUtils.isEmpty(uid)) {
			this.setUid(uid);
		}
	}

	/**
	 * build notified intent
	 */
	public Intent rebuildNotifyActionIntent(Intent i,String appID) {
		// The flag and the value are keyed by this app's id, and sendClickFeedBack reads them back
		// with the same keys. The value passed as appID is what it later sends as the message id.
		i.putExtra(
				"key.notification.from.sina.mps." + PushConfig.getInstance(context).getAppId(),
				true);
		i.putExtra(
				"key.notification.data.from.sina.mps."
						+ PushConfig.getInstance(context).getAppId(), appID);
		return i;
	}

	/**
	 * Clears the stored gdid and requests it again.
	 */
	public void refreshGdid() {
		// Clearing the stored gdid makes the inequality in reportDeviceSerial hold for any
		// non-empty serial, so command 2 is sent again.
		this.config.setGdid("");
		this.reportDeviceSerial();
	}

	/**
	 * Refresh push connection.
	 */
	public void refreshPushConnection() {
		Intent i = new Intent(this.config.getServiceAction());
		i.putExtra("key.command", 5);
		PushUtils.prepareIntent(context, i);
		context.startService(i);
	}

	/**
	 * Send data to service which the app has bind.
	 * 
	 * @param data
	 *            data to be sent.
	 */
	public void sendBusinessData(byte[] data) {
		// Null or empty payloads are dropped without sending anything.
		if (data != null && data.length > 0) {
			PushLog.info("PushSystemMethod ---> send business data: "
					+ data.length + "");
			Intent i = new Intent(this.config.getServiceAction());

			i.putExtra("key.command", 3);
			i.putExtra("key.command.params", data);
			PushUtils.prepareIntent(context, i);
			context.startService(i);

		}
	}

	public void sendClickFeedBack(Intent i) {
		try {
			if (this.isSinaNotification(i)) {
				String appID = i.getExtras()
						.getString(
								"key.notification.data.from.sina.mps."
										+ this.config.getAppId());

			// Resets the flag on the caller's intent, so the same intent reports the click only
			// once.
			i.putExtra("key.notification.from.sina.mps."+ PushConfig.getInstance(context).getAppId(),
						false);
				PushLog.debug("ClickFeedBack msgid = " + appID);
				ClickFeedBean click = new ClickFeedBean();
				click.setMsgId(appID);
			Intent intent = new Intent("com.sina.notification.click.action." + this.config.getAppId());
								
				intent.putExtra("key.notification.click.packet" + this.config.getAppId(), click);
				// Sent as a broadcast on the app-id-specific click action, carrying a
				// ClickFeedBean whose message id is the stored value. Any exception on this path
				// is printed and ignored.
				context.sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setC(String c) {
		this.config.putString("key.weibo.c", c);
	}

	/**
	 * Set a flag whether push service can be started.
	 */
	public void setCanPushFlag(int flag) {
		PushLog.debug("setCanPushFlag:" + flag);
		// Only 0 and 1 are accepted, stored as "0" or "1". 0 also disables the service, while 1
		// does not start it.
		if (flag == 0 || flag == 1) {
			this.config.setCanPushFlag(String.valueOf(flag));
			
			if(flag ==0){
				this.setPushServiceEnabled(false);
			}
			
		} else {
			throw new IllegalArgumentException("flag must be 0 or 1");
		}
	}

	/**
	 * set gsid
	 */
	public void setGsid(String gsid) {
		this.config.setGsid(gsid);
	}

	/**
	 * Set push log printable.
	 * @param printable
	 */
	public void setPushLoggable(boolean printable) {
		this.config.setPushLoggable(printable);
	}

	/**
	 * Control whether push service is running.
	 * {@link #start()} and {@link #stop()} control it as well.  
	 * @param flag
	 */
	public void setPushServiceEnabled(boolean flag) {
		PushLog.debug("setPushServiceEnabled:" + flag);
			// The flag is persisted in both directions, but only disabling sends an intent
			// (command 1); enabling takes effect through appStart.
			this.config.setPushServiceEnabled(flag);
		if(!flag){
			Intent i = new Intent(this.config.getServiceAction());
			i.putExtra("key.command", 1);
			PushUtils.prepareIntent(context, i);
			context.startService(i);
		}
	}

	public void setS(String s) {
		this.config.putString("key.weibo.s", s);
	}

	/**
	 * set uid
	 */
	public void setUid(String uid) {
		this.config.setUid(uid);
	}

	/**
	 * Start push service. <1>set canStart flag. <2>set pushService enabled
	 */
	public void start() {

			this.setCanPushFlag(1);
			this.setPushServiceEnabled(true);
			this.appStart();
		
	}

	/**
	 * Stop push service. <1>set pushService enabled
	 */
	public void stop() {

			this.setPushServiceEnabled(false);
		
	}
}

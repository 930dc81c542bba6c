/*
 * Pulls pending push messages over HTTP on a worker thread. startTask spawns a thread running
 * HttpPushTaskRunner, which calls doRequest. doRequest posts device, app and network state,
 * dispatches each returned message to the service, then hands the whole packet to the service's
 * connection object, which decides on socket use and the next poll. The poll alarm, id 6, is
 * scheduled through the service's scheduler using a static interval shared by every instance.
 */
package com.sina.push.spns.connection;

import android.os.Bundle;
import android.os.SystemClock;

import com.sina.push.spns.exception.PushRequestException;
import com.sina.push.spns.net.HttpUtil;
import com.sina.push.spns.net.NetworkState;
import com.sina.push.spns.parser.HttpMessageParser;
import com.sina.push.spns.response.HttpPushMsgPacket;
import com.sina.push.spns.response.PushMsgPacket;
import com.sina.push.spns.service.SinaPushService;
import com.sina.push.spns.utils.PushConfig;
import com.sina.push.spns.utils.PushLog;
import com.sina.push.spns.utils.StatLogger;

import java.io.IOException;

/**
 * http task handle all http request
 */
public class HttpPushTask {

	/** http request url **/
	private String msgUrl = "https://api.weibo.cn/2/push/sc_get_msgs";

	/** default poll interval **/
	private static volatile long pollInterval = 5 * 60 * 1000L;

	Thread thread = null;
	volatile boolean running = false;

	StatLogger statistics;

	private PushConfig config;
	private SinaPushService service;
	private boolean enabled = true;

	public HttpPushTask(SinaPushService pService) {
		this.service = pService;
		this.config = this.service.getPrefs();
		this.statistics = service.getStatLogger();
		this.enabled = true;
	}

	/**
	 * do the real http request
	 * 
	 * @param type
	 */
	final void doRequest(int type) {
		PushLog.debug("HTTPPushTask.Request");
		Bundle b = new Bundle();
		b.putString("", this.config.getAid());
		b.putString("gdid", this.config.getGdid());
		b.putString("appid", this.config.getAppId());
		b.putString("gsid", this.config.getGsid());
		b.putString("uid", String.valueOf(this.config.getUid()));
		b.putString("", this.config.getRequestExtra());
		b.putString("network_type", NetworkState.networkType.name());
		b.putString("", NetworkState.getNetworkInfo(this.service.getApplicationContext()));
		b.putString("type", String.valueOf(type));
		b.putString("client_ua", this.config.getClientUa());
		// lc_state carries the socket connection state reported by the service's connection
		// object.
		b.putString("lc_state", String
				.valueOf(this.service.getSocketConnection().getSocketState()));

		try {
			HttpPushMsgPacket pack = HttpMessageParser.parse(HttpUtil.post(
					msgUrl, b, service));
			PushLog.debug("HTTPPushTask.Rec: " + pack);

			if (pack != null) {
				statistics.recordEvent(String
						.valueOf(8), String
						.valueOf(pack.getResult()), NetworkState.networkType.name());
			}

			// Result 0 means success: messages are dispatched only when the count is positive,
			// then the packet always goes to handleHttpPacket. Result 1 starts a fresh request of
			// the same type on a new thread. Any other result, or a null packet, stops here.
			if (pack != null && pack.getResult() == 0) {
				if (pack.getMessageCount() > 0) {
					for (int i = 0; i < pack.getPushMsgList().size(); i++) {
						PushMsgPacket msgPacket = (PushMsgPacket) pack
								.getPushMsgList().get(i);
						service.handlePushMsg(msgPacket);

					}
				}

				service.getSocketConnection().handleHttpPacket(pack);

			} else if (pack != null && pack.getResult() == 1) {
				startTask(type);
			}

		} catch (IOException e) {
			// IO failures are recorded twice, as an IO error for the URL and as exception event
			// 14; request exceptions get only the event.
			this.statistics.recordIoError(e, this.msgUrl);
			this.statistics
					.recordException(String.valueOf(14),
							HttpPushTask.class.getName(), "request",
							e.getMessage());
			PushLog.error("get http push request err", e);
		} catch (PushRequestException e) {
			this.statistics
					.recordException(String.valueOf(14),
							HttpPushTask.class.getName(), "request",
							e.getMessage());
		}
		return;

	}

	/**
	 * schedule alarm to do http request
	 */
	public void scheduleAlarm() {
		if (this.service.getScheduler() != null) {
			// For example, with the default 300000 ms interval the first alarm is due five minutes
			// after the current elapsed-realtime clock.
			long when = SystemClock.elapsedRealtime() + pollInterval;
			this.service.getScheduler().scheduleAlarm(6, pollInterval,
					when);
		}
	}

	/**
	 * start http task
	 * @param type
	 */
	public void startTask(int type) {
		// Each call starts a new thread without checking running; the runner clears running and
		// thread when doRequest ends.
		running = true;
		HttpPushTaskRunner runner = new HttpPushTaskRunner(this, type);
		thread = new Thread(runner);
		thread.setName("HttpPush-task");
		thread.start();
	}

	/**
	 * set the poll interval
	 * @param interval interval in millisecond
	 */
	public void setPollInterval(long interval) {
		// The field is static, so this changes the interval for every instance and for the next
		// scheduleAlarm call.
		pollInterval = interval;
	}

	/**
	 * control whether http request enabled
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		// Not read by doRequest; callers such as PushConnectionManager.handleSignal check
		// isEnabled before starting a pull.
		this.enabled = enabled;
	}

	/**
	 * cancel http alarm
	 */
	public void cancelAlarm() {
		if (this.service.getScheduler() != null) {
			this.service.getScheduler().cancelAlarm(6);
		}
	}

	/**
	 * get switch state of http request
	 * @return
	 */
	public boolean isEnabled() {
		return enabled;
	}

}

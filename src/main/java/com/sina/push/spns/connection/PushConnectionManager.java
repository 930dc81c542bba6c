/*
 * Coordinates the socket and HTTP push channels for the service. The socket task reports progress
 * through onConnected and onRetry: repeated socket failures turn HTTP pulls on, and a working
 * socket turns them off. Every HTTP reply passes through handleHttpPacket. It starts the socket
 * task when the connect type asks for it, records that type, and reschedules the poll alarm with
 * random jitter.
 */
package com.sina.push.spns.connection;

import com.sina.push.spns.message.BusinessDataMessage;
import com.sina.push.spns.message.ClickFeedBackMessage;
import com.sina.push.spns.response.HttpPushMsgPacket;
import com.sina.push.spns.service.BytesServicePacket;
import com.sina.push.spns.service.PushMessage;
import com.sina.push.spns.service.SinaPushService;
import com.sina.push.spns.utils.PushConfig;
import com.sina.push.spns.utils.PushLog;
import com.sina.push.spns.utils.StatLogger;

import java.util.Random;

/**
 * manager of connections
 */
public class PushConnectionManager {


	private HttpPushTask httpTask;

	private SocketPushTask socketTask;

	/* service object */
	private SinaPushService service;

	private PushConfig config;

	private StatLogger statistics;

	public PushConnectionManager(SinaPushService pService) {
		this.service = pService;
		this.config = service.getPrefs();
		this.statistics = service.getStatLogger();
		this.socketTask = new SocketPushTask(this.service);

		this.httpTask = new HttpPushTask(service);

		if (ConnectionStatusHolder.getInstance(this.config).isOnline()) {
			this.httpTask.scheduleAlarm();
		}

	}

	public void startSocketTask() {
		// toggleTaskRunner stops a task that is already running, so callers check isSocketRunning
		// first when they only want to start it.
		if (socketTask != null) {
			socketTask.toggleTaskRunner();
		}
	}

	public void startHttpTask(int type) {
		if (httpTask != null) {
			httpTask.startTask(type);
		}
	}

	public void handleSignal(long signal) {

		// Example through onRetry: attempts 1 only re-enables HTTP. Attempts of 2 or more start an
		// HTTP pull of type 5 while HTTP is enabled, which lasts until onConnected or an HTTP
		// reply disables it.
		if (signal == 1L) {
			httpTask.setEnabled(true);
		}

		if (signal >= 2L) {
			PushLog.debug("SocketPushTaskRunner.doesn't work\uff0cRun HttpPushTask");
			if (httpTask.isEnabled()) {
				startHttpTask(5);
			}
		}

	}

	/** The socket reached the data state: no HTTP pull is needed while it lasts. */
	public void onConnected() {
		httpTask.setEnabled(false);
	}

	/** Called before each back-off of the socket task with the failed attempts so far. */
	public void onRetry(long attempts) {
		handleSignal(attempts);
	}

	public void sendFeedback(ClickFeedBackMessage clickFeedBackMessage) {
		if (socketTask != null) {
			socketTask.sendFeedback(clickFeedBackMessage);
		}
	}

	/**
	 * handle http packet
	 * @param packet
	 */
	public void handleHttpPacket(HttpPushMsgPacket packet) {
		// socket starter
		switch (packet.getConnectType()) {
		case 0:
			break;
		// Type 1 starts the socket and stops HTTP polling, type 2 starts the socket but keeps the
		// alarm, and 0 or unknown types change neither.
		case 1:
			if (!isSocketRunning()) {
				startSocketTask();
			}
			httpTask.cancelAlarm();
			break;
		case 2:
			if (!isSocketRunning()) {
				startSocketTask();
			}
			break;
		default:
			break;
		}
		ConnectionStatusHolder.getInstance(this.config).setStatus(
				packet.getConnectType());

		// close http request
		httpTask.setEnabled(false);

		if (ConnectionStatusHolder.getInstance(this.config).isOnline()) {
			// Example: a wait of 300 gives 300000 ms, and nextInt(120) - 60 spans -60..59, so the
			// interval lands between 240000 and 359000 ms. A short wait such as 30 can go
			// negative, and then the alarm is left as it was.
			long timervar = packet.getReconnectWait() * 1000;
			PushLog.debug("isHttpConnectionOpen, reset HttpPushTaskAlarm interval="
					+ timervar);
			if (timervar > 0) {
				// random variation of up to one minute either way
				int extraWait = (new Random().nextInt(120) - 60) * 1000;
				timervar += extraWait;
				if (timervar > 0) {
					PushLog.debug("adjust http connection interval=" + timervar
							+ ",var=" + extraWait);
					httpTask.setPollInterval(timervar);
					httpTask.cancelAlarm();
					httpTask.scheduleAlarm();
				}
			}
		}
	}

	public void handleServicePacket(PushMessage pushMessage) {

		if (pushMessage != null) {

			switch (pushMessage.getType()) {
			// Only type 6 is handled: its bytes are wrapped as a business-data packet, which the
			// socket task writes only while in its data state.
			case 6:
				if (socketTask != null) {
					byte[] bytes = ((BytesServicePacket) pushMessage).getBytes();
					BusinessDataMessage businessMessage = new BusinessDataMessage(
							bytes);
					socketTask.sendUploadMessage(businessMessage.toPacket());
				}
				break;

			}
		}

	}

	public void pauseSocketTask() {
		if (socketTask != null) {
			socketTask.pauseTaskRunner();
		}
	}

	public void reconnect() {
		pauseSocketTask();
		startSocketTask();
	}

	public void cancelHttpAlarm() {
		if (httpTask != null) {
			httpTask.cancelAlarm();
		}
	}

	public boolean isSocketRunning() {
		if (null != socketTask) {
			return socketTask.isTaskRunning();
		}
		return false;
	}

	public int getSocketState() {
		if (null != socketTask) {
			return socketTask.getConnectState();
		}
		return 0;
	}

	public void sendHeartBeat() {
		if (null != socketTask) {
			socketTask.sendHeartBeat();
		}
	}

	public SocketPushTask getSocketTask() {
		if (null != socketTask) {
			return socketTask;
		}
		return null;
	}

}

/*
 * Drives the persistent push socket as a state machine run by a PushTask. The current state moves
 * between four PushState objects whose field names differ from their classes: idleState holds a
 * ConnectionState, connectingState an AuthState, authState a LoginState and dataState a DataState.
 * handleAuthResult, disconnect, a failed heartbeat and setState change the current state.
 * Feedback, uploads and heartbeats are written only in the data state, and the gateway address,
 * server host, idle timeout and last-activity time are exposed through getters.
 */
package com.sina.push.spns.connection;

import android.os.SystemClock;

import com.sina.push.spns.connection.state.AuthState;
import com.sina.push.spns.connection.state.ConnectionState;
import com.sina.push.spns.connection.state.DataState;
import com.sina.push.spns.connection.state.LoginState;
import com.sina.push.spns.connection.state.PushState;
import com.sina.push.spns.message.ClickFeedBackMessage;
import com.sina.push.spns.message.HeartBeatMessage;
import com.sina.push.spns.response.AuthPacket;
import com.sina.push.spns.service.AidResponseParser;
import com.sina.push.spns.service.SinaPushService;
import com.sina.push.spns.socket.RawPacket;
import com.sina.push.spns.socket.SocketConnection;
import com.sina.push.spns.utils.PushConfig;
import com.sina.push.spns.utils.PushLog;
import com.sina.push.spns.utils.StatLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;

/**
 * socket task implement
 */
public class SocketPushTask {

	private SocketConnection socket = null;
	private PushTask taskRunner;

	StatLogger statistics;

	private PushConfig config;

	private static final long DEFAULT_IDLE_TIMEOUT = 5 * 60 * 1000L;

	/**
	 * Starts at construction time on the elapsed-realtime clock and changes only through
	 * setLastActiveTime.
	 */
	private long lastActiveTime = SystemClock.elapsedRealtime();
	/** not active: keep connection timer **/
	private long idleTimeout = DEFAULT_IDLE_TIMEOUT;
	/** gateway ip and port for socket connection **/
	private String gatewayIp;
	private int gatewayPort;

	private int connectType;
	private String serverHost;

	private Timer heartbeatTimer;

	SinaPushService service;

	/** pending feedback messages, keyed by message id **/
	private HashMap pendingMessages = new HashMap();

	PushState idleState;
	PushState connectingState;
	PushState authState;
	PushState dataState;
	PushState currentState;

	public SocketPushTask(SinaPushService pService) {

		this.service = pService;
		this.config = this.service.getPrefs();
		this.idleState = new ConnectionState(this);
		this.connectingState = new AuthState(this);
		this.authState = new LoginState(this);
		this.dataState = new DataState(this);
		this.currentState = this.idleState;

		this.statistics = this.service.getStatLogger();
		taskRunner = new PushTask(this, this);
	}

	/**
	 * get current state code
	 * @return
	 */
	public int getStateCode() {
		// Calls execute on the current state each time and returns what it returns, so it is not a
		// plain getter.
		return this.currentState.execute();
	}

	/**
	 * handle auth result
	 * 
	 * @param authPacket
	 * @return
	 */
	public int handleAuthResult(AuthPacket authPacket) {

		int status = authPacket.getResult();
		if (status == 0) {
			// On success the aid is stored if it is new, and only a changed aid is announced to
			// the service, as an AidResponseParser message carrying the app id.
			if (PushAidManager.getInstance(service).updateAid(
					authPacket.getAid())) {
				AidResponseParser aidp = new AidResponseParser();
				aidp.setAppId(config.getAppId());
				aidp.setAid(authPacket.getAid());
				this.service.insertMessage(aidp);
			}

			gatewayIp = authPacket.getGatewayIp();
			gatewayPort = authPacket.getGatewayPort();
			// Success moves to authState, which holds the LoginState, with the packet's gateway
			// address already stored.
			currentState = authState;

			return 0;
		} else {
			statistics.recordEvent(String.valueOf(10), String
					.valueOf(status), authPacket.toString());
			currentState = idleState;
		}

		// Failures return 17 when the server status is 17 and 33 for every other status. For
		// example, status 5 records event 10, falls back to idle and returns 33.
		return status != 17 ? 33 : 17;
	}

	public void setConnectType(int connectType) {
		this.connectType = connectType;
	}

	public void setLastActiveTime(long lastActiveTime) {
		this.lastActiveTime = lastActiveTime;
	}

	public void setState(PushState currentState) {
		this.currentState = currentState;
	}

	/**
	 * send feedback message to server
	 * @param clickFeedBackMessage
	 */
	public void sendFeedback(ClickFeedBackMessage clickFeedBackMessage) {
		try {
			// Outside the data state nothing is stored or sent; an IO failure is recorded but the
			// state is left unchanged.
			if (currentState.equals(dataState)) {
				PushLog.debug("PushTask.DataState.sendClickFeedBack");
				PushLog.debug("send: " + clickFeedBackMessage);
				// The first message stored for a message id is kept; a repeat with the same id is
				// still written but does not replace it.
				if (!pendingMessages.containsKey(clickFeedBackMessage.getMsgId())) {
					pendingMessages.put(clickFeedBackMessage.getMsgId(),
							clickFeedBackMessage);
				}
				socket.writeMessage(clickFeedBackMessage.toPacket());
			}
		} catch (IOException e) {
			statistics.recordIoError(e, "sendClickFeedBack");
		}
	}

	public void sendUploadMessage(RawPacket packet) {
		try {
			if (currentState.equals(dataState)) {
				PushLog.info("SocketPushTask.DataState.sendBusinessUploadMessage");
				if (packet != null) {
					socket.writeMessage(packet);
				}
			}
		} catch (IOException e) {
			// Upload write failures are only logged, unlike heartbeat failures, which close the
			// socket.
			PushLog.warn("sendBusinessUploadMessage failed");
		}
	}

	public void setSocket(SocketConnection socket) {
		this.socket = socket;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public void disconnect() {
		if (socket != null)
			socket.close();
		// Alarm 2 is cancelled after the state returns to idle; the socket reference itself is
		// kept.
		this.currentState = this.idleState;
		if (this.service.getScheduler() != null) {
			this.service.getScheduler().cancelAlarm(2);
		}

	}

	public void setGatewayPort(int gatewayPort) {
		this.gatewayPort = gatewayPort;
	}

	public void setIdleTimeout(long idleTimeout) {
		this.idleTimeout = idleTimeout;
	}

	public void setGatewayIp(String gatewayIp) {
		this.gatewayIp = gatewayIp;
	}

	/**
	 * toggle running state of task thread
	 */
	public void toggleTaskRunner() {
		if (taskRunner != null) {
			// A running runner is interrupted only when it is waiting; a running runner that is
			// not waiting is left as it is.
			if (taskRunner.isRunning()) {
				PushLog.debug("PushTaskRunner is running: interrupt");
				stopTaskRunner();
			} else {
				PushLog.debug("PushTaskRunner isnot running: start");
				taskRunner.start();
			}
		}
	}

	public void pauseTaskRunner() {
		if (taskRunner != null && taskRunner.isRunning())
			taskRunner.stop();
	}

	public void stopTaskRunner() {
		if (taskRunner != null && taskRunner.isWaiting()) {
			taskRunner.interruptThread();
		}
	}

	public boolean isTaskRunning() {
		if (taskRunner != null) {
			return taskRunner.isRunning();
		}
		return false;
	}

	public int getConnectState() {
		if (taskRunner != null && taskRunner.isRunning()) {
			// Returns 1 in the data state and 2 in any other state, but only while the runner is
			// running with zero attempts; otherwise it returns 0.
			if (taskRunner.getAttempts() == 0) {
				return this.currentState instanceof DataState ? 1 : 2;
			}
		}
		return 0;
	}

	/**
	 * send heartbeat to server
	 */
	public void sendHeartBeat() {
		try {
			if (currentState.equals(dataState)) {
				PushLog.debug("PushTask.DataState.sendHeartBeat");

				HeartBeatMessage heartBeatMessage = new HeartBeatMessage(
						config.getAid(), Integer.parseInt(config.getAppId()));
				PushLog.debug("send: " + heartBeatMessage);
				statistics.recordEvent(String.valueOf(17), this.config.getAid(), this.config.getAppId());
				// The 10 second timeout timer is created before the write, so it is already
				// counting while the write runs; cancelHeartBeatTimeout stops it.
				heartbeatTimer = createTimeoutTimer();
				socket.writeMessage(heartBeatMessage.toPacket());
				afterHeartbeatSent();
			}
			// Outside the data state this returns at once without touching the socket.
			return;
		} catch (IOException e) {
			statistics.recordIoError(e, "heartbeat");
		}catch (NumberFormatException e) {
			statistics.recordException(String.valueOf(14), SocketPushTask.class.getName(), "sendHeartBeat", e.getMessage());
		}
		// a failed heartbeat drops the connection
		socket.close();
		// Reached only from the two catch blocks; after closing, the state falls back to idle.
		currentState = this.idleState;
	}

	private void afterHeartbeatSent() {

	}

	private Timer createTimeoutTimer() {
		PushLog.debug("HeartBeat gettimeOutTimer");
		try {
			Timer scheduler = new Timer();
			scheduler.schedule(new HeartBeatTimeoutTask(this, socket), 10000L);
			return scheduler;
		} catch (Exception e) {
			e.printStackTrace();
			statistics.recordException(String.valueOf(14), SocketPushTask.class.getName(), "getHBTimeOutTimer", e.getMessage());

		}
		// Null on failure, in which case cancelHeartBeatTimeout does nothing.
		return null;
	}

	public void cancelHeartBeatTimeout() {
		if (heartbeatTimer != null) {
			PushLog.debug("HeartBeat cancel Timer");
			heartbeatTimer.cancel();
		}
	}

	public String getServerHost() {
		return serverHost;
	}

	public int getConnectType() {
		return connectType;
	}

	public String getGatewayIp() {
		return gatewayIp;
	}

	public SocketConnection getSocket() {
		return socket;
	}

	public int getGatewayPort() {
		return gatewayPort;
	}

	public StatLogger getStatistics() {
		return statistics;
	}

	public HashMap getPendingMessages() {
		return pendingMessages;
	}

	public PushState getIdleState() {
		return idleState;
	}

	public PushState getConnectingState() {
		return connectingState;
	}

	public PushState getAuthState() {
		return authState;
	}

	public PushState getDataState() {
		return dataState;
	}

	public PushConfig getConfig() {
		return config;
	}

	public SinaPushService getService() {
		return service;
	}

	public long getLastActiveTime() {
		return lastActiveTime;
	}

	public long getIdleTimeout() {
		return idleTimeout;
	}

}

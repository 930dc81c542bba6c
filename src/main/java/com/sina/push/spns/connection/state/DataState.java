/*
 * Data step of the connection state machine: it holds the logged-in socket open, blocking on reads
 * and dispatching each packet by type until the server sends a disconnect or an error ends the
 * loop. Heartbeats cancel the pending heartbeat timeout and may change the idle alarm period, push
 * messages go to the service and may be acknowledged, and click replies settle or resend pending
 * feedback. Every exit cancels alarm 2 and the heartbeat timeout and closes the socket.
 */
package com.sina.push.spns.connection.state;

import android.os.SystemClock;

import com.sina.push.spns.connection.SocketPushTask;
import com.sina.push.spns.exception.PushRequestException;
import com.sina.push.spns.message.ClickFeedBackMessage;
import com.sina.push.spns.message.PushFeedBackMessage;
import com.sina.push.spns.net.NetworkState;
import com.sina.push.spns.parser.BinMessageParser;
import com.sina.push.spns.response.ClickMsgPacket;
import com.sina.push.spns.response.DisconnectPacket;
import com.sina.push.spns.response.HeartBeatPacket;
import com.sina.push.spns.response.Packet;
import com.sina.push.spns.response.PushMsgPacket;
import com.sina.push.spns.socket.RawPacket;
import com.sina.push.spns.utils.PushLog;

import java.io.IOException;

/**
 * 有消息推送<br>
 * 客户端维持与网关的长连接，接收并处理心跳、推送消息、断开连接及点击反馈数据包
 * 
 */
public class DataState implements PushState {
	private SocketPushTask connection;

	public DataState(SocketPushTask connection) {
		this.connection = connection;
	}

	private void handleHeartBeat(Packet packet) {
		connection.cancelHeartBeatTimeout();

		// The server sends seconds and the alarm works in milliseconds, so 240 becomes 240000.
		long interval = ((HeartBeatPacket) packet).getHeartBeatTime() * 1000;

		// The alarm is rescheduled only when the period changes, e.g. from 300000 to 240000 ms; an
		// equal value keeps the running alarm.
		if (connection.getIdleTimeout() != interval) {

			PushLog.debug("previous=" + connection.getIdleTimeout()
					+ ",server set HB inteval= " + interval);

			connection.setIdleTimeout(interval);
			connection.getService().getScheduler().cancelAlarm(2);
			// First trigger is one period after now on the elapsed-realtime clock, which keeps
			// counting in deep sleep.
			long time = SystemClock.elapsedRealtime() + connection.getIdleTimeout();
			connection.getService().getScheduler().scheduleAlarm(2, connection
					.getIdleTimeout(), time);
		}
	}

	private void handlePushMessage(Packet packet) throws IOException {
		PushMsgPacket msgPacket = (PushMsgPacket) packet;
		connection.getService().handlePushMsg(msgPacket);
		if (null != msgPacket) {
			connection.getStatistics().addEvent(String.valueOf(7), msgPacket.getMsgID());
		}

		// Feedback is sent only when the packet asks for it with 1; a write failure is rethrown so
		// execute returns 48.
		if (1 == msgPacket.getFeedBack()) { // provide Feedback
			PushFeedBackMessage feedMessage = new PushFeedBackMessage(
					String.valueOf(msgPacket.getMsgID()), connection.getConfig()
							.getGdid());
			PushLog.debug("send: " + feedMessage);
			try {
				connection.getSocket().writeMessage(feedMessage.toPacket());
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	private int handleDisconnect(Packet packet) throws InterruptedException {
		try {
			DisconnectPacket disPacket = (DisconnectPacket) packet;

			int closeTime = disPacket.getCloseWait();
			int reconnectTime = disPacket.getReconnectWait();

			// Waits the server's close delay before closing, e.g. closeWait 2 sleeps 2000 ms.
			Thread.sleep(closeTime * 1000);
			connection.getSocket().close();
			connection.getService().getScheduler().cancelAlarm(2);
			connection.getStatistics().addEvent(String.valueOf(18),
					String.valueOf(disPacket.getReason()),
					String.valueOf(disPacket.getCloseWait()),
					String.valueOf(disPacket.getReconnectWait()));
			// reconnectWait -1 returns 64, which stops the task loop; any other value, e.g. 30,
			// sleeps 30000 ms and returns 0 so the loop resets its attempt count.
			if (-1 == reconnectTime) {
				connection.setState(connection.getIdleState());
				return 64;
			}

			Thread.sleep(reconnectTime * 1000);
			connection.setState(connection.getIdleState());
			return 0;

		} catch (InterruptedException ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	private void handleClickFeedback(Packet packet) {
		ClickMsgPacket clickPacket = (ClickMsgPacket) packet;
		PushLog.debug("ClickFeedBack received result : "
				+ clickPacket.getResult());
		// Result 0 only drops the pending entry; result 1 drops it and resends the stored
		// ClickFeedBackMessage; other results and unknown message IDs change nothing.
		if (clickPacket.getResult() == 0) {
			if (connection.getPendingMessages().containsKey(
					clickPacket.getMsgID())) {
				connection.getPendingMessages().remove(
						clickPacket.getMsgID());
				PushLog.debug("ClickFeedBack received result = 0 and remove msgid from hashMap. ");
			}
		} else if (clickPacket.getResult() == 1) {
			if (connection.getPendingMessages().containsKey(
					clickPacket.getMsgID())) {
				ClickFeedBackMessage clickFeedBack = (ClickFeedBackMessage) connection
						.getPendingMessages().get(clickPacket.getMsgID());
				connection.getPendingMessages().remove(
						clickPacket.getMsgID());
				connection.sendFeedback(clickFeedBack);
			}
		}
	}

	@Override
	public int execute() {
		PushLog.debug("PushTask.DataState");
		connection.getStatistics().addEvent(String.valueOf(6), NetworkState.current.toString());

		connection.getService().getStateListener().onConnected();

		try {
			// Alarm 2 is armed once per connection here; handleHeartBeat replaces it when the
			// server changes the period.
			long time = SystemClock.elapsedRealtime() + connection.getIdleTimeout();
			connection.getService().getScheduler().scheduleAlarm(2,
					connection.getIdleTimeout(), time);

			// Only a disconnect packet or an exception leaves this loop. An interrupt goes idle and returns 1, which the
			// task loop neither counts as an attempt nor stops on.
			for (;;) {
				RawPacket rawData = connection.getSocket().readMessage();
				Packet packet = BinMessageParser.parse(rawData);
				PushLog.debug("recv: " + packet);
				if (packet instanceof HeartBeatPacket) {
					handleHeartBeat(packet);
				} else if (packet instanceof PushMsgPacket) {
					handlePushMessage(packet);
					// Only push messages update the last active time; heartbeats and click replies
					// do not.
					connection.setLastActiveTime(SystemClock.elapsedRealtime());
				} else if (packet instanceof DisconnectPacket) {
					return handleDisconnect(packet);
				} else if (packet instanceof ClickMsgPacket) {
					handleClickFeedback(packet);
				}
			}
		} catch (InterruptedException ex) {
			connection.getStatistics().addEvent(String.valueOf(14), DataState.class.getName(), "request",
					ex.getMessage());
			connection.setState(connection.getIdleState());
		} catch (PushRequestException ce) {
			PushLog.error("DataState: msg purse Error");
			connection.getStatistics().addEvent(String.valueOf(14), DataState.class.getName(),
					"request", ce.getMessage());
			connection.setState(connection.getIdleState());
			return 48;
		} catch (IOException ex) {
			connection.getStatistics().addException(ex, "DataState");			
			PushLog.error("DataState IOExcption : " + ex.getMessage());
			connection.setState(connection.getIdleState());
			return 48;
		} finally {
			// Runs on every exit, including the return from handleDisconnect, which already
			// cancelled the alarm and closed the socket.
			connection.getService().getScheduler().cancelAlarm(2);
			connection.cancelHeartBeatTimeout();
			if (null != connection.getSocket()) {
				connection.getSocket().close();
			}
		}
		return 1;
	}
}

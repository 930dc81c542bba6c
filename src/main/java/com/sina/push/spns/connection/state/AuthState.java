/*
 * Auth step of the connection state machine: it opens a socket to the server host and connect type
 * held by the task, sends one auth message, parses the reply as an AuthPacket and lets the task's
 * handleAuthResult pick the next state and result code. Failures move the task to idle and return
 * 48, which the task loop retries after a back-off.
 */
package com.sina.push.spns.connection.state;

import com.sina.push.spns.connection.SocketPushTask;
import com.sina.push.spns.exception.PushRequestException;
import com.sina.push.spns.message.AuthMessage;
import com.sina.push.spns.net.NetworkState;
import com.sina.push.spns.parser.BinMessageParser;
import com.sina.push.spns.response.AuthPacket;
import com.sina.push.spns.socket.RawPacket;
import com.sina.push.spns.socket.SocketConnection;
import com.sina.push.spns.utils.PushLog;

import java.io.IOException;

/**
 * 向服务器发送认证消息，并处理返回的认证结果。
 * 
 */
public class AuthState implements PushState {

	private SocketPushTask connection;

	public AuthState(SocketPushTask connection) {
		this.connection = connection;
	}

	@Override
	public int execute() {
		PushLog.debug("PushTask.AuthState");
		connection.getStatistics()
				.addEvent(String.valueOf(4), connection.getConfig().getAppId(),
						connection.getConfig().getGdid(),
						NetworkState.current.toString());

		SocketConnection gatewaySocket = null;
		// Default returned when an exception skips the assignment below.
		int result = 48;

		try {

			gatewaySocket = new SocketConnection(connection.getServerHost(),
					connection.getConnectType(), connection.getService());

			AuthMessage authMessage = new AuthMessage(connection.getConfig()
					.getGdid(), connection.getConfig().getAppId(), connection.getConfig()
					.getToken(), "", Integer.parseInt(connection.getConfig().getSdkVersion()),
					"", 1, 0);
			PushLog.debug("send: " + authMessage);

			RawPacket packet = gatewaySocket.sendAndReceive(authMessage
					.toPacket());
			// The socket serves one request only; the finally block closes it as well when
			// sendAndReceive throws first.
			gatewaySocket.close();

			AuthPacket authPacket = (AuthPacket) BinMessageParser
					.parse(packet);
			PushLog.debug("recv: " + authPacket);

			result = connection.handleAuthResult(authPacket);

		} catch (PushRequestException ce) {
			PushLog.error("AuthState: msg purse Error");
			connection.getStatistics().addEvent(String.valueOf(14), AuthState.class.getName(),
					"request", ce.getMessage());
			// Result stays 48 here too, so a bad reply is retried like a network error.
			connection.setState(connection.getIdleState());
		} catch (IOException ex) {
			connection.getStatistics().addException(ex, "AuthState");
			result = 48;
			connection.setState(connection.getIdleState());
		} finally {
			if (null != gatewaySocket)
				gatewaySocket.close();
		}
		return result;
	}
}

/*
 * Login step of the connection state machine: it opens the task's long-lived socket to the stored
 * gateway IP and port, sends one login message and reads the reply. Result 0 moves the task to
 * DataState, which keeps reading from this same socket; any other result goes idle and returns 33,
 * which stops the task loop.
 */
package com.sina.push.spns.connection.state;

import com.sina.push.spns.connection.SocketPushTask;
import com.sina.push.spns.exception.PushRequestException;
import com.sina.push.spns.message.LoginMessage;
import com.sina.push.spns.net.NetworkState;
import com.sina.push.spns.parser.BinMessageParser;
import com.sina.push.spns.response.LoginPacket;
import com.sina.push.spns.response.Packet;
import com.sina.push.spns.socket.SocketConnection;
import com.sina.push.spns.utils.PushLog;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * 登陆推送 连接指定网关并发送登陆消息，成功后进入数据状态。
 * 
 */

public class LoginState implements PushState {
	private SocketPushTask connection;

	public LoginState(SocketPushTask connection) {
		this.connection = connection;
	}

	@Override
	public int execute() {
		PushLog.debug("PushTask.LoginState");
		connection.getStatistics().addEvent(String.valueOf(5),
				connection.getConfig().getAppId(),
				connection.getConfig().getGdid(), NetworkState.current.toString());

		try {

			// Unlike the other steps, the socket is kept on the task rather than closed here.
			connection.setSocket(new SocketConnection(connection
					.getGatewayIp(), connection.getGatewayPort(),
					connection.getService())); // 链接指定gateway

			LoginMessage loginMessage = new LoginMessage(connection
					.getConfig().getAppId(), Integer.parseInt(connection
					.getConfig().getSdkVersion()), connection.getConfig()
					.getGdid(), 0);
			PushLog.debug("send: " + loginMessage);

			Packet packet = BinMessageParser.parse(connection
					.getSocket().sendAndReceive(loginMessage.toPacket()));
			PushLog.debug("recv: " + packet);

			if (((LoginPacket) packet).getResult() == 0) {
				connection.setState(connection.getDataState());
				return 0;
			} else {
				connection.setState(connection.getIdleState());
				return 33;
			}
		} catch (UnknownHostException e) {
			connection.getStatistics().addException(e, "LoginState");				
			connection.setState(connection.getIdleState());
			return 49;
		} catch (PushRequestException ce) {
			PushLog.error("LoginState: msg purse Error");
			connection.getStatistics().addEvent(String.valueOf(14), LoginState.class.getName(),
					"request", ce.getMessage());
			connection.setState(connection.getIdleState());
		} catch (IOException ex) {
			connection.getStatistics().addException(ex, "LoginState");				
			connection.setState(connection.getIdleState());
		}
		// Reached after a parse or I/O failure; 48 makes the task loop retry after back-off.
		return 48;
	}

}

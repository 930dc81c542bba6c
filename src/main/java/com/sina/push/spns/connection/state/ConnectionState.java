/*
 * Gateway step of the connection state machine: it opens a socket to the gateway named by the
 * blog.push system property, sends one connect message and uses the reply to choose the next
 * state. A ConnectPacket with result 0 stores the returned address and moves on, an AuthPacket is
 * handed to the task's handleAuthResult, and anything else goes idle. Socket and parse failures
 * return 48 for a retry after back-off; a non-zero connect result returns 33 and an unexpected
 * packet 49, both of which stop the task loop.
 */
package com.sina.push.spns.connection.state;

import com.sina.push.spns.connection.SocketPushTask;
import com.sina.push.spns.exception.PushRequestException;
import com.sina.push.spns.message.ConnectMessage;
import com.sina.push.spns.net.NetworkState;
import com.sina.push.spns.parser.BinMessageParser;
import com.sina.push.spns.response.AuthPacket;
import com.sina.push.spns.response.ConnectPacket;
import com.sina.push.spns.response.Packet;
import com.sina.push.spns.socket.RawPacket;
import com.sina.push.spns.socket.SocketConnection;
import com.sina.push.spns.utils.PushLog;

import java.io.IOException;

/**
 * 与网关交互，获取下一步要连接的服务器地址与端口
 * 
 */

public class ConnectionState implements PushState {
	private SocketPushTask connection;
    /**
     * Number of tries to open the gateway socket; at 1 the loop below tries once and a failure
     * returns 48 at once.
     */
    private int retryLimit = 1;
	public ConnectionState(SocketPushTask connection) {
		this.connection = connection;
	}

	@Override
	public int execute() {
		PushLog.debug("PushTask.ConnectionState");
		connection.getStatistics().addEvent(String.valueOf(3),
				connection.getConfig().getAppId(),
				connection.getConfig().getGdid(), connection.getConfig().getDeviceId(),
				String.valueOf(connection.getConfig().getDeviceType()),
				NetworkState.current.toString());

		SocketConnection gatewaySocket = null;

        for (int retryTime = 0; retryTime < retryLimit ; retryTime ++ ) {
		    try {
		    	
		    	// the setting blog.push (host:port) points the SDK at another gateway
		    	String[] gateway = System.getProperty("blog.push", "push-gateway.example:16000").split(":");
		    	// The property value is split on the colon, so index 0 is the host and index 1 the
		    	// port; without the property the built-in default is used.
		    	gatewaySocket = new SocketConnection(gateway[0],
                        Integer.parseInt(gateway[1]), connection.getService());  

		    	break;

		    } catch (IOException ex) {
		    	PushLog.error("Conn IOException:" + ex.getMessage());
		    	connection.getStatistics().addException(ex, "ConnectionState");				
				// Only the final failed try returns; earlier ones continue the loop.
				if (retryTime < retryLimit - 1) {
					continue;
				} else {
					return 48;
				}
		    }
	    }

		try {

			ConnectMessage ConnectMessage = new ConnectMessage(connection
					.getConfig().getGdid(), connection.getConfig().getAppId(),
					connection.getConfig().getToken(),
					Integer.parseInt(connection.getConfig().getSdkVersion()), connection
							.getConfig().getDeviceId(), 123456L, "", 0);
			PushLog.debug("Connection -> send: " + ConnectMessage);
			RawPacket packet = gatewaySocket.sendAndReceive(ConnectMessage
					.toPacket());
			gatewaySocket.close();

			Packet resPacket = BinMessageParser.parse(packet);
			PushLog.debug("Connection -> recv: " + resPacket);

			if (resPacket instanceof ConnectPacket) {
				ConnectPacket connectPacket = (ConnectPacket) resPacket;
				if (connectPacket.getResult() == 0) {

					int needAuth = connectPacket.getNeedAuth();
					// needAuth 1: the address becomes the server host and connect type that
					// AuthState connects to, and the task moves to its connecting state.
					if (1 == needAuth) {
						connection.setServerHost(connectPacket.getServerIp());
						connection.setConnectType(connectPacket
								.getServerPort());
						connection.setState(connection.getConnectingState());
					} else if (0 == needAuth) {
						connection.setGatewayIp(connectPacket.getServerIp());
						connection
								.setGatewayPort(connectPacket.getServerPort());
						connection.setState(connection.getAuthState());
					} else {
						// Any other needAuth value returns 0 and leaves the current state as it
						// was.
						return 0;
					}
					return 0;
				} else {
					connection.setState(connection.getIdleState());
					return 33;
				}

			} else if (resPacket instanceof AuthPacket) {
                AuthPacket authPacket = (AuthPacket) resPacket;
				return connection.handleAuthResult(authPacket);
			} else {
				connection.setState(connection.getIdleState());
			}

		} catch (PushRequestException ce) {
			PushLog.error("CoonnetionState: msg purse Error");
			connection.getStatistics().addEvent(String.valueOf(14), ConnectionState.class.getName(), "request",
					ce.getMessage());
			connection.setState(connection.getIdleState());
            return 48;			
		} catch (IOException ex) {
			connection.getStatistics().addException(ex, "ConnectionState");			
			PushLog.debug("Conn IOExcption : " + ex.getMessage());
			return 48;
		} finally {
			if (null != gatewaySocket)
				gatewaySocket.close();
		}
		return 49;
	}
}

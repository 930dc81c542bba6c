/*
 * Timer task that, when it fires, logs that no heartbeat reply arrived and closes the given
 * socket, ending the connection; DataState calls cancelHeartBeatTimeout each time a heartbeat
 * packet arrives.
 */
package com.sina.push.spns.connection;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import com.sina.push.spns.socket.SocketConnection;
import com.sina.push.spns.utils.PushLog;

class HeartBeatTimeoutTask extends java.util.TimerTask {
	SocketConnection socket = null;
	final SocketPushTask connection;

	public HeartBeatTimeoutTask(SocketPushTask connection, SocketConnection socket) {
		super();
		this.connection = connection;
		this.socket = socket;
	}

	@Override
	public void run() {
		PushLog.debug("HeartBeat TimerTask run");

		final SimpleDateFormat sf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Calendar c = Calendar.getInstance();
		final String timenow = sf.format(c.getTime());

		PushLog.debug("HeartBeat No Response,shut down Connection");
		// A null socket makes the run a no-op apart from logging.
		if (socket != null) {
			socket.close();
		}
	}
}

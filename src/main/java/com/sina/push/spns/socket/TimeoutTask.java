/*
 * Timer task that closes the given SocketConnection when it fires, ending a request that has
 * waited too long.
 */
package com.sina.push.spns.socket;

import com.sina.push.spns.utils.PushLog;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
    final SocketConnection connection;

    TimeoutTask(SocketConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        PushLog.e("TimerTask run");
        connection.close();
    }
}

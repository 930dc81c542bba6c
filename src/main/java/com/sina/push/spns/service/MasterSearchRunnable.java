/*
 * Runs the master election loop for MasterSearcher. While this service is a slave with no known
 * master, it keeps its socket paused and broadcasts its service info. If no master turns up within
 * 5000 ms of the service's start time, it promotes itself to master and starts the socket. Once it
 * is master or a pending master is known, it stops the search and arms the 5-minute state-check
 * alarm (type 1).
 */
package com.sina.push.spns.service;

import android.os.SystemClock;

import com.sina.push.spns.utils.PushLog;

/**
 * 其他服务发现线程
 */
class MasterSearchRunnable implements Runnable {
    final MasterSearcher searcher;

    MasterSearchRunnable(MasterSearcher searcher) {
        this.searcher = searcher;
    }

    @Override
    public void run() {
        try {
            while (searcher.running) {
                if (searcher.service.masterInfo.getRole() == ServiceRole.Slave) {
                    // A slave pauses its own socket task on every pass, so only the master keeps a
                    // server connection.
                    searcher.service.socketConnection.pauseSocketTask();
                    if (searcher.service.pendingInfo == null) {
                        // 设置超时
                        if (System.currentTimeMillis() - searcher.service.startTime > 5000L) {
                            PushLog.debug("MASTER is self, appid="
                                    + searcher.service.masterInfo.getAppId()
                                    );
                            searcher.service.masterInfo.setRole(ServiceRole.Master);
                            searcher.service.socketConnection.startSocketTask();
                        } else {
                            PushLog.info("Slave search... my-appid="
                                        + searcher.service.masterInfo.getAppId());
                            searcher.service.broadcastServiceInfo();
                        }
                    }
                }
                if (searcher.service.masterInfo.getRole() == ServiceRole.Master
                        || searcher.service.pendingInfo != null) {
                    // stop() clears running and interrupts this thread. The following sleep then
                    // throws, and the loop ends through the catch.
                    searcher.stop();
                    searcher.service.scheduler.scheduleAlarm(1,
                            5 * 60 * 1000L, SystemClock.elapsedRealtime());
                }
                // Pauses between 500 and just under 1500 ms before the next pass.
                Thread.sleep(searcher.randomInterval());
            }
        } catch (InterruptedException e) {
        }
    }
}

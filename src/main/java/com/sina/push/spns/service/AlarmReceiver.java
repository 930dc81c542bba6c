/*
 * Handles the alarm broadcasts armed by AlarmScheduler and turns each one into push-service work:
 * a heartbeat, a log check or upload, a connection check, or an HTTP task. Every action string
 * ends with the configured app id, so an alarm carrying another app id is not matched even when
 * the prefix is the same. The receiver reaches the service, the config and the StatLogger only
 * through the scheduler passed in, so that scheduler must be fully built before a broadcast
 * arrives.
 */
package com.sina.push.spns.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.sina.push.spns.connection.SocketPushTask;
import com.sina.push.spns.utils.PushLog;

class AlarmReceiver extends BroadcastReceiver {
    /**
     * Source of the service, config and stat store used by every branch below.
     */
    final AlarmScheduler scheduler;

    AlarmReceiver(AlarmScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null) {
                String action = intent.getAction();
                // The state-check action (alarm type 1) is accepted, but it does no work here
                // beyond the log line after the branches.
                if (("com.sina.check.state.action." + scheduler.config.getAppId())
                        .equals(action)) {
                    // state check alarm: nothing to do here
                } else if (("com.sina.heartbeat.action." + scheduler.config.getAppId())
                        .equals(action)) {
                    SocketPushTask socket = scheduler.service.getSocketConnection().getSocketTask();
                    long interval = socket.getIdleTimeout();
                    long lastActive = socket.getLastActiveTime();
                    PushLog.info("HB lastActive=" + lastActive + ", interval=" + interval);
                    // lastActive is compared with elapsedRealtime, so the socket's last-active
                    // time must be on that clock. Example: a timeout of 240000 with lastActive
                    // 1000000 and now 1100000 gives 100000 < 240000, so no beat is sent. Instead
                    // the heartbeat alarm (type 2) is re-armed to fire at 1240000 and then every
                    // 240000.
                    if (SystemClock.elapsedRealtime() - lastActive < interval) {
                        PushLog.info("Alarm HB: delayed!");
                        // Cancelling first drops the cached PendingIntent and interval, so
                        // scheduleAlarm rebuilds the heartbeat alarm from the new start time.
                        scheduler.cancelAlarm(2);
                        scheduler.scheduleAlarm(2, interval, lastActive
                                + interval);
                    } else if (scheduler.service.getSocketConnection() != null) {
                        PushLog.info("Alarm HB: sent!");
                        scheduler.service.getSocketConnection().sendHeartBeat();
                    }
                } else if (("com.sina.log.event.check.action." + scheduler.config.getAppId())
                        .equals(action)) {
                    PushLog.info("检测Log设置接口");
                    scheduler.statusStore.checkLogEvent();
                } else if (("com.sina.log.event.upload.action." + scheduler.config.getAppId())
                        .equals(action)) {
                    scheduler.statusStore.uploadLogEvent();
                } else if (("com.sina.pushtask.isruning.action." + scheduler.config.getAppId())
                        .equals(action)) {
                    scheduler.service.checkNetworkAndConnect();
                } else if (("com.sina.httppushtask.action." + scheduler.config.getAppId())
                        .equals(action)) {
                    // With no connection manager, the HTTP task alarm does nothing.
                    if(scheduler.service.getSocketConnection()!=null){
                        scheduler.service.getSocketConnection().startHttpTask(4);
                    }
                }
                PushLog.info("AlarmReceiver onReceive , action: " + intent.getAction());
            }
        } catch (Exception e) {
            // Exceptions from any branch are logged together with the action rather than rethrown.
            PushLog.error("AlarmReceiver onReceive err:" + e.toString() + "action: " + intent.getAction());
        }
    }
}

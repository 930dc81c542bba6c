/*
 * Owns the AlarmManager alarms of the push service and the receiver that handles them. Each alarm
 * type from 1 to 6 maps to one broadcast action suffixed with the app id. scheduleAlarm builds and
 * caches one PendingIntent per type, and AlarmReceiver turns the firing broadcasts back into calls
 * on the service and StatLogger held here. Both maps are guarded together by locking
 * pendingIntents, so scheduling and cancelling can come from different threads. The constructor
 * registers the receiver before arming the periodic log-upload and connection-check alarms, so
 * their first broadcasts already have a listener.
 */
package com.sina.push.spns.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.sina.push.spns.utils.PushConfig;
import com.sina.push.spns.utils.PushLog;
import com.sina.push.spns.utils.StatLogger;

import java.util.HashMap;

/**
 * AlarmScheduler
 */
public class AlarmScheduler {
    /**
     * Package-visible, like statusStore and config, so that AlarmReceiver can reach them.
     */
    SinaPushService service;

    StatLogger statusStore;

    PushConfig config = null;

    /**
     * Cached PendingIntent per alarm type. An entry means the type's intent has been built and its
     * alarm armed.
     */
    private HashMap<Integer, PendingIntent> pendingIntents = new HashMap<Integer, PendingIntent>();

    /**
     * Last repeat interval requested per type. It is removed together with the type's
     * PendingIntent.
     */
    private HashMap<Integer, Long> intervals = new HashMap<Integer, Long>();

    private static volatile int counter;

    private AlarmManager alarmManager;

    private AlarmReceiver alarmReceiver;

    /**
     * @param service service
     */
    public AlarmScheduler(SinaPushService service) {
        super();
        this.service = service;
        config = PushConfig.getInstance(service);
        statusStore = StatLogger.getInstance(service);
        alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        registerReceiver();
        // Log upload every 120 minutes (7200000 ms) and connection check every 10 minutes (600000
        // ms). Both fire first right away, because the trigger time is the current
        // elapsedRealtime.
        scheduleAlarm(4, 120 * 60 * 1000L, SystemClock.elapsedRealtime());
        scheduleAlarm(5, 10 * 60 * 1000L, SystemClock.elapsedRealtime());
    }

    /**
     * Creates the AlarmReceiver and registers it on the service context for the app-id-suffixed
     * actions it dispatches. unregisterReceiver undoes this.
     */
    public void registerReceiver() {
        alarmReceiver = new AlarmReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sina.heartbeat.action." + config.getAppId());
        filter.addAction("com.sina.log.event.check.action." + config.getAppId());
        filter.addAction("com.sina.log.event.upload.action." + config.getAppId());
        filter.addAction("com.sina.pushtask.isruning.action." + config.getAppId());
        filter.addAction("com.sina.httppushtask.action." + config.getAppId());
        service.registerReceiver(alarmReceiver, filter);
    }

    /**
     * @param type type
     */
    public void cancelAlarm(int type) {
        // Removes the type's interval and cancels its alarm through the cached PendingIntent. If
        // nothing was cached the call only logs, so cancelling a type that was never scheduled has
        // no effect.
        synchronized (pendingIntents) {
            if (intervals.containsKey(type)) {
                intervals.remove(type);
            }
            PushLog.info("cancleAlarm type=" + type);
            PendingIntent pi = pendingIntents.get(type);
            if (null != pi) {
                pendingIntents.remove(type);
                alarmManager.cancel(pi);
            } else {
                PushLog.info("cancleAlarm not get PendingIntent");
            }
        }
    }

    /**
     * 注册定时闹钟
     * @param type type
     * @param interval 间隔
     * @param triggerAtTime triggerAtTime
     */
    public void scheduleAlarm(int type, long interval, long triggerAtTime) {
        synchronized (pendingIntents) {
            // The interval is stored before the type is checked, so a type outside 1 to 6 leaves
            // an interval entry but arms nothing.
            intervals.put(type, interval);
            PendingIntent pi = pendingIntents.get(type);
            // Only the first call for a type builds its intent. Later calls reuse the cached
            // PendingIntent and just re-arm it.
            if (pi == null) {
                Intent intent = null;
                switch (type) {
                    case 1:
                        intent = new Intent("com.sina.check.state.action." + config.getAppId());
                        break;
                    case 2:
                        intent = new Intent("com.sina.heartbeat.action." + config.getAppId());
                        break;
                    case 3:
                        intent = new Intent("com.sina.log.event.check.action." + config.getAppId());
                        // The log-check and log-upload intents, types 3 and 4, carry their own
                        // type number under key.event.type.
                        intent.putExtra("key.event.type", 3);
                        break;
                    case 4:
                        intent = new Intent("com.sina.log.event.upload.action." + config.getAppId());
                        intent.putExtra("key.event.type", 4);
                        break;
                    case 5:
                        intent = new Intent("com.sina.pushtask.isruning.action." + config.getAppId());
                        break;
                    case 6:
                        intent = new Intent("com.sina.httppushtask.action." + config.getAppId());
                        break;
                    default:
                        break;
                }
                // Types outside 1 to 6 get no intent, and the method returns without arming an
                // alarm.
                if (intent == null) {
                    return;
                }
                // Request code and flags are both 0. The six actions differ, so each type still
                // gets its own PendingIntent.
                pi = PendingIntent.getBroadcast(service, 0, intent, 0);
                pendingIntents.put(type, pi);
                PushLog.debug("regisiter alarm = " + type + ", inteval=" + interval
                        + ", triggerAtTime=" + triggerAtTime);
            }
            // ELAPSED_REALTIME_WAKEUP means triggerAtTime is on the SystemClock.elapsedRealtime
            // clock and the alarm wakes the device. Calling setRepeating on an already-armed
            // PendingIntent replaces that alarm.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime,
                    interval, pi);
        }
    }

    /**
     * Only unregisters the receiver. Armed alarms keep firing unless cancelAll is also called.
     */
    public void unregisterReceiver() {
        if (alarmReceiver != null) {
            service.unregisterReceiver(alarmReceiver);
        }
    }

    /**
     * Cancels every armed alarm and empties both maps, so the next scheduleAlarm for any type
     * rebuilds its intent.
     */
    public void cancelAll() {
        synchronized (pendingIntents) {
            for (PendingIntent pi : pendingIntents.values()) {
                alarmManager.cancel(pi);
            }
            pendingIntents.clear();
            intervals.clear();
        }
    }
}

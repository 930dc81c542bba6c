/*
 * Receives broadcasts carrying another push service's PushServiceInfo and uses them to settle
 * which service is master. Each new info is first recorded in the shared service's pushTargets and
 * prefs. If the sender claims master, a slave adopts it as pendingInfo and reconnects. A master
 * yields to a master that started earlier by disconnecting, becoming slave and reconnecting. The
 * service field must be set before any broadcast arrives.
 */
package com.sina.push.spns.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.push.spns.utils.PushLog;

class ServiceInfoReceiver extends BroadcastReceiver {
    SinaPushService service;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            PushServiceInfo info = intent.getParcelableExtra("key.service.info");
            if (info == null) {
                return;
            }
            // saving other push info
            if (!service.pushTargets.contains(info)) {
                service.pushTargets.add(info);
                // The app id must parse as an int; otherwise the exception is caught below and the
                // rest of the handling is skipped.
                service.prefs.putInt(info.getKey(), Integer.parseInt(info.getAppId()));
            }
            // The service's own broadcast is recorded but causes no role change or reply.
            if (info.getAppId().equals(service.masterInfo.getAppId())) {
                return;
            }
            if (info.getRole() == ServiceRole.Master) {
                if (service.masterInfo.getRole() == ServiceRole.Slave
                        && service.pendingInfo == null) {
                    PushLog.d("receive master info my-appid=" + service.masterInfo.getAppId()
                            + " master appid=" + info.getAppId());
                    service.pendingInfo = info;
                    service.reconnectAll();
                }
                // transform role
                if (service.masterInfo.getRole() == ServiceRole.Master
                        && info.getStartTime() < service.masterInfo.getStartTime()) {
                    // close current connection
                    service.disconnect();
                    // change role to slave
                    service.masterInfo.setRole(ServiceRole.Slave);
                    // follow the push service that was started first
                    service.pendingInfo = info;
                    service.reconnectAll();
                }
            }
            // After yielding above the role is Slave, so a service that just lost the comparison
            // does not announce itself.
            if (service.masterInfo.getRole() == ServiceRole.Master) {
                // still master: announce own service info
                service.broadcastServiceInfo();
            }
        } catch (Exception e) {
            // Any failure is only printed, so one bad broadcast never reaches the caller.
            e.printStackTrace();
        }
    }
}

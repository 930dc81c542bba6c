/*
 * Turns a notification-click broadcast into click feedback for the push server. Only the action
 * suffixed with the service's app id is accepted. The receiver then reads the ClickFeedBean stored
 * under an extra key that also ends with the app id. It sends a ClickFeedBackMessage holding the
 * message id, the service's aid and the click time through the service's socket connection.
 */
package com.sina.push.spns.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.push.spns.message.ClickFeedBackMessage;
import com.sina.push.spns.model.ClickFeedBean;
import com.sina.push.spns.utils.PushLog;

class ClickReceiver extends BroadcastReceiver {
    final SinaPushService service;

    /**
     * @param sinaPushService sinaPushService
     */
    ClickReceiver(SinaPushService sinaPushService) {
        service = sinaPushService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            PushLog.info("ClickReceiver onReceive , action: " + intent.getAction());
            String action = intent.getAction();
            String clickAction = "com.sina.notification.click.action." + service.prefs.getAppId();
            if (clickAction.equals(action)) {
                PushLog.info("onReceive clickAction:" + clickAction);
                // If the extra is missing or stored under a different key, this yields null and
                // the click is dropped without feedback.
                ClickFeedBean bean = (ClickFeedBean) intent
                        .getParcelableExtra("key.notification.click.packet" + service.prefs.getAppId());
                if (bean != null) {
                    PushLog.info("ClickReceiver onReceive , ClickFeedBackMessage, msgID: "
                            + bean.getMsgId());
                    // The time is whole seconds cast to int; for example 12345678 ms becomes
                    // 12345.
                    int t = (int) (System.currentTimeMillis() / 1000);
                    ClickFeedBackMessage clickBack = new ClickFeedBackMessage(bean.getMsgId(),
                            service.prefs.getAid(), t);
                    service.socketConnection.sendFeedback(clickBack);
                }
            }
        } catch (Exception e) {
            // Any exception while reading the extra or sending is printed and swallowed.
            e.printStackTrace();
        }
    }
}

/*
 * handlePacket turns one PushDataPacket into a system notification. It decodes the packet's JSON,
 * takes the mps title and content, and builds a launch intent tagged with the message id. The id's
 * hash serves as both the PendingIntent request code and the notification id, so a repeated id
 * replaces its earlier notification instead of adding another. Every failure is logged and
 * swallowed, and nothing is shown then.
 */
package com.sina.push.spns.packetprocess;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.sina.push.spns.PushSystemMethod;
import com.sina.push.spns.response.PushDataPacket;
import com.sina.push.spns.service.SinaPushService;
import com.sina.push.spns.utils.PushLog;

import org.json.JSONObject;

import java.net.URLDecoder;

/**
 * Shows the messages that the app leaves to the SDK: a notification with the message's
 * "mps" title and content that opens the app, marked so that PushSystemMethod.sendClickFeedBack
 * reports the tap.
 */
public class PacketProcessor {

    private static final String CHANNEL_ID = "spns";

    private final SinaPushService service;

    public PacketProcessor(SinaPushService service) {
        this.service = service;
    }

    public void handlePacket(PushDataPacket packet) {
        try {
            JSONObject json = new JSONObject(URLDecoder.decode(packet.getSrcJson(), "UTF-8"));
            JSONObject mps = json.optJSONObject("mps");
            // mps may be a nested object or a string holding JSON; if it is absent, getString
            // throws and the catch drops the message.
            if (mps == null) {
                mps = new JSONObject(json.getString("mps"));
            }
            Context context = service.getApplicationContext();
            Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Without a launcher activity there is nothing to open, so no notification is posted.
            if (open == null) {
                return;
            }
            PushSystemMethod.getInstance(context).rebuildNotifyActionIntent(open, packet.getMsgID());
            PendingIntent pi = PendingIntent.getActivity(context, packet.getMsgID().hashCode(), open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                // Channels exist only from API 26; creating an existing channel id again keeps the
                // user's settings for it, so calling this per message is fine.
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getApplicationInfo().loadLabel(context.getPackageManager()),
                        NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            // Uses the app's launcher icon; a missing title or content becomes an empty string
            // through optString.
            builder.setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(mps.optString("title"))
                    .setContentText(mps.optString("content"))
                    .setAutoCancel(true)
                    .setContentIntent(pi);
            nm.notify(packet.getMsgID().hashCode(), builder.build());
        } catch (Exception e) {
            PushLog.error("PacketProcessor: " + e);
        }
    }
}

/*
 * Sends a text message to one phone number through the default SmsManager and logs the send and
 * delivery results. Both static receivers are registered on the given context before anything is
 * sent, and each unregisters itself on its first broadcast. Text over 70 characters is split into
 * parts, and every part reports through the same two broadcast actions.
 */
package com.sina.sinablog.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.text.TextUtils;

import java.util.List;

public class SmsSender {

    private static final String TAG = "a0";

    private static String SENT_ACTION = "SENT_SMS_ACTION";
    private static String DELIVERED_ACTION = "DELIVERED_SMS_ACTION";

    private static void logMessage(String msg) {
        Logger.debug(TAG, msg);
    }

    public static void sendSms(final Context context, String msgContent, String phoneNumber) {
        // Empty text or an empty number returns before any receiver is registered.
        if (TextUtils.isEmpty(msgContent) || TextUtils.isEmpty(phoneNumber)) {
            return ;
        }
        //1、发送广播，通知短信发送成功
        //2、发送广播，通知对方已发送成功
        //注册短信发送成功的广播
        context.registerReceiver(sentReceiver, new IntentFilter(SENT_ACTION));
        //注册对方接收成功的广播
        context.registerReceiver(deliveredReceiver, new IntentFilter(DELIVERED_ACTION));

        // Both PendingIntents use request code 0 and are shared by every part, so all parts report
        // through the same two actions.
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                new Intent(SENT_ACTION), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
                new Intent(DELIVERED_ACTION), 0);

        // 70 characters is the limit for one message in UCS-2 encoding; longer text is split by
        // divideMessage and each part is sent separately.
        SmsManager smsManager = SmsManager.getDefault();
        //如果短信内容超过70
        if(msgContent.length() > 70) {
            //拆分短信内容(手机短信长度限制)
            List<String> msgs = smsManager.divideMessage(msgContent);
            for(String msg : msgs) {
                smsManager.sendTextMessage(phoneNumber, null,
                        msg, sentPI, deliveredPI);
            }
        } else {
            smsManager.sendTextMessage(phoneNumber, null,
                    msgContent, sentPI, deliveredPI);
        }
    }

    //注册一个广播接收器（内部类）
    private static BroadcastReceiver sentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // RESULT_OK means the message left the device; any other result code is logged as a
            // failure.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    //短信发送成功
                    logMessage("短信发送成功");
                    break;
                default:
                    logMessage("发送失败");
                    break;
            }
            context.unregisterReceiver(sentReceiver);
        }
    };

    //对方接收短信的广播
    private static BroadcastReceiver deliveredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Logs the first delivery report received and then stops listening.
            logMessage("对方接收成功");
            context.unregisterReceiver(deliveredReceiver);
        }
    };
}

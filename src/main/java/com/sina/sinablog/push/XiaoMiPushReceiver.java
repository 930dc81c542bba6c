/*
 * Handles callbacks from the Xiaomi push SDK. An arrived notification is logged as a receive
 * event, and a click turns the message content into PushData and opens the matching screen. A
 * successful register result stores the returned ID and passes it to SpnsClientHelper for server
 * registration and as the user token. A failed or non-register result restarts push setup through
 * BlogApplication.
 */
package com.sina.sinablog.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.util.Logger;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaoMiPushReceiver extends PushMessageReceiver {
    private static final String TAG = PushMessageReceiver.class.getSimpleName();

    public XiaoMiPushReceiver() {
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        BlogApplication.sinaLogger.logEvent("", "", "BS_PUSH_RECEIVE", null);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        if (message != null && !TextUtils.isEmpty(message.getContent())) {
            Intent intent = PushAlertManager.getJumpIntent(context, PushData.fromJson(message.getContent()));
            // Needed because the activity is started from a receiver context rather than from an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        if (message != null) {
            super.onReceiveRegisterResult(context, message);
            String command = message.getCommand();
            List<String> arguments = message.getCommandArguments();
            // First command argument, taken as the registration ID; null when there are no
            // arguments.
            String cmdArg1 = arguments != null && arguments.size() > 0 ? arguments.get(0) : null;
            if ("register".equals(command)) {
                // A result code of zero is handled as success.
                if (message.getResultCode() == 0L) {
                    Logger.debug(TAG, "*****MiPush onReceiveRegisterResult regId=" + cmdArg1);
                    DataConfig2.setPushAid(cmdArg1);
                    // Registers with an empty platform name and push version 2, then sends the
                    // same ID through setMyToken.
                    SpnsClientHelper.getsInstance().pushSetAid("", cmdArg1, 2);
                    SpnsClientHelper.getsInstance().setMyToken(cmdArg1);
                } else {
                    // Restarts push setup so that registration can be tried again.
                    BlogApplication.initPushService(context);
                    Logger.debug(TAG, "*****MiPush onReceiveRegisterResult1 Reason=" + message.getReason());
                }
            } else {
                BlogApplication.initPushService(context);
                Logger.debug(TAG, "*****MiPush onReceiveRegisterResult2 Reason=" + message.getReason());
            }
        }
    }
}

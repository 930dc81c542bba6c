/*
 * Runnable that starts the app's push service: it reads the configured service action and, only
 * when that action is non-null and non-empty, sends a start-service intent limited to this app's
 * package. Any exception is printed and swallowed, so the delayed post cannot crash the looper it
 * runs on.
 */
package com.sina.push.spns;

import android.content.Context;
import android.content.Intent;

import com.sina.push.spns.utils.PushConfig;

/**
 * Starts the push service for the configured service action.
 */
class DelayedServiceStarter implements Runnable {

    final PushSDKReceiver receiver;

    final Context context;

    DelayedServiceStarter(PushSDKReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            String action = PushConfig.getInstance(context).getServiceAction();

            if (action != null && !action.equals("")) {

                Intent intent = new Intent(action);
                intent.setPackage(context.getPackageName());

                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

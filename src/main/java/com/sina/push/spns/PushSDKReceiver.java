/*
 * Broadcast receiver that reacts to connectivity changes and boot completion. It posts a
 * DelayedServiceStarter to a Handler after a random delay of roughly one to three seconds.
 * Connectivity changes also refresh the shared NetworkState before the start is scheduled.
 */
package com.sina.push.spns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.sina.push.spns.net.NetworkState;
import com.sina.push.spns.utils.PushLog;

/**
 * Boot Completed service start receiver:
 * - boot completed
 * - network connection changed
 */
public class PushSDKReceiver extends BroadcastReceiver {

    /* Delay service start */
    private Handler handler = new Handler();

    /**
     * Adds a uniform share of the 2000 ms span to minDelay and truncates the result. For example,
     * Math.random() of 0.5 gives 1000 + 1000 = 2000 ms, so every result falls in 1000..2999.
     */
    private long randomDelay() {
        final long minDelay = 1000L;
        final long maxDelay = 3000L;
        return (long) (Math.random() * (maxDelay - minDelay) + minDelay);
    }

    /**
     * start service on a random delay
     *
     * @param context
     */
    private void scheduleServiceStart(Context context) {
        handler.postDelayed(new DelayedServiceStarter(this, context), randomDelay());

    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetworkState.update(context);
        }
        String msg = null;
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            msg = "NetWork Changed.";
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            msg = "Boot Completed.";
        } else {
            // Any other action returns here, so only the two handled broadcasts schedule a service
            // start.
            return;
        }
        PushLog.debug(msg);
        scheduleServiceStart(context);
    }

}

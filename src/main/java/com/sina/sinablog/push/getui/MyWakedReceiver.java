/*
 * When the SDK reports a wake event, starts SinaSpnsMsgService, but only below Android 8.0, where
 * apps may still start background services with startService.
 */
package com.sina.sinablog.push.getui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.sdk.plus.WakedResultReceiver;
import com.sdk.plus.WakedType;
import com.sina.sinablog.push.SinaSpnsMsgService;

public class MyWakedReceiver extends WakedResultReceiver {

    @Override
    public void onWaked(WakedType wakedType, Context context, Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent intentService = new Intent(context, SinaSpnsMsgService.class);
            context.startService(intentService);
        }
    }
}

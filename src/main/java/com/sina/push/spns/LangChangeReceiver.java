/*
 * On each broadcast it receives, rewrites the key.lang entry of PushConfig with the current locale
 * from PushUtils, replacing whatever was stored before.
 */
package com.sina.push.spns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.push.spns.utils.PushConfig;
import com.sina.push.spns.utils.PushUtils;

/** Keeps the language that the client UA names current when the configuration changes. */
public class LangChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushConfig.getInstance(context).putString("key.lang", PushUtils.getLocale(context));
    }
}

/*
 * onReceive reads one string extra and shows it as a long toast; no state is kept between
 * broadcasts.
 */
package com.sina.push.spns.packetprocess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows the text of a "com.sina.showdialog.action.&lt;appid&gt;" broadcast (extra "key.dialog.msg")
 * to the user; a service has no window for a dialog.
 */
public class ShowDialogBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = intent.getStringExtra("key.dialog.msg");
        // Missing or empty text shows nothing.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }
}

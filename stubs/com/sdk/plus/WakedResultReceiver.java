// Stand-in for the wake-up companion SDK (com.sdk.plus, not served by any registry): the receiver told of
// a wake-up. Without the vendor no wake-up broadcast comes, so nothing reaches onWaked.
package com.sdk.plus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class WakedResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public abstract void onWaked(WakedType wakedType, Context context, Intent intent);
}

// Stand-in for the wake-up companion SDK (com.sdk.plus, not served by any registry): the service that a
// wake-up starts; it keeps nothing running.
package com.sdk.plus;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class EnhService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}

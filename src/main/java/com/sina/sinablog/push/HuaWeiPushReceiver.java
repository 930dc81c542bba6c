/*
 * Handles the push registration broadcast. The device token is pulled from the intent, stored with
 * DataConfig2, reported through SpnsClientHelper, and then sent to every callback in a static
 * list. That list is shared by all receiver instances and guarded by synchronizing on itself.
 */
package com.sina.sinablog.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.util.Logger;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives the HMS push token on EMUI devices. The token is stored and sent to the server as the
 * MiPush id is (XiaoMiPushReceiver), and handed to the registered callbacks as an
 * "action.updateToken" intent.
 */
public class HuaWeiPushReceiver extends BroadcastReceiver {

    private static final String TAG = HuaWeiPushReceiver.class.getSimpleName();
    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_UPDATE_TOKEN = "action.updateToken";

    public interface IPushCallback {
        void onReceive(Intent intent);
    }

    private static final List<IPushCallback> callbacks = new ArrayList<>();

    public static void registerPushCallback(IPushCallback callback) {
        synchronized (callbacks) {
            // A callback already in the list, by equals, is not added twice, so any number of
            // registrations needs only one unregister.
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public static void unRegisterPushCallback(IPushCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_TOKEN.equals(intent.getAction())) {
            return;
        }
        byte[] raw = intent.getByteArrayExtra("device_token");
        // The token may arrive as bytes, decoded as UTF-8, or as a string; the string extra is
        // read only when no byte array is present.
        String token = raw != null ? new String(raw, StandardCharsets.UTF_8) : intent.getStringExtra("device_token");
        Logger.debug(TAG, "HMS token=" + token);
        // A null or empty token ends here, before anything is stored or reported.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        DataConfig2.setPushAid(token);
        SpnsClientHelper.getsInstance().pushSetAid("", token, 2);
        SpnsClientHelper.getsInstance().setMyToken(token);

        Intent update = new Intent(ACTION_UPDATE_TOKEN);
        Bundle extras = new Bundle();
        extras.putString(ACTION_UPDATE_TOKEN, token);
        update.putExtras(extras);
        List<IPushCallback> current;
        synchronized (callbacks) {
            // A copy is taken under the lock and walked outside it. A callback can then unregister
            // itself during dispatch without a ConcurrentModificationException, and no callback
            // runs while the lock is held.
            current = new ArrayList<>(callbacks);
        }
        for (IPushCallback callback : current) {
            callback.onReceive(update);
        }
    }
}

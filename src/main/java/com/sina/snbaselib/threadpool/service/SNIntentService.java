/*
 * IntentService that runs named commands on its worker thread. startIntentCommand packs a caller's
 * extras into a Bundle under "VALUE_CMD" with the command type under "TYPE_CMD" and starts this
 * service. onHandleIntent reads both back, looks up a CommandHandler for the type through
 * ThreadPoolManager, rebuilds a plain Intent from the bundle and passes it to the handler. Each
 * run is bracketed by WatchdogManager start and finish records.
 */
package com.sina.snbaselib.threadpool.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.sina.snbaselib.threadpool.ThreadPoolManager;
import com.sina.snbaselib.threadpool.exception.SNServiceException;
import com.sina.snbaselib.watchdog.WatchdogManager;

import app.util.SnBaseLib;

import java.io.Serializable;

public class SNIntentService extends IntentService{

    public SNIntentService() {
        super("SNIntentService");
    }


    /**
     * A null bundle gives an empty Intent. Branch order matters: String is tested before
     * CharSequence, and Parcelable before Serializable, so an object that fits both goes in as
     * Parcelable. Null values and values matching no branch are left out.
     */
    private Intent bundleToIntent(Bundle bundle) {
        Intent mIntent = new Intent();
        if (bundle == null) {
            return mIntent;
        }

        for (String key : bundle.keySet()) {
            Object obj = bundle.get(key);
            if (obj instanceof Boolean) {
                mIntent.putExtra(key, ((Boolean) obj).booleanValue());
            } else if (obj instanceof Byte) {
                mIntent.putExtra(key, ((Byte) obj).byteValue());
            } else if (obj instanceof Character) {
                mIntent.putExtra(key, ((Character) obj).charValue());
            } else if (obj instanceof Short) {
                mIntent.putExtra(key, ((Short) obj).shortValue());
            } else if (obj instanceof Integer) {
                mIntent.putExtra(key, ((Integer) obj).intValue());
            } else if (obj instanceof Long) {
                mIntent.putExtra(key, ((Long) obj).longValue());
            } else if (obj instanceof Float) {
                mIntent.putExtra(key, ((Float) obj).floatValue());
            } else if (obj instanceof Double) {
                mIntent.putExtra(key, ((Double) obj).doubleValue());
            } else if (obj instanceof String) {
                mIntent.putExtra(key, (String) obj);
            } else if (obj instanceof CharSequence) {
                mIntent.putExtra(key, (CharSequence) obj);
            } else if (obj instanceof Parcelable) {
                mIntent.putExtra(key, (Parcelable) obj);
            } else if (obj instanceof Parcelable[]) {
                mIntent.putExtra(key, (Parcelable[]) obj);
            } else if (obj instanceof Serializable) {
                mIntent.putExtra(key, (Serializable) obj);
            }
        }
        return mIntent;
    }

    /**
     * A null intent or empty type throws SNServiceException in debug builds and returns silently
     * otherwise; a null context does nothing.
     */
    public static void startIntentCommand(Context context, Intent intent, String type) {
        if (intent == null) {
            if (SnBaseLib.getInstance().isDebug()) {
                throw new SNServiceException("intent is null!!!");
            }else{
                return;
            }
        }

        if (TextUtils.isEmpty(type)) {
            if (SnBaseLib.getInstance().isDebug()) {
                throw new SNServiceException("type name is repeat!!!");
            }else{
                return;
            }
        }

        if(context!=null){
            Intent mIntent = new Intent(context.getApplicationContext(), SNIntentService.class);
            Bundle bundle = intent.getExtras();
            mIntent.putExtra("TYPE_CMD", type);
            mIntent.putExtra("VALUE_CMD", bundle);
            // Any exception from startService is printed and swallowed, so the caller gets no
            // signal that the command was not queued.
            try {
                context.getApplicationContext().startService(mIntent);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String type = intent.getStringExtra("TYPE_CMD");
        Bundle bundle = intent.getBundleExtra("VALUE_CMD");
        if (TextUtils.isEmpty(type)) {
            if (SnBaseLib.getInstance().isDebug()) {
                throw new SNServiceException("cant find type name");
            }else{
                return;
            }

        }
        // Start and finish are recorded even when no handler is registered; if handle throws, the
        // finish record is skipped.
        WatchdogManager.getInstance().recordStart(type, 10000, "SNIntentService", System.currentTimeMillis());
        CommandHandler handler = ThreadPoolManager.getInstance().getIntentListener(type);
        if (handler != null) {
            Intent mIntent = bundleToIntent(bundle);
            handler.handle(mIntent);
        }
        WatchdogManager.getInstance().recordFinish(type, 10000, "SNIntentService", System.currentTimeMillis());
    }

}

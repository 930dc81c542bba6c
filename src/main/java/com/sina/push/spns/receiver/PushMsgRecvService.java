/*
 * Base service for apps that want push events. On creation it checks the push settings and either
 * stops itself or registers with the shared client and starts it; on destruction it undoes both.
 * Subclasses supply onPush.
 */
package com.sina.push.spns.receiver;

import android.app.Service;
import android.content.Context;
import android.text.TextUtils;

import com.sina.push.spns.utils.PushConfig;
import com.sina.push.spns.utils.PushLog;

public abstract class PushMsgRecvService extends Service implements IPushObserver
{
    private DefaultPushClient pushClient;
    public static boolean gIsInit = false;
    private PushConfig mPref = null;
    private Context mContext;

    @Override
    public void onCreate()
    {
        PushLog.info("SinaMsgService onCreate...");
        mContext = this.getApplicationContext();
        mPref = PushConfig.getInstance(mContext);
        String appId = mPref.getAppId();
        // A null app id, an empty app key or a disabled flag ends the service here; pushClient
        // then stays null, so onDestroy skips the client.
        if (appId == null || TextUtils.isEmpty(mPref.getAppKey()) || !mPref.isEnabled()){
            PushLog.info(mPref.getAppId() + ":" + mPref.getAppKey() + ":" + String.valueOf(mPref.isEnabled()) + ":" + String.valueOf(mPref.getDebugInfo())  + "\uff1aSinaMsgService stop");
            stopSelf();
            return;
        }

        pushClient = DefaultPushClient.getNewInstance(getApplicationContext());
        // Registering before start lets this service hear the events the receiver reports while it
        // starts.
        pushClient.register(this);
        pushClient.start(this.getApplicationContext());
    }

    @Override
    public void onDestroy()
    {
        PushLog.info("SinaMsgService onDestroy...");
        if (pushClient != null)
        {
            pushClient.unregister(this);
            pushClient.stop(this.getApplicationContext());
        }
        super.onDestroy();
    }

}

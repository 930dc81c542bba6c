/*
 * Connects to the push service through bound-service Messengers. startReceive binds to the service
 * action from the settings within this app's package, and the connection callback sends a register
 * command carrying the app id, with this side's messenger as the reply address. The handler turns
 * the service's replies into events for the listener, and stopReceive sends an unregister command
 * and unbinds. mBound and mServiceMessenger track the live binding and are cleared on disconnect.
 */
package com.sina.push.spns.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;

import com.sina.push.spns.response.PushDataPacket;
import com.sina.push.spns.service.AidResponseParser;
import com.sina.push.spns.service.ClientMessageBuilder;
import com.sina.push.spns.service.PushDataMessage;
import com.sina.push.spns.utils.PushConfig;
import com.sina.push.spns.utils.PushLog;
import com.sina.push.spns.utils.PushUtils;

public class PushServiceReceiver extends Receiver
{

    Context mContext;
    String mAppid;
    Messenger mServiceMessenger;
    /**
     * Handles what the service sends back: type 3 is push data, 9 is an aid answer and 6 is an
     * order to stop. Types 3 and 6 return, while type 9 and any other type go on to the default
     * handling.
     */
    final Messenger mMessenger = new Messenger(new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                // push data
                case 3:
                    try
                    {
                        PushDataMessage pushDataMsg = new PushDataMessage();
                        Bundle bundle = msg.getData();
                        // The bundle holds parcelable types of this app, so it must use the app's
                        // class loader before it is read.
                        bundle.setClassLoader(mContext.getClassLoader());
                        pushDataMsg.readFromBundle(bundle);
                        PushDataPacket pushDataPacket = pushDataMsg.getPayload();

                        mListener.onReceiveEvent(new PacketEvent(pushDataPacket));
                    }
                    catch (Exception e)
                    {
                        // A malformed bundle is logged and dropped, and the listener hears
                        // nothing.
                        PushLog.error(e.getMessage());
                    }
                    return;
                // aid response
                case 9:
                    try
                    {
                        AidResponseParser parser = new AidResponseParser();
                        Bundle bundle = msg.getData();
                        bundle.setClassLoader(mContext.getClassLoader());
                        parser.parseBundle(bundle);
                        String aid = parser.getAid();
                        PushLog.info("ServiceReceiver GET_AID: " + aid);
                        mListener.onReceiveEvent(new AidEvent(aid));
                    }
                    catch (Exception e)
                    {
                        PushLog.error(e.getMessage());
                    }
                    break;

                // unbind master
                case 6:
                    try
                    {
                        PushConfig prefs = PushConfig.getInstance(mContext);
                        PushLog.info("PushServiceReceiver MSG_TYPE_UNBIND_MASTER");
                        // Receiving stops before the service named in the settings is stopped, so
                        // the unregister command still goes out over the live messenger.
                        stopReceive();
                        Intent serviceIntent = new Intent().setClassName(mContext, prefs.getServiceClassName());
                        PushUtils.prepareIntent(mContext,serviceIntent);
                        mContext.stopService(serviceIntent);
                    }
                    catch (Exception e)
                    {
                        PushLog.error("PushServiceReceiver stopService err:"+ e.toString());
                    }
                    return;
            }
            super.handleMessage(msg);
        }
    });

    boolean mBound = false;

    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {

            mBound = true;

            mServiceMessenger = new Messenger(service);
            ClientMessageBuilder builder = new ClientMessageBuilder();
            builder.setAppId(mAppid);
            // register client
            builder.setCommand(1);
            android.os.Message msg = android.os.Message.obtain(null, 1);
            // replyTo gives the service the address of the handler above, which receives push
            // data, aid answers and stop orders.
            msg.replyTo = mMessenger;

            msg.setData(builder.build());
            try
            {
                mServiceMessenger.send(msg);

            } catch (RemoteException e)
            {
                PushLog.error("PushServiceReceiver connect err! " + e.getMessage());
            }
            PushLog.info("appid="+mAppid+" receiver register succ" );
            mListener.onReceiveEvent(new StrEvent("service connected"));
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {
            PushLog.error("PushServiceReceiver onServiceDisconnected!" );
            // Clearing the messenger makes a later stopReceive skip the unregister send, and
            // clearing mBound makes it skip unbindService.
            mBound = false;
            mServiceMessenger = null;
        }
    };


    public PushServiceReceiver(Context context)
    {
        mContext = context;
    }
    @Override
    public void startReceive(){

        PushConfig prefs = PushConfig.getInstance(mContext);
        String action = prefs.getServiceAction();
        // The app id is read here, so stopReceive uses the value from the last start.
        mAppid = String.valueOf(prefs.getAppId());
        Intent serviceIntent = new Intent(action);
        serviceIntent.setPackage(mContext.getPackageName());
        // BIND_AUTO_CREATE makes the system create the service if needed; the connection callback
        // above runs once it is up.
        mContext.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
        mListener.onReceiveEvent(new StrEvent("start service action:"+action));
    }

    @Override
    public void stopReceive(){

        ClientMessageBuilder builder = new ClientMessageBuilder();
        builder.setAppId(mAppid);
        // unregister client
        builder.setCommand(2);
        android.os.Message msg = android.os.Message.obtain(null, 2);
        msg.setData(builder.build());
        try
        {
            // No unregister is sent if the service never connected or has disconnected.
            if (mServiceMessenger != null)
            {
                mServiceMessenger.send(msg);
                PushLog.info("stopReceive MSG_TYPE_UNREGISTER_CLIENT");
            }
        } catch (RemoteException e)
        {
            PushLog.error("PushServiceReceiver stop! " + e.getMessage());
        }
        // mBound guards unbindService, which throws IllegalArgumentException for a connection that
        // is not bound. It is reset so that a second stopReceive does nothing further here.
        if (mBound){
            mContext.unbindService(mConnection);
            mBound = false;
        }
        PushLog.info("PushServiceReceiver stopReceive! "  );
    }


}

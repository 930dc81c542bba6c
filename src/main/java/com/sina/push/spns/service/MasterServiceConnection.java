/*
 * Binder callbacks for this service's binding to a master push service, started by
 * ServiceConnectionManager.bindMaster. On connect, it wraps the binder in a Messenger and
 * registers this service's app id with the master. The local Messenger is given as replyTo, so the
 * master's pushes arrive at ClientMessageHandler. Any send failure or disconnect clears the
 * manager's binding state and resets the service session.
 */
package com.sina.push.spns.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sina.push.spns.utils.PushLog;

/**
 * MasterServiceConnection
 */
class MasterServiceConnection implements ServiceConnection {
    final ServiceConnectionManager manager;

    MasterServiceConnection(ServiceConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        try {
            manager.masterMessenger = new Messenger(service);
            ClientMessageBuilder messageBuilder;
            messageBuilder = new ClientMessageBuilder();
            messageBuilder.setAppId(manager.service.getServiceInfo().getAppId());
            // register client
            messageBuilder.setType(1);
            // Message.what carries the type 1 register code that the master's ClientMessageHandler
            // keys on.
            Message msg = Message.obtain(null, messageBuilder.getType());
            msg.replyTo = manager.localMessenger;
            msg.setData(messageBuilder.toBundle());
            manager.masterMessenger.send(msg);
            // bound is set only after the register message was sent. If registration failed, bound
            // stays false and unbindMaster does nothing for this connection.
            manager.bound = true;
        } catch (RemoteException e) {
            PushLog.error("ServiceConnMgr connect err! " + e.getMessage());
            // In this case the service has crashed before we could even
            // do anything with it
            manager.bound = false;
            manager.masterMessenger = null;
            manager.service.resetSession();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        PushLog.error("ServiceConnMgr Disconnection className:" + className);
        // This is called when the connection with the service has been
        // unexpectedly disconnected - process crashed.
        manager.bound = false;
        manager.masterMessenger = null;
        manager.service.resetSession();
    }
}

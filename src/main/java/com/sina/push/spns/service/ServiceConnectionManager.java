/*
 * Tracks the Messenger links between this push service and the others: the clients registered with
 * it, keyed by app id, and the master it binds to when it is a slave. localMessenger is the
 * endpoint that both clients and the master send to. It is handled by ClientMessageHandler, which
 * also fills clientMessengers, while MasterServiceConnection sets masterMessenger and bound.
 * bindMaster, unbindMaster and the disconnect methods send the register, unregister and disconnect
 * codes that ClientMessageHandler understands on the other side.
 */
package com.sina.push.spns.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sina.push.spns.utils.PushLog;
import com.sina.push.spns.utils.PushUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * ServiceConnectionManager
 */
public class ServiceConnectionManager {

    final SinaPushService service;

    /**
     * Messenger per registered app id. MessageDispatcher reads it to forward pushes and removes
     * dead entries.
     */
    Map<String, Messenger> clientMessengers = new HashMap<String, Messenger>();

    Messenger masterMessenger = null;

    /**
     * Building this field builds a Handler, so the manager must be created on a thread that has a
     * Looper.
     */
    final Messenger localMessenger = new Messenger(new ClientMessageHandler(this));

    /**
     * True once the register message reached the master. unbindMaster does nothing while it is
     * false.
     */
    boolean bound;

    private ServiceConnection connection = new MasterServiceConnection(this);

    /**
     * @param service service
     */
    public ServiceConnectionManager(SinaPushService service) {
        super();
        this.service = service;
    }

    /**
     * @return Messenger
     */
    public Messenger getMessenger() {
        return localMessenger;
    }

    /**
     * 用于判断是否是本app id
     * 
     * @param appId appId
     * @return boolean
     */
    public boolean isOwnAppId(String appId) {
        // Only an exact match with this service's own app id counts; a null appId gives false.
        if (service.getServiceInfo().getAppId().equals(appId)) {
            return true;
        }
        return false;
    }

    /**
     * 绑定其他主服务
     */
    protected void bindMaster() {
        // The pending master's host string is used as the intent action and resolved through
        // PushUtils before binding. With no pending master, nothing is bound.
        PushServiceInfo masterInfo = service.getPendingInfo();
        if (masterInfo != null) {
            String action = masterInfo.getHost();
            Intent intent = new Intent(action);
            intent = PushUtils.resolveServiceIntent(service, intent);
            // BIND_AUTO_CREATE starts the master if needed. The register message is sent later, in
            // MasterServiceConnection.onServiceConnected.
            service.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 解除对主服务的绑定
     */
    protected void unbindMaster() {
        // If we have received the service, and hence registered with it, then
        // now is the time to unregister.
        if (bound) {
            // Unregister (type 2) is sent before unbinding so that the master drops this app id.
            // If the send fails it is logged, and unbinding still goes ahead.
            if (masterMessenger != null) {
                try {
                    ClientMessageBuilder messageBuilder;
                    messageBuilder = new ClientMessageBuilder();
                    messageBuilder.setAppId(service.getServiceInfo().getAppId());
                    // unregister client
                    messageBuilder.setType(2);
                    Message msg = Message.obtain(null, messageBuilder.getType());
                    msg.setData(messageBuilder.toBundle());
                    masterMessenger.send(msg);
                } catch (RemoteException e) {
                    PushLog.error("ServiceConnMgr doUnbindMaster err! " + e.getMessage());
                }
            }
            service.unbindService(connection);
            bound = false;
            masterMessenger = null;
        }
    }

    /**
     * 断开与所有客户端的连接
     */
    protected void disconnectClients() {
        // Sends code 6 to every client except this service's own app id. ClientMessageHandler on
        // the other side then unbinds from its master and resets its session. The entries stay in
        // the map.
        Set<String> apps = clientMessengers.keySet();
        for (String app : apps) {
            if (!isOwnAppId(app)) {
                Messenger msgr = clientMessengers.get(app);
                // disconnect
                Message msg = Message.obtain(null, 6);
                try {
                    msgr.send(msg);
                } catch (RemoteException e) {
                    PushLog.error("ServiceConnMgr disconnect err! " + e.getMessage());
                }
            }
        }
    }

    /**
     * Like disconnectClients, but this service's own app id is included.
     */
    protected void disconnectAll() {
        Set<String> apps = clientMessengers.keySet();
        for (String app : apps) {
            PushLog.verbose("disconnectAll key:" + app);
            Messenger msgr = clientMessengers.get(app);
            Message msg = Message.obtain(null, 6);
            try {
                msgr.send(msg);
                PushLog.verbose("disconnectAll msgr.send");
            } catch (RemoteException e) {
                PushLog.error("ServiceConnMgr disconnect err! " + e.toString());
            }
        }
    }
}

/*
 * Receives the Messenger messages that other push services send to this one through
 * ServiceConnectionManager's local Messenger, keyed by Message.what. Register and unregister keep
 * manager.clientMessengers in step with the app ids that can be reached. Push data is unpacked and
 * queued on the service's dispatcher, and the control codes unbind from the master, stop the
 * service or drop a named event. The no-argument Handler constructor binds to the current thread's
 * Looper, so the manager must be created on a thread that has one.
 */
package com.sina.push.spns.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sina.push.spns.utils.PushLog;

/**
 * ClientMessageHandler
 */
public class ClientMessageHandler extends Handler {
    final ServiceConnectionManager manager;

    protected ClientMessageHandler(ServiceConnectionManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        ClientMessageBuilder messageBuilder;
        switch (msg.what) {
            // Code 1 stores the sender's replyTo Messenger under its app id. A second registration
            // for the same app id replaces the earlier Messenger.
            case 1: // register client
                messageBuilder = new ClientMessageBuilder();
                messageBuilder.fromBundle(msg.getData());
                String key = messageBuilder.getAppId();
                manager.clientMessengers.put(key, msg.replyTo);

                PushLog.debug("REGISTER_CLIENT server-appid=" + manager.service.getServiceInfo()
                        .getAppId() + " client-appid=" + key
                        + " client-size=" + manager.clientMessengers.size());

                return;
            // Code 2 removes the app id's Messenger. An app id that is not registered changes
            // nothing.
            case 2: // unregister client
                messageBuilder = new ClientMessageBuilder();
                messageBuilder.fromBundle(msg.getData());
                manager.clientMessengers.remove(messageBuilder.getAppId());
                PushLog.debug("UNREGISTER_CLIENT server-appid=" + manager.service.getServiceInfo()
                        .getAppId() + " client-appid=" + messageBuilder.getAppId()
                        + " client-size=" + manager.clientMessengers.size());
                return;
            case 3: // push data
                try {
                    PushDataMessage pushDataMsg = new PushDataMessage();
                    Bundle bundle = msg.getData();
                    //设置类加载器 才能读取到PushDataPacket对象
                    bundle.setClassLoader(manager.service.getClassLoader());
                    pushDataMsg.parseBundle(bundle);
                    PushLog.debug("ON_PUSH_DATA my-appid=" + manager.service.getServiceInfo()
                            .getAppId() + " from appid=" + pushDataMsg.getAppId());
                    // Hands the message to the service, which queues it for MessageDispatcher to
                    // deliver or handle.
                    manager.service.insertMessage(pushDataMsg);
                } catch (Exception e) {
                    PushLog.error(e.getMessage());
                }
                return;
            // Code 6 is what ServiceConnectionManager's disconnect methods send. When a master
            // tells this service to disconnect, it drops its binding and resets its session.
            case 6: // unbind master
                PushLog.debug("UNBIND_MASTER my-appid=" + manager.service.getServiceInfo().getAppId());
                manager.unbindMaster();
                manager.service.resetSession();
                return;
            // Code 8 stops the service. Unlike the other handled codes, it then also reaches the
            // base handleMessage.
            case 8:
                manager.service.stopSelf();
                break;
            case 7:
                try {
                    // Code 7 expects the event name in msg.obj. An object of another type is
                    // caught and printed.
                    String name = (String) msg.obj;
                    manager.service.getEventDispatcher().removeEvent(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}

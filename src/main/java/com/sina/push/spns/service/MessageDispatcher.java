/*
 * Delivers incoming push messages, queued by insertMessage, on a dispatch thread that starts when
 * first needed. Each message is either handled in process by the packet processor or forwarded by
 * Messenger to the client service registered for its app id in ServiceConnectionManager. When
 * delivery fails, the dispatcher starts the target service and, up to a retry limit, requeues the
 * message through RetryRunnable after a delay. Otherwise it drops the message and the client's
 * Messenger. The queue is unbounded, so insertMessage never blocks.
 */
package com.sina.push.spns.service;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sina.push.spns.response.PushDataPacket;
import com.sina.push.spns.utils.PushConfig;
import com.sina.push.spns.utils.PushLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * MessageDispatcher
 */
public class MessageDispatcher {
    /**
     * Package-visible so that RetryRunnable can requeue messages directly.
     */
    LinkedBlockingQueue messageQueue = new LinkedBlockingQueue();
    /**
     * Push service handle
     */
    private SinaPushService service = null;

    /**
     * Set before the thread starts and cleared when it exits. insertMessage uses it to decide
     * whether to start a thread.
     */
    volatile boolean running = false;

    private Thread dispatchThread = null;

    /**
     * Delay in ms before a failed message is requeued.
     */
    private final int retryDelay = 1000;

    /**
     * A message whose retry count has reached 20 is not retried again.
     */
    private final int maxRetry = 20;

    /**
     * Bound to the constructing thread's Looper, so retries run on that thread, not on the
     * dispatch thread.
     */
    private Handler handler = new Handler();
    /**
     * @param service service
     */
    public MessageDispatcher(SinaPushService service) {
        super();
        this.service = service;
    }

    /**
     * @param action action 
     * @return boolean
     */
    private boolean startSlaveService(String action) {
        // Starts the service in this package that answers action and reports whether one was
        // found. setPackage limits resolution to this package, so services of other apps never
        // match.
        PushLog.info("boot slave action:" + action);
        Intent intent = new Intent(action);
        intent.setPackage(service.getPackageName());
        List<ResolveInfo> rInfos = service.getPackageManager()
                .queryIntentServices(intent, 1);
        if (rInfos.size() > 0) {
            PushLog.info("boot startService");
            service.startService(intent);
            return true;
        } else {
            PushLog.info("can't find slave service");
        }
        return false;
    }

    /**
     * 
     * @param pushMessage pushMessage
     * @return boolean
     */
    private boolean tryHandleBySdk(PushMessage pushMessage) {
        // Returns true when the message needs no forwarding. A PushDataMessage for this service's
        // own app id whose payload is not marked for the app goes to the packet processor. Data
        // for the app or for another app id, and AidResponseParser messages, return false and are
        // forwarded. Any other message type returns true and is never sent to a client.
        if (pushMessage instanceof PushDataMessage) {
            PushDataMessage pdm = (PushDataMessage) pushMessage;
            boolean isHandleByApp = pdm.getPayload().isHandleByApp();
            boolean isMyApp = service.getConnectionManager().isOwnAppId(pdm.getAppId());
            if (!isHandleByApp && isMyApp) {
                PushLog.debug("SDK handle message...");
                PushDataPacket packet = pdm.getPayload();
                service.getPacketProcessor().handlePacket(packet);
            } else {
                return false;
            }
        } else if (pushMessage instanceof AidResponseParser) {
            return false;
        }
        return true;
    }

    /**
     * @param action action
     * @return boolean
     */
    private boolean startAppService(String action) {
       
        // Same lookup as startSlaveService, but for the action of this app's own message-receiver
        // service.
        PushLog.info("boot app action:" + action);
        Intent appIntent = new Intent(action);
        appIntent.setPackage(service.getPackageName());
        List<ResolveInfo> rInfos2 = service.getPackageManager().queryIntentServices(appIntent,
                1);
        if (rInfos2.size() > 0) {
            PushLog.info("boot app msgrecv service");
            service.startService(appIntent);
            return true;
        } else {
            PushLog.info("can't find app msg recv service");
        }
        return false;
    }

    /**
     * Message dispatch loop
     */

    final void messageLoop() {
        // Config is read once per call, while clientMessengers is read again on each pass.
        final PushConfig config = PushConfig.getInstance(service.getApplicationContext());
        // Loops until the take is interrupted or the queue or Messenger map is null. Every other
        // path continues with the next message.
        while (true) {
            Map<String, Messenger> clientMessengers = service.getConnectionManager()
                    .clientMessengers;
            if (messageQueue == null || clientMessengers == null) {
                break;
            }
            PushLog.info("--MessageHandler(" + messageQueue.size() + ")->handleMessages"
                    + "---waiting");
            PushMessage pushMessage;
            try {
                pushMessage = (PushMessage) messageQueue.take();
            } catch (InterruptedException e) {
                PushLog.info("mMsgQueue take interrupt : " + e.getMessage());
                    break;
            }
            PushLog.info("Handler dispatch ServiceMsg:[type=" + pushMessage.getType() + "]");
            // During shutdown, taken messages are discarded rather than requeued.
            if (service.isStopping()) {
                PushLog.warn("ignore messages when ShutDown");
                continue;
            }
            boolean isSdkHandle = tryHandleBySdk(pushMessage);
            if (!isSdkHandle) {
                PushLog.debug("SDK Transport messages to client...");
                Messenger msgr;
                String appId = pushMessage.getAppId();
                // A missing Messenger is turned into an exception, so it goes through the same
                // recovery as a failed send.
                msgr = clientMessengers.get(appId);
                try {
                    if (null == msgr) {
                        throw new Exception("ReceiverService(appid=" + appId
                                + ").messager is null");
                    }
                    // what carries the message type and the bundle carries its fields, matching
                    // what ClientMessageHandler reads.
                    Message message = Message
                            .obtain(null,
                                    pushMessage.getType());
                    message.setData(pushMessage.toBundle());
                    msgr.send(message);
                } catch (Exception e) {
                    if (e instanceof RemoteException) {
                        PushLog.error("dispatchMessage ERR! " + e.getMessage());
                        // A RemoteException means the client's process is gone, so its Messenger
                        // is dropped at once.
                        clientMessengers.remove(appId);
                    } else {
                        PushLog.error(e.getMessage());
                    }
                    // Messages for this service's own app id restart the app's receiver service.
                    // Others restart a slave service.
                    if (service.getConnectionManager().isOwnAppId(appId)) {
                        PushLog.info("boot my app");
                        if (startAppService(config.getAppAction())) {
                            if (pushMessage.getRetryCount() < maxRetry) {
                                // Example: a message starting at count 0 fails and is posted;
                                // RetryRunnable raises it to 1. After the retry at count 19 fails,
                                // it is posted once more at 20, and the next failure skips this
                                // branch. That gives 20 retries about 1000 ms apart.
                                handler.postDelayed(new RetryRunnable(this, pushMessage),
                                        retryDelay);
                                continue;
                            }
                        }
                    } else {
                        PushLog.info("boot other service");
                        if (startSlaveService(config.getSlaveAction())) {
                            if (pushMessage.getRetryCount() < maxRetry) {
                                handler.postDelayed(new RetryRunnable(this, pushMessage),
                                        retryDelay);
                                continue;
                            }
                        }
                    }
                    // Reached when no service could be started or the retry limit is hit. The
                    // message is dropped and the Messenger removed, so later messages for this app
                    // id also take the restart path.
                    clientMessengers.remove(appId);
                }
            }
        }
    }

    /**
     * start dispatcher
     */
    public void startDispatch() {
        // running is set before the thread starts, so subsequent insertMessage calls see the
        // dispatcher as running.
        running = true;
        dispatchThread = new Thread(new MessageDispatchRunnable(this));
        dispatchThread.setName("Dispatch-message");
        dispatchThread.start();
    }

    /**
     * @param pushMessage pushMessage
     */
    void insertMessage(PushMessage pushMessage) {
        PushLog.info("--MessageHandler->insertMessage---");
        // Null messages are ignored. The thread is started on demand, so the first insert after
        // the thread has exited revives dispatching.
        if (messageQueue != null && pushMessage != null) {
            if (!isRunning()) {
                startDispatch();
            }
            messageQueue.add(pushMessage);
        }
    }

    /**
     * @return boolean true: is running
     */
    boolean isRunning() {
        return running;
    }
}

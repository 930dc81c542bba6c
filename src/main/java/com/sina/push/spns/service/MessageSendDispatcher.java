/*
 * Sends outgoing push messages to the push server in order on a dedicated thread. insertMessage
 * queues a message and starts the thread if needed; MessageSendRunnable then repeatedly runs
 * messageLoop. messageLoop blocks on the queue and hands each message to the service's socket
 * connection manager. running is set by startDispatch and cleared when the thread exits, and it
 * tells insertMessage whether a new thread is needed.
 */
package com.sina.push.spns.service;

import com.sina.push.spns.connection.PushConnectionManager;
import com.sina.push.spns.utils.PushLog;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * MessageSendDispatcher
 */
public class MessageSendDispatcher {
    private LinkedBlockingQueue messageQueue = new LinkedBlockingQueue();

    /**
     * Push service handle
     */
    private SinaPushService service = null;

    volatile boolean running = false;

    private Thread dispatchThread = null;

    /**
     * @param service service
     */
    public MessageSendDispatcher(SinaPushService service) {
        super();
        this.service = service;
    }

    /**
     * Message send loop
     */
    final void messageLoop() {
        if (messageQueue == null) {
            return;
        }
        // Returns only when the take is interrupted; otherwise it loops on the blocking queue.
        while (true) {
            PushLog.info("--MessageSendHandler(" + messageQueue.size()
                    + ")--->handleMessages" + "---waiting");
            PushMessage pushMessage = null;
            try {
                pushMessage = (PushMessage) messageQueue
                        .take();
            } catch (InterruptedException e) {
                PushLog.info("mMsgQueue take interrupt : " + e.getMessage());
                break;
            }
            // During shutdown, taken messages are discarded rather than requeued.
            if (service.isStopping()) {
                PushLog.info("ignore message when ShutDown");
                continue;
            }
            if (pushMessage != null) {
                PushLog.info("MessageSendHandler dispatch messages!");
                PushConnectionManager conn = service.getSocketConnection();
                // Runs on this one thread, so a slow handleServicePacket delays every later
                // message.
                conn.handleServicePacket(pushMessage);
            }
        }
    }

    /**
     * start dispatcher
     */
    public void startDispatch() {
        running = true;
        dispatchThread = new Thread(new MessageSendRunnable(this));
        dispatchThread.setName("Dispatch-message");
        dispatchThread.start();
    }

    /**
     * 
     * @param pushMessage 需要插入的消息
     */
    void insertMessage(PushMessage pushMessage) {
        PushLog.info("--MessageSendHandler->insertMessage---");
        if (messageQueue != null && pushMessage != null) {
            if (!isRunning()) {
                startDispatch();
            }
            // The queue is unbounded, so add never blocks the caller.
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

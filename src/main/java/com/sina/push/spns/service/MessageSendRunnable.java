/*
 * Runs MessageSendDispatcher.messageLoop on the send thread, pausing 500 ms whenever it returns.
 * An interrupt ends the thread without logging, and any other exception is logged. Either way
 * running is cleared, so the next insertMessage starts a new thread.
 */
package com.sina.push.spns.service;

import com.sina.push.spns.utils.PushLog;

class MessageSendRunnable implements Runnable {
    final MessageSendDispatcher sendDispatcher;

    MessageSendRunnable(MessageSendDispatcher sender) {
            this.sendDispatcher = sender;
    }

    @Override
    public void run() {
        try {
            while (sendDispatcher.running) {
                sendDispatcher.messageLoop();
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
        } catch (Exception t) {
            t.printStackTrace();
            PushLog.error("handleMessages ex:" + t.toString());
        } finally {
            sendDispatcher.running = false;
        }
    }
}

/*
 * Drives MessageDispatcher.messageLoop on the dispatch thread, pausing 500 ms each time it
 * returns. Any exception ends the thread, and the finally block clears running so the next
 * insertMessage starts a fresh thread.
 */
package com.sina.push.spns.service;

import com.sina.push.spns.utils.PushLog;

/**
 * 消息线程
 *
 */
class MessageDispatchRunnable implements Runnable {
    final MessageDispatcher dispatcher;

    MessageDispatchRunnable(MessageDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        try {
            while (dispatcher.running) {
                dispatcher.messageLoop();
                Thread.sleep(500);
            }
        } catch (Exception t) {
            t.printStackTrace();
            PushLog.error("handleMessages ex:" + t.toString());
        } finally {
            dispatcher.running = false;
        }
    }
}

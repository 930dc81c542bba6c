/*
 * Callback type that Receiver.registerListener accepts; one method takes every event.
 */
package com.sina.push.spns.receiver;

public interface ReceiverListener {
    void onReceiveEvent(IEvent event);
}

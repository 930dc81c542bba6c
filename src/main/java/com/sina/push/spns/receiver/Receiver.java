/*
 * Holds one listener: registerListener replaces any earlier one. The field is protected so that
 * subclasses can hand events to it.
 */
package com.sina.push.spns.receiver;

/** Brings events from the push service to a listener (the PushClient). */
public abstract class Receiver {

    protected ReceiverListener mListener;

    public void registerListener(ReceiverListener listener) {
        mListener = listener;
    }

    public abstract void startReceive();

    public abstract void stopReceive();
}

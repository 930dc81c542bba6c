/*
 * Wraps a PushDataPacket as an immutable event. getPayload narrows IEvent's Object return type, so
 * callers need no cast.
 */
package com.sina.push.spns.receiver;

import com.sina.push.spns.response.PushDataPacket;

/** A pushed message for the app. */
public class PacketEvent implements IEvent {

    private final PushDataPacket payload;

    public PacketEvent(PushDataPacket payload) {
        this.payload = payload;
    }

    @Override
    public PushDataPacket getPayload() {
        return payload;
    }
}

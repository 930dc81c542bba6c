/*
 * Wraps an aid string as an immutable event; getPayload returns it unchanged, typed as String.
 */
package com.sina.push.spns.receiver;

/** The device's new aid. */
public class AidEvent implements IEvent {

    private final String payload;

    public AidEvent(String payload) {
        this.payload = payload;
    }

    @Override
    public String getPayload() {
        return payload;
    }
}

/*
 * Wraps a text payload as an immutable event; getPayload returns the same String, narrowing
 * IEvent's Object.
 */
package com.sina.push.spns.receiver;

/** A state of the client, as text. */
public class StrEvent implements IEvent {

    private final String payload;

    public StrEvent(String payload) {
        this.payload = payload;
    }

    @Override
    public String getPayload() {
        return payload;
    }
}

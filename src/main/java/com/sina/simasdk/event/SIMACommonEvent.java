/*
 * A concrete SIMABaseEvent whose getModel returns this, so every inherited setter returns a
 * SIMACommonEvent.
 */
package com.sina.simasdk.event;

/**
 * A SIMA event with no fields of its own: name and type only, the rest set by the caller.
 */
public class SIMACommonEvent extends SIMABaseEvent<SIMACommonEvent> {

    public SIMACommonEvent(String eventName, String eventType) throws NullPointerException {
        super(eventName, eventType);
    }

    @Override
    protected SIMACommonEvent getModel() {
        return this;
    }
}

/*
 * Gives every event two ways into the SNLogManagerCore singleton, one per cache table; subclasses
 * add the fields.
 */
package com.sina.simasdk.event;

import com.sina.simasdk.core.SNLogManagerCore;

/**
 * The root of all events that SNLogManagerCore stores and hands to its loggers.
 */
public abstract class SNBaseEvent {

    /**
     * Stores the event in the instant table, from where the next batch uploads it.
     */
    public void sendtoAll() {
        SNLogManagerCore.getInstance().sendtoAll(this);
    }

    /**
     * Stores the event in the non-instant table, uploaded on wifi or once the table fills up.
     */
    public void sendtoAllNonInstant() {
        SNLogManagerCore.getInstance().sendtoAllNonInstant(this);
    }
}

/*
 * One interface, so events of every kind pass through the same listener methods.
 */
package com.sina.push.spns.receiver;

/** An event of the push client; the payload's type follows from the event's class. */
public interface IEvent {
    Object getPayload();
}

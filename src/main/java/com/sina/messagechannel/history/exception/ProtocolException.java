/*
 * A checked exception carrying a message and no cause.
 */
package com.sina.messagechannel.history.exception;

/** A history page could not be had or read. */
public class ProtocolException extends Exception {

    public ProtocolException(String message) {
        super(message);
    }
}

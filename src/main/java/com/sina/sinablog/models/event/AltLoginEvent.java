/*
 * Holds a single public alt string, set once by the constructor.
 */
package com.sina.sinablog.models.event;

public class AltLoginEvent {

    public String alt;

    public AltLoginEvent(String alt) {
        this.alt = alt;
    }
}

/*
 * BlogEvent subclass adding no state; it forwards type and data to the base class.
 */
package com.sina.sinablog.models.event;

public class SplashEvent extends BlogEvent {


    public SplashEvent(EventType eventType, Object data) {
        super(eventType, data);
    }
}

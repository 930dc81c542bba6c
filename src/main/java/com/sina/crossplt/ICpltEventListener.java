/*
 * A callback contract for native-side events: an event name plus argument text.
 */
package com.sina.crossplt;

/**
 * A listener for a named event that the native side raises (CpltUtil.OnEvent).
 */
public interface ICpltEventListener {
    void OnEvent(String eventName, String eventArgs);
}

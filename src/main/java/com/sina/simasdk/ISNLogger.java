/*
 * Each registered logger provides a name and a setup step, accepts one event or a list (optionally
 * with an upload listener), and is told when the session changes.
 */
package com.sina.simasdk;

import com.sina.simasdk.event.SNBaseEvent;
import com.sina.simasdk.sima.SIMAUploadTask;

import java.util.List;

/**
 * A destination for events, registered with SNLogManager.addLogger; SNLogManagerCore hands every
 * batch read from the cache tables to each registered logger.
 */
public interface ISNLogger {

    String getName();

    void init();

    void send(SNBaseEvent event);

    void send(List<SNBaseEvent> events);

    void send(List<SNBaseEvent> events, SIMAUploadTask.OnSIMAUploadListener listener);

    void onSessionChange(boolean sessionActive);
}

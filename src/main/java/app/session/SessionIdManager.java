/*
 * Keeps one id for the process. onAppGotoBackground marks the app as away, and the next
 * onAppResumed replaces the id; a resume with no background before it keeps the id.
 */
package app.session;

import java.util.UUID;

/**
 * The id of the current usage session: a new one when the app comes back to the foreground after
 * having gone to the background.
 */
public class SessionIdManager {

    private static final SessionIdManager instance = new SessionIdManager();

    private String sessionId = UUID.randomUUID().toString();
    private boolean inBackground;

    public static SessionIdManager getInstance() {
        return instance;
    }

    /**
     * Synchronized with the background call, so the flag and the id always change together.
     */
    public synchronized void onAppResumed() {
        if (inBackground) {
            inBackground = false;
            sessionId = UUID.randomUUID().toString();
        }
    }

    public synchronized void onAppGotoBackground() {
        inBackground = true;
    }
}

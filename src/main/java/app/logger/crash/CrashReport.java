/*
 * Holds one crash record. Its session id and date both come from DeviceInfo at construction, and
 * its stack trace stays null until setStackTrace is called.
 */
package app.logger.crash;

import app.stats.core.DeviceInfo;

public class CrashReport {
    String sessionId = null;
    String date = null;
    String stackTrace = null;

    public CrashReport(){
        sessionId = DeviceInfo.getDateString();
        date = DeviceInfo.getDateTime();
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public String getDate() {
        return date;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public void setDate(String date) {
        this.date = date;
    }
}

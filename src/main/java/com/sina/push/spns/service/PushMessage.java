/*
 * Base of the Bundle-backed messages, holding the type, app id and retry count. Subclasses fill
 * the shared bundle in toBundle and set their fields from a given bundle in parseBundle.
 */
package com.sina.push.spns.service;

import android.os.Bundle;

/**
 * A message between the push service and its clients, sent as a Messenger Message whose what is
 * the type (1 register, 2 unregister, 3 push data, 6 business bytes / unbind, 9 aid) and whose
 * data is the bundle.
 */
public abstract class PushMessage {

    /**
     * One Bundle per message, reused by every toBundle call, so repeated calls overwrite the same
     * keys and return the same object.
     */
    protected Bundle bundle = new Bundle();

    private int type;
    private String appId;
    private int retryCount;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Only counts up; nothing here resets or caps it.
     */
    public void incrementRetry() {
        retryCount++;
    }

    public abstract Bundle toBundle();

    public abstract PushMessage parseBundle(Bundle bundle);
}

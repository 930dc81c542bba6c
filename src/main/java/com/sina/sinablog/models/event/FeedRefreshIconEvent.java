/*
 * Carries one showRefresh flag set by the constructor.
 */
package com.sina.sinablog.models.event;

public class FeedRefreshIconEvent {

    public FeedRefreshIconEvent(boolean showRefresh) {
        this.showRefresh = showRefresh;
    }

    public boolean showRefresh;
}

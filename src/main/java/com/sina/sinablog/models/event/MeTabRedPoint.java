/*
 * Carries one show flag, given to the constructor.
 */
package com.sina.sinablog.models.event;

public class MeTabRedPoint {
    public MeTabRedPoint(boolean show) {
        this.show = show;
    }

    public boolean show;
}

/*
 * Event payload saying whether a count rose or fell; the no-argument constructor means it rose.
 */
package com.sina.sinablog.models.event;

public class AttentionNumData {
    boolean mIsNumIncrease = true;

    public AttentionNumData() {
    }

    public AttentionNumData(boolean increase) {
        mIsNumIncrease = increase;
    }

    public boolean isIncrease() {
        return mIsNumIncrease;
    }
}

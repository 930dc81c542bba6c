/*
 * Holds a clicked position; the constructor's argument replaces the -1 initializer.
 */
package com.sina.sinablog.models.event;

public class ProgramTabClick {
    private int clickPosition = -1;

    public ProgramTabClick(int clickPosition) {
        this.clickPosition = clickPosition;
    }

    public int getClickPosition() {
        return clickPosition;
    }
}

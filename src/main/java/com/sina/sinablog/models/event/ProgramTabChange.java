/*
 * Pairs an ids string with the clicked tab position. The only constructor always overwrites the -1
 * initializer.
 */
package com.sina.sinablog.models.event;

public class ProgramTabChange {
    private String ids;
    private int clickPosition = -1;

    public ProgramTabChange(String ids, int clickPosition) {
        this.ids = ids;
        this.clickPosition = clickPosition;
    }

    public int getClickPosition() {
        return clickPosition;
    }

    public String getIds() {
        return ids;
    }
}

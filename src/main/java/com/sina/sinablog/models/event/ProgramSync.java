/*
 * Holds an ids string that the constructor sets and a getter reads.
 */
package com.sina.sinablog.models.event;

public class ProgramSync {

    public ProgramSync(String ids) {
        this.ids = ids;
    }

    private String ids;

    public String getIds() {
        return ids;
    }
}

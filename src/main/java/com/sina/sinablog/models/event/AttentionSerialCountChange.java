/*
 * Pairs a login uid with an int count change; the fields are declared after the constructor that
 * sets them.
 */
package com.sina.sinablog.models.event;

public class AttentionSerialCountChange {
    public AttentionSerialCountChange(String loginUID, int countChange) {
        this.loginUID = loginUID;
        this.countChange = countChange;
    }

    public String loginUID;
    public int countChange;
}

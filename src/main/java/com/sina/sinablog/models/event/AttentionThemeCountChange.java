/*
 * Pairs a login uid with an int count change for themes, both set by the constructor.
 */
package com.sina.sinablog.models.event;

public class AttentionThemeCountChange {
    public AttentionThemeCountChange(String loginUID, int countChange) {
        this.loginUID = loginUID;
        this.countChange = countChange;
    }

    public String loginUID;
    public int countChange;
}

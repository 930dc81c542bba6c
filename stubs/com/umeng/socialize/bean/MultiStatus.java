// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): the status of
// a request to several platforms; UNAVAILABLE is the code the stand-in answers with.
package com.umeng.socialize.bean;

public class MultiStatus {
    public static final int UNAVAILABLE = -104;

    private final int stCode;

    public MultiStatus(int stCode) {
        this.stCode = stCode;
    }

    public int getStCode() {
        return stCode;
    }
}

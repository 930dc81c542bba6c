// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): a platform
// name with the app's id on it.
package com.umeng.socialize.bean;

public class SNSPair {
    public final String mPaltform;
    public final String mUsid;

    public SNSPair(String platform, String usid) {
        this.mPaltform = platform;
        this.mUsid = usid;
    }
}

// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): the session key
// that the SDK's requests carry.
package com.umeng.socialize.net.utils;

public final class NetUtils {
    private static String sessionKey;

    private NetUtils() {
    }

    public static void setSessionKey(String key) {
        sessionKey = key;
    }
}

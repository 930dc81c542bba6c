// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): the listener used
// when a caller gives none; they log the outcome.
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;

public final class ListenerUtils {
    private ListenerUtils() {
    }

    public static SocializeListeners.UMDataListener getDefaultDataListener() {
        return new SocializeListeners.UMDataListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
                SocializeLog.warn("ListenerUtils", "data request finished with " + status);
            }
        };
    }

    public static SocializeListeners.SnsPostListener createSnsPostListener() {
        return new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                SocializeLog.warn("ListenerUtils", "share to " + platform + " finished with " + eCode);
            }
        };
    }
}

// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): the cache key
// of the app's session and the handling of a failed request (logged).
package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public final class SocializeUtils {
    private SocializeUtils() {
    }

    public static String getCacheKey(Context context) {
        return context.getPackageName();
    }

    public static void handleError(Context context, SHARE_MEDIA platform, int stCode) {
        SocializeLog.warn("SocializeUtils", "request for " + platform + " failed: " + stCode);
    }
}

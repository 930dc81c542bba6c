// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): the platform last
// signed in with, kept on the device.
package com.umeng.socialize.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

public final class SocializeSpUtils {
    private static final String PREFS = "umeng_socialize_login";
    private static final String KEY_LOGIN_PLATFORM = "login_platform";

    private SocializeSpUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean hasLoginPlatform(Context context) {
        return prefs(context).contains(KEY_LOGIN_PLATFORM);
    }

    public static SHARE_MEDIA getLoginPlatform(Context context) {
        return SHARE_MEDIA.convertToEmun(prefs(context).getString(KEY_LOGIN_PLATFORM, null));
    }

    public static void saveLoginPlatform(Context context, String platform) {
        prefs(context).edit().putString(KEY_LOGIN_PLATFORM, platform).apply();
    }
}

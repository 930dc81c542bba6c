// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): the platforms'
// sign-in state kept on the device (usid per platform). No platform's app id is set in this app.
package com.umeng.socialize.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public final class OauthHelper {
    private static final String PREFS = "umeng_socialize_oauth";

    private OauthHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getAppId(Context context, SHARE_MEDIA platform) {
        return null;
    }

    /** The platforms with a saved sign-in, each with its usid. */
    public static Map<SHARE_MEDIA, String> getSavedPlatforms(Context context) {
        Map<SHARE_MEDIA, String> saved = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            SHARE_MEDIA platform = SHARE_MEDIA.convertToEmun(entry.getKey());
            if (platform != null) {
                saved.put(platform, String.valueOf(entry.getValue()));
            }
        }
        return saved;
    }

    public static boolean isAuthorized(Context context, SHARE_MEDIA platform) {
        return prefs(context).contains(platform.toString());
    }

    /** Whether the platform's own app holds the sign-in; none of them is on this device. */
    public static boolean isPlatformInstalled(Context context, SHARE_MEDIA platform) {
        return false;
    }

    public static void saveUsid(Context context, SHARE_MEDIA platform, String usid) {
        prefs(context).edit().putString(platform.toString(), usid).apply();
    }

    public static void removeUsid(Context context, SHARE_MEDIA platform) {
        prefs(context).edit().remove(platform.toString()).apply();
    }

    /** Tokens are never saved here, so there is no key to remove. */
    public static void removeAuthKey(Context context, SHARE_MEDIA platform) {
    }
}

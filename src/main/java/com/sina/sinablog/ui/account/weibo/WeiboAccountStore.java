/*
 * Persists the Weibo token, the time of the last SSO authorization, the user profile and a device
 * id in one preference file, sp_file_weibo_info, through PrefsStore. Save methods ignore null
 * input, loads rebuild objects field by field, and clear empties the whole file at once.
 */
package com.sina.sinablog.ui.account.weibo;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsondata.DataWeiboUserInfo;
import com.sina.sinablog.util.PrefsStore;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 微博帐号 数据存储
 */
public class WeiboAccountStore {
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_IN = "expires_in";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";

    private static final String KEY_MARK_REFRESH_TOKEN = "mark_refresh_token";

    private static final String KEY_USERINFO_ID = "userinfo_id";
    private static final String KEY_USERINFO_SCREEN_NAME = "userinfo_screen_name";
    private static final String KEY_USERINFO_NAME = "userinfo_name";
    private static final String KEY_USERINFO_DESCRIPTION = "userinfo_description";
    private static final String KEY_USERINFO_PROFILE_IMAGE_URL = "userinfo_profile_image_url";
    private static final String KEY_USERINFO_AVATAR_LARGE = "userinfo_avatar_large";
    private static final String KEY_USERINFO_AVATAR_HD = "userinfo_avatar_hd";

    private static final String KEY_BLOG_DEVICE_ID = "blog_device_id";
    /**
     * Created in the static block when the class is first used, so every method shares the same
     * file.
     */
    private static PrefsStore prefs;
    static {
        if (prefs == null) {
            prefs = new PrefsStore(BlogApplication.getInstance(), "sp_file_weibo_info");
        }
    }
    public static void clear() {
        prefs.clear();
    }

    /**
     * The token's absolute expiry time in milliseconds is stored under the expires_in key.
     * loadToken reads it back through setExpiresTime, so the pair round-trips an absolute time
     * rather than a duration.
     */
    public static void saveToken(Oauth2AccessToken accessToken) {
        if (accessToken == null) {
            return;
        }
        prefs.putString(KEY_UID, accessToken.getUid());
        prefs.putString(KEY_ACCESS_TOKEN, accessToken.getToken());
        prefs.putLong(KEY_EXPIRES_IN, accessToken.getExpiresTime());
        prefs.putString(KEY_REFRESH_TOKEN, accessToken.getRefreshToken());
    }

    public static Oauth2AccessToken loadToken() {
        // Returns a new token object even when nothing is stored; callers test it with
        // isSessionValid.
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        String uid = prefs.getString(KEY_UID);
        String token = prefs.getString(KEY_ACCESS_TOKEN);
        long expires = prefs.getLong(KEY_EXPIRES_IN);
        accessToken.setUid(uid);
        accessToken.setToken(token);
        accessToken.setExpiresTime(expires);
        String refreshToken = prefs.getString(KEY_REFRESH_TOKEN);
        accessToken.setRefreshToken(refreshToken);
        return accessToken;
    }

    public static void saveMarkRefreshToken(long time) {
        prefs.putLong(KEY_MARK_REFRESH_TOKEN, time);
    }

    /**
     * Returns 0 when no SSO authorization has been recorded, which makes any elapsed-time check
     * against it very large.
     */
    public static long getMarkRefreshTime() {

        return prefs.getLongOrDefault(KEY_MARK_REFRESH_TOKEN, 0);

    }

    public static DataWeiboUserInfo loadUserInfo() {
        long id = prefs.getLongOrDefault(KEY_USERINFO_ID, 0);
        // An id of 0, which is also the default when the key is absent, means no profile is
        // stored.
        if (id == 0) {
            return null;
        }
        DataWeiboUserInfo userInfo = new DataWeiboUserInfo();
        String screenName = prefs.getString(KEY_USERINFO_SCREEN_NAME);
        String name = prefs.getString(KEY_USERINFO_NAME);
        String description = prefs.getString(KEY_USERINFO_DESCRIPTION);
        String profileImageUrl = prefs.getString(KEY_USERINFO_PROFILE_IMAGE_URL);
        String avatarLarge = prefs.getString(KEY_USERINFO_AVATAR_LARGE);
        String avatarHd = prefs.getString(KEY_USERINFO_AVATAR_HD);

        userInfo.id = id;
        userInfo.screen_name = screenName;
        userInfo.name = name;
        userInfo.description = description;
        userInfo.profile_image_url = profileImageUrl;
        userInfo.avatar_large = avatarLarge;
        userInfo.avatar_hd = avatarHd;

        return userInfo;
    }

    public static void saveUserInfo(DataWeiboUserInfo userInfo) {
        // Null is ignored, so logout's updateUserInfo(null) leaves the stored profile in place
        // until clear runs.
        if (userInfo == null) {
            return;
        }
        prefs.putLong(KEY_USERINFO_ID, userInfo.id);
        prefs.putString(KEY_USERINFO_SCREEN_NAME, userInfo.screen_name);
        prefs.putString(KEY_USERINFO_NAME, userInfo.name);
        prefs.putString(KEY_USERINFO_DESCRIPTION, userInfo.description);
        prefs.putString(KEY_USERINFO_PROFILE_IMAGE_URL, userInfo.profile_image_url);
        prefs.putString(KEY_USERINFO_AVATAR_LARGE, userInfo.avatar_large);
        prefs.putString(KEY_USERINFO_AVATAR_HD, userInfo.avatar_hd);
    }

    /**
     * Shares the file with the account data, so clear removes it as well.
     */
    public static String getDeviceId() {
        return prefs.getString(KEY_BLOG_DEVICE_ID);
    }

    public static void saveDeviceId(String deviceId) {
        prefs.putString(KEY_BLOG_DEVICE_ID, deviceId);
    }

    /**
     * 取微博用户ID
     */
    public static long getUserInfoId() {
        // Reads without the explicit 0 default that loadUserInfo uses; the result when no id is
        // stored depends on PrefsStore.getLong.
        return prefs.getLong(KEY_USERINFO_ID);
    }

}

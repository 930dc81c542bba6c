/*
 * Stores app settings and list paging state in one PrefsStore named "data_config", through static
 * getters, setters and clear methods that need no instance. The shared static prefs field is set
 * by the constructor or by initPrefs, and one of them must run before any other method, or that
 * call throws a NullPointerException. Most values are primitives or strings under fixed keys, each
 * getter with its own default. Template and the launch config are stored as Gson JSON, and
 * putObject/getObject store any object as Base64 Java serialization. A few setters merge rather
 * than overwrite, keeping the earliest or the latest paging mark.
 */
package com.sina.sinablog.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.sina.sinablog.models.jsonui.Template;
import com.sina.sinablog.models.jsonui.UpdateConfig;
import com.sina.sinablog.network.OkHttpUtils;
import com.sina.sinablog.util.PrefsStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 持久化存储
 */
public class DataConfig2 {

    /**
     * Shared by every static method and null until the constructor or initPrefs runs; each of
     * those builds a new store under the same name, so the last call wins.
     */
    static PrefsStore prefs;

    /**
     * Creating an instance only sets the static store, with the same effect as initPrefs(context).
     */
    public DataConfig2(Context context) {
        prefs = new PrefsStore(context, "data_config");
    }

    public static int getLoginType() {
        // Returns 0 when no login type has been saved.
        return prefs.getIntOrDefault("login_type", 0);
    }

    public static void setRemoteAvatarVersion(String remoteAvatarVersion) {
        prefs.putString("remote_avatar_version", remoteAvatarVersion);
    }

    public static String getLastOaid() {
        return prefs.getString("last_oaid");
    }

    public static void setSelfAvatarVersion(long selfAvatarVersion) {
        prefs.putLong("self_avatar_version", selfAvatarVersion);
    }

    //最后登录的手机号码
    public static String getLastPhoneNum() {
        return prefs.getString("sp_key_last_phone_num");
    }

    public static void setSettingDotVisibility(boolean settingDotVisibility) {
        prefs.putBoolean("setting_dot_visibility", settingDotVisibility);
    }

    public static String getProgramSyncPids() {
        // A missing key gives an empty string rather than null.
        return prefs.getStringOrDefault("program_sync_pids", "");
    }

    public static void setAppThemeMode(int appThemeMode) {
        prefs.putInt("app_theme_mode", appThemeMode);
    }

    public static String getPushAid() {
        // Returns null when no id has been stored.
        return prefs.getStringOrDefault("push_aid", null);
    }

    public static void setUploadPushTokenResult(boolean uploadResult) {
        prefs.putBoolean("upload_push_token_result", uploadResult);
    }

    public static boolean isPushServiceEnabled() {
        // Push counts as enabled until it is set to false.
        return prefs.getBooleanOrDefault("push_service_enabled", true);
    }

    /**
     * Keeps the smallest nonzero end mark. Because 0 means unset, the first value is always
     * stored, and after that a new value is stored only if it is lower. Example: with 500 stored,
     * markEnd 300 stores 300, while markEnd 700 leaves 500. To move the mark forward, clear it
     * first with clearUserArticleListMarkEnd.
     */
    public static void setUserArticleListMarkEnd(long markEnd) {
        long oldMakeEnd = getUserArticleListMarkEnd();
        if (oldMakeEnd == 0 || oldMakeEnd > markEnd) {
            prefs.putLong("user_article_list_mark_end", markEnd);
        }
    }

    public static long getRecommendThemeMarkEnd() {
        return prefs.getLongOrDefault("recommend_theme_mark_end", 0);
    }

    public static void setUserArticleListMarkStart(long markStart) {
        prefs.putLong("user_article_list_mark_start", markStart);
    }

    public static long getRecommendThemeMarkStart() {
        return prefs.getLongOrDefault("recommend_theme_mark_start", 0);
    }

    public static void setUserArticleListRequestTime(long requestTime) {
        prefs.putLong("user_article_list_request_time", requestTime);
    }

    public static long getRecommendUserMarkEnd() {
        return prefs.getLongOrDefault("recommend_user_mark_end", 0);
    }

    public static void setVersionDotVisibility(boolean versionDotVisibility) {
        prefs.putBoolean("version_dot_visibility", versionDotVisibility);
    }

    public static long getRecommendUserMarkStart() {
        return prefs.getLongOrDefault("recommend_user_mark_start", 0);
    }

    public static void setVersionNameRemote(String versionNameRemote) {
        prefs.putString("version_name_remote", versionNameRemote);
    }

    public static String getRemoteAvatarVersion() {
        return prefs.getString("remote_avatar_version");
    }

    public static void setDataFocusJson(String dataFocusJson) {
        prefs.putString("data_focus_json", dataFocusJson);
    }

    public static long getSelfAvatarVersion() {
        // Defaults to 1, not 0, when no version has been saved.
        return prefs.getLongOrDefault("self_avatar_version", 1);
    }

    public static void setFirstToAttention(boolean firstToAttention) {
        prefs.putBoolean("is_first_to_attention", firstToAttention);
    }

    public static Template getCurrentTemplate() {

        // Returns null for a missing or empty value. Otherwise Gson rebuilds the Template from the
        // JSON written by setCurrentTemplate, and malformed JSON surfaces as a Gson parse
        // exception.
        String value = prefs.getString("current_template");

        if (TextUtils.isEmpty(value)) {
            return null;
        }

        return OkHttpUtils.createGson().fromJson(value, Template.class);
    }

    public static void setLoginName(String loginName) {
        prefs.putString("login_name", loginName);
    }

    public static int getAppThemeMode() {

        int value = prefs.getInt("app_theme_mode");

        // A -1 from the store is reported as 0, so this getter never returns -1.
        if (value == -1) {
            return 0;
        }
        return value;
    }

    public static void setLoginPic(String loginPic) {
        prefs.putString("login_pic", loginPic);
    }

    public static boolean isUploadPushTokenResult() {
        // Defaults to true when no upload result has been recorded.
        return prefs.getBooleanOrDefault("upload_push_token_result", true);
    }

    public static void setLoginTime(long loginTime) {
        prefs.putLong("login_time", loginTime);
    }

    public static long getUserArticleListMarkEnd() {
        return prefs.getLongOrDefault("user_article_list_mark_end", 0);
    }

    public static void setLoginType(int loginType) {
        prefs.putInt("login_type", loginType);
    }

    public static long getUserArticleListMarkStart() {
        return prefs.getLongOrDefault("user_article_list_mark_start", 0);
    }

    public static void setLastOaid(String lastOaid) {
        prefs.putString("last_oaid", lastOaid);
    }

    public static long getUserArticleListRequestTime() {
        return prefs.getLongOrDefault("user_article_list_request_time", 0);
    }

    public static void setProgramSyncPids(String programSyncPids) {
        prefs.putString("program_sync_pids", programSyncPids);
    }

    public static String getVersionNameRemote() {
        return prefs.getStringOrDefault("version_name_remote", "");
    }

    public static void setPushServiceEnabled(boolean pushServiceEnabled) {
        prefs.putBoolean("push_service_enabled", pushServiceEnabled);
    }

    /**
     * Same effect as the constructor. Call it before any getter or setter.
     */
    public static void initPrefs(Context context) {
        prefs = new PrefsStore(context, "data_config");
    }

    public static void setCurrentTemplate(Template template) {

        // A null template is written as the JSON text "null", which getCurrentTemplate parses back
        // to null.
        String value = OkHttpUtils.createGson().toJson(template);

        prefs.putString("current_template", value);
    }

    public static boolean isAttentionTabRead0() {
        // Each attention tab read flag defaults to true until its setter stores false.
        return prefs.getBooleanOrDefault("attention_tab_read_0", true);
    }

    /**
     * Serializes obj with Java object serialization, Base64-encodes the bytes with the DEFAULT
     * flag (which inserts line breaks) and stores the text under prefName. obj and everything it
     * references must be Serializable. If not, the exception is printed, nothing is written, and
     * any earlier value under prefName stays.
     */
    private static void writeObjectToPrefs(Object obj, String prefName) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = null;

        try {

            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);

            objectOutputStream.writeObject(obj);

            String string = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));

            prefs.putString(prefName, string);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed even after a failure, and errors from closing are only
            // printed.
            try {
                byteArrayOutputStream.close();
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public static boolean isAttentionTabRead1() {
        return prefs.getBooleanOrDefault("attention_tab_read_1", true);
    }

    public static boolean isAttentionTabRead2() {
        return prefs.getBooleanOrDefault("attention_tab_read_2", true);
    }

    public static boolean isAttentionTabRead3() {
        return prefs.getBooleanOrDefault("attention_tab_read_3", true);
    }

    public static boolean isDraftDotVisibility() {
        return prefs.getBooleanOrDefault("draft_dot_visibility", false);
    }

    public static boolean isFirstThemeToFindPage() {
        return prefs.getBooleanOrDefault("first_theme_to_find_page", true);
    }

    /**
     * Once cleared the flag stays false, because nothing in this class sets it back to true.
     */
    public static void clearFirstThemeToFindPage() {
        prefs.putBoolean("first_theme_to_find_page", false);
    }

    public static boolean isFirstToAttention() {
        return prefs.getBooleanOrDefault("is_first_to_attention", true);
    }

    public static void clearNeedInitThemeChannelData() {
        // The key keeps its v418 suffix. A key never written reads as true, and after this call
        // isNeedInitThemeChannelData returns false.
        prefs.putBoolean("need_init_theme_channel_data_v418", false);
    }

    public static boolean isSettingDotVisibility() {
        return prefs.getBooleanOrDefault("setting_dot_visibility", false);
    }

    public static void clearNeedInitThemeDelHtmlTemplate() {
        prefs.putBoolean("need_init_theme_del_html_template", false);
    }

    public static boolean isVersionDotVisibility() {
        return prefs.getBooleanOrDefault("version_dot_visibility", false);
    }

    public static void clearFeedListMarks() {
        // Removes the three feed paging keys together.
        prefs.remove("feed_list_mark_start");
        prefs.remove("feed_list_mark_end");
        prefs.remove("feed_list_request_time");
    }

    public static boolean isNeedInitThemeChannelData() {
        return prefs.getBooleanOrDefault("need_init_theme_channel_data_v418", true);
    }

    public static void clearRecommendListMarks() {
        prefs.remove("recommend_list_mark_start_new");
        prefs.remove("recommend_list_mark_end_new");
        prefs.remove("recommend_list_request_time");
    }

    public static boolean isNeedInitThemeDelHtmlTemplate() {
        return prefs.getBooleanOrDefault("need_init_theme_del_html_template", true);
    }

    public static void clearUserArticleListMarks() {
        prefs.remove("user_article_list_mark_start");
        prefs.remove("user_article_list_mark_end");
        prefs.remove("user_article_list_request_time");
    }

    /**
     * Reverses writeObjectToPrefs: a missing key returns null, and otherwise the Base64 text is
     * decoded and read back with ObjectInputStream. Decoding runs before the try, so a malformed
     * Base64 value throws IllegalArgumentException to the caller, whereas a stream or class error
     * is printed and yields null. The caller must cast the result to the type that was stored.
     */
    private static Object loadObject(String prefName) {

        String string = prefs.getStringOrDefault(prefName, null);

        if (string == null) {
            return null;
        }

        byte[] string64 = Base64.decode(string, Base64.DEFAULT);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(string64);
        ObjectInputStream objectInputStream = null;

        try {

            objectInputStream = new ObjectInputStream(byteArrayInputStream);

            return objectInputStream.readObject();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                byteArrayInputStream.close();
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    public static void clearApkDownloadId() {
        prefs.remove("apk_download_id");
    }

    public static void setApkDownloadId(long id) {
        prefs.putLong("apk_download_id", id);
    }

    public static void clearAppLaunchConfig() {
        prefs.remove("app_launch_config");
    }

    public static void setApkCheckUpdateTime(long time) {
        prefs.putLong("apk_check_update_time", time);
    }

    /**
     * Removes any key in this store, including keys written by putObject.
     */
    public static void clearKey(String key) {
        prefs.remove(key);
    }

    /**
     * Accepts any object, but getAppLaunchConfig parses the JSON back as UpdateConfig, so the
     * object's fields must match that class to round-trip.
     */
    public static void setAppLaunchConfig(Object config) {

        String value = OkHttpUtils.createGson().toJson(config);

        prefs.putString("app_launch_config", value);
    }

    /**
     * Covers only the user article and feed marks. Recommend list marks are cleared separately by
     * clearRecommendListMarks.
     */
    public static void clearAllListMarks() {
        clearUserArticleListMarks();
        clearFeedListMarks();
    }

    public static void setAttentionTabRead0(boolean read) {
        prefs.putBoolean("attention_tab_read_0", read);
    }

    public static void clearRecommendListMarkEnd() {
        prefs.remove("recommend_list_mark_end_new");
    }

    public static void setAttentionTabRead1(boolean read) {
        prefs.putBoolean("attention_tab_read_1", read);
    }

    public static void clearRecommendListMarkStart() {
        prefs.remove("recommend_list_mark_start_new");
    }

    public static void setAttentionTabRead2(boolean read) {
        prefs.putBoolean("attention_tab_read_2", read);
    }

    public static void clearUserArticleListMarkEnd() {
        prefs.remove("user_article_list_mark_end");
    }

    public static void setAttentionTabRead3(boolean read) {
        prefs.putBoolean("attention_tab_read_3", read);
    }

    public static void clearUserArticleListRequestTime() {
        prefs.remove("user_article_list_request_time");
    }

    public static void setExceptionDraft2(String draft) {
        prefs.putString("sp_key_exception_draft_2", draft);
    }

    public static long getApkDownloadId() {
        // -1 means no download id is stored, and clearApkDownloadId restores that state.
        return prefs.getLongOrDefault("apk_download_id", -1);
    }

    public static void setDraftCount(int count) {
        prefs.putInt("draft_count", count);
    }

    public static long getApkCheckUpdateTime() {
        return prefs.getLongOrDefault("apk_check_update_time", 0);
    }

    public static void setDraftDotVisibility(boolean draftDotVisibility) {
        prefs.putBoolean("draft_dot_visibility", draftDotVisibility);
    }

    /**
     * Whether a launch config from the server is stored.
     */
    public static boolean isConfigEnabled() {
        // Parses the stored JSON on every call, so malformed JSON throws here just as it does in
        // getAppLaunchConfig.
        return getAppLaunchConfig() != null;
    }

    public static Object getAppLaunchConfig() {

        String value = prefs.getString("app_launch_config");

        if (TextUtils.isEmpty(value)) {
            return null;
        }

        return OkHttpUtils.createGson().fromJson(value, UpdateConfig.class);
    }

    public static void putObject(Object obj, String key) {
        // Objects written here are read back with getObject using the same key.
        writeObjectToPrefs(obj, key);
    }

    public static String getDataFocusJson() {
        return prefs.getStringOrDefault("data_focus_json", null);
    }

    public static void setImageLoadOnlyWifi(boolean imageLoadOnlyWifi) {
        prefs.putBoolean("image_load_only_wifi", imageLoadOnlyWifi);
    }

    public static String getExceptionDraft2() {
        return prefs.getString("sp_key_exception_draft_2");
    }

    public static void setLastAttentionPosition(int lastAttentionPosition) {
        prefs.putInt("last_attention_position", lastAttentionPosition);
    }

    public static int getDraftCount() {
        return prefs.getIntOrDefault("draft_count", 0);
    }

    public static void setLastPhoneNum(String lastPhone){
        prefs.putString("sp_key_last_phone_num", lastPhone);
    }

    public static Object getObject(String prefName) {
        // Returns null when the key is missing or the stream cannot be read back.
        return loadObject(prefName);
    }

    public static void setPushAid(String aid) {
        prefs.putString("push_aid", aid);
    }

    public static boolean isImageLoadOnlyWifi() {
        return prefs.getBooleanOrDefault("image_load_only_wifi", false);
    }

    public static void setRecommendListMarkStart(String markStart) {
        // Recommend list marks are strings under keys with a _new suffix, the same keys that
        // clearRecommendListMarks removes.
        prefs.putString("recommend_list_mark_start_new", markStart);
    }

    public static int getLastAttentionPosition() {
        return prefs.getIntOrDefault("last_attention_position", 0);
    }

    /**
     * When replace is true, markEnd is stored unconditionally. Otherwise the largest mark is kept,
     * with 0 meaning unset. Example: with 200 stored, markEnd 150 keeps 200 and markEnd 250 stores
     * 250. This runs the opposite way from setUserArticleListMarkEnd, which keeps the smallest.
     */
    public static void updateRecommendThemeMarkEnd(long markEnd, boolean replace) {
        if (replace) {
            setRecommendThemeMarkEnd(markEnd);
        } else {
            long oldEnd = getRecommendThemeMarkEnd();
            if (oldEnd == 0 || oldEnd < markEnd) {
                setRecommendThemeMarkEnd(markEnd);
            }
        }
    }

    public static String getLoginName() {
        return prefs.getString("login_name");
    }

    public static void setRecommendThemeMarkEnd(long markEnd) {
        prefs.putLong("recommend_theme_mark_end", markEnd);
    }

    public static String getLoginPic() {
        return prefs.getString("login_pic");
    }

    /**
     * Same rule as updateRecommendThemeMarkEnd, applied to the recommend user end mark.
     */
    public static void updateRecommendUserMarkEnd(long markEnd, boolean replace) {
        if (replace) {
            setRecommendUserMarkEnd(markEnd);
        } else {
            long oldEnd = getRecommendUserMarkEnd();
            if (oldEnd == 0 || oldEnd < markEnd) {
                setRecommendUserMarkEnd(markEnd);
            }
        }
    }

    public static long getLoginTime() {
        return prefs.getLongOrDefault("login_time", 0);
    }

    public static void setRecommendUserMarkEnd(long markEnd) {
        prefs.putLong("recommend_user_mark_end", markEnd);
    }
}

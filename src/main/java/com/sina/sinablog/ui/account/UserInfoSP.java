/*
 * Stores the signed-in user's profile fields and settings in one preference store named
 * "user_info", and rebuilds UserInfo and UserSetting objects from it. saveUserInfo and
 * saveUserSetting write whole snapshots, while the smaller save methods update single keys, so a
 * later loadUserInfo reflects those partial edits. The nick key marks whether a profile is stored:
 * loadUserInfo returns null when it is empty. Saving settings also sends the avatar version to
 * DataConfig2 and a corrected push-to-weibo flag to LoginManager. clearPrefs removes every key at
 * once.
 */
package com.sina.sinablog.ui.account;

import android.text.TextUtils;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.models.jsonui.UserInfo;
import com.sina.sinablog.models.jsonui.UserSetting;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.util.PrefsStore;

/**
 * 保存用户信息：头像url，背景图url，关注数，文章数，收藏数，博主简介等，以及用户设置
 */
public class UserInfoSP {
    /**
     * Volatile so that a thread skipping the synchronized block in getInstance sees a fully built
     * instance.
     */
    private static volatile UserInfoSP instance;
    private PrefsStore prefs;

    private UserInfoSP() {
        // Every method reads and writes through this one store, so all keys share the "user_info"
        // file and are all removed by clearPrefs.
        prefs = new PrefsStore(BlogApplication.getInstance(), "user_info");
    }

    public static UserInfoSP getInstance() {
        // Double-checked locking: the outer check skips locking once the instance exists, and the
        // inner check stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (UserInfoSP.class) {
                if (instance == null) {
                    instance = new UserInfoSP();
                }
            }
        }
        return instance;
    }

    /**
     * Each single-field saver ignores a null UserInfo and leaves the stored value unchanged.
     */
    public void saveArticleDraftNum(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        prefs.putInt("sp_key_user_article_draft_num", userInfo.getArticlereft_num());
    }

    public void saveArticlePublicCount(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        // The total article count is written with the public count, and again by
        // saveArticleSecretCount, so the later call decides the stored total.
        prefs.putInt("sp_key_user_article_public_num", userInfo.getArticlepublic_num());
        prefs.putInt("sp_key_user_article_count", userInfo.getArticle_count());
    }

    public void saveArticleSecretCount(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        prefs.putInt("sp_key_user_article_secret_num", userInfo.getArticlesecret_num());
        prefs.putInt("sp_key_user_article_count", userInfo.getArticle_count());
    }

    public void saveAttentionCount(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        prefs.putInt("sp_key_user_attention_count", userInfo.getAttention_count());
    }

    public void saveAttentionThemeCount(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        prefs.putInt("sp_key_user_attention_theme_count", userInfo.getAttention_theme_count());
    }

    public void saveFavCount(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        prefs.putInt("sp_key_user_fav_count", userInfo.getFav_count());
    }

    public void saveThemeCount(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        prefs.putInt("sp_key_user_theme_count", userInfo.getTheme_count());
    }

    /**
     * 获取从服务器获得的用户信息
     */
    public UserInfo loadUserInfo() {
        String userNick = prefs.getString("sp_key_user_nick");
        // An empty or missing nick means no profile was saved, for example after clearPrefs, so
        // callers get null rather than a UserInfo of defaults.
        if (TextUtils.isEmpty(userNick)) {
            // 没有保存的用户信息
            return null;
        }
        UserInfo userInfo = new UserInfo();

        // 昵称一定不为空
        userInfo.setUser_nick(userNick);
        userInfo.setUser_pic_small(prefs.getString("sp_key_user_avatar_url"));
        userInfo.setUser_pic_big(prefs.getString("sp_key_user_avatar_url_big"));
        userInfo.setUser_bgpic(prefs.getString("sp_key_user_bg_pic"));
        // Counters missing from the store come back as 0 through getIntOrDefault.
        userInfo.setAttention_count(prefs.getIntOrDefault("sp_key_user_attention_count", 0));
        userInfo.setAttention_by_count(prefs.getIntOrDefault("sp_key_user_attention_by_count", 0));
        // Unlike the counters around it, the VIP type is read with plain getInt, so a missing key
        // yields whatever PrefsStore.getInt returns.
        userInfo.setVip_type(prefs.getInt("sp_key_user_vip_type"));
        userInfo.setFav_count(prefs.getIntOrDefault("sp_key_user_fav_count", 0));
        userInfo.setResume(prefs.getString("sp_key_user_resume"));
        userInfo.setBlog_resume(prefs.getString("sp_key_user_blog_resume"));
        userInfo.setArticle_count(prefs.getIntOrDefault("sp_key_user_article_count", 0));
        userInfo.setArticlepublic_num(prefs.getIntOrDefault("sp_key_user_article_public_num", 0));
        userInfo.setArticlesecret_num(prefs.getIntOrDefault("sp_key_user_article_secret_num", 0));
        userInfo.setArticlereft_num(prefs.getIntOrDefault("sp_key_user_article_draft_num", 0));
        userInfo.setTheme_count(prefs.getIntOrDefault("sp_key_user_theme_count", 0));
        userInfo.setAttention_theme_count(prefs.getIntOrDefault("sp_key_user_attention_theme_count", 0));
        userInfo.setMax_theme_num(prefs.getIntOrDefault("sp_key_user_max_theme_num", 0));
        userInfo.setSerial_count(prefs.getIntOrDefault("sp_key_user_serial_count", 0));
        // The hit count is stored and read as a string, not an int.
        userInfo.setBlog_hits_num(prefs.getString("sp_key_user_blog_hits_num"));
        userInfo.setAttention_serial_count(prefs.getIntOrDefault("sp_key_user_attention_serial_count", 0));

        return userInfo;
    }

    /**
     * 获取已登录用户的设置
     */
    public UserSetting loadUserSetting() {
        int bindWeibo = prefs.getIntOrDefault("sp_key_user_bind_weibo", 0);
        int pushToWeibo = prefs.getIntOrDefault("sp_key_user_push_weibo", 0);
        String weiboNick = prefs.getString("sp_key_user_weibo_nick");
        String weiboUid = prefs.getString("sp_key_user_weibo_uid");
        int paperSet = prefs.getIntOrDefault("sp_key_user_paper_set", 0);
        // Commenting defaults to 1 when never saved, while the binding, push and paper values
        // default to 0.
        int allowComment = prefs.getIntOrDefault("sp_key_allow_comment_set", 1);

        UserSetting setting = new UserSetting();
        setting.setBind_to_weibo(bindWeibo);
        setting.setPush_to_weibo(pushToWeibo);
        setting.setWeibo_user_nick(weiboNick);
        setting.setWeibo_uid(weiboUid);
        setting.setPaper_set(paperSet);
        setting.setAllow_comment(allowComment);
        // Holds the stored avatar version, which saveUserSetting writes only when the server sent
        // a non-empty one.
        setting.user_pic_version = prefs.getString("sp_key_user_pic_version");
        return setting;
    }

    public boolean isBindWeibo() {
        // Bound only when the stored value is exactly 1; a missing key gives 0, which means not
        // bound.
        return prefs.getIntOrDefault("sp_key_user_bind_weibo", 0) == 1;
    }

    public boolean isPushToWeibo() {
        // The answer comes from the value LoginManager keeps, which saveUserSetting sets, not from
        // the sp_key_user_push_weibo key that loadUserSetting reads.
        return LoginManager.getInstance().getStoredCount() == 1;
    }

    public void clearPrefs() {
        // Removes both profile and settings keys; loadUserInfo then returns null because the nick
        // is gone.
        prefs.clear();
    }

    public void saveBgPic(String bgUrl) {
        prefs.putString("sp_key_user_bg_pic", bgUrl);
    }

    /**
     * Writes every field that loadUserInfo reads, so a save followed by a load rebuilds the same
     * values.
     */
    public void saveUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        Logger.info("UserInfoSP", "save_user_info " + userInfo);
        // An empty nick written here will make the next loadUserInfo return null.
        prefs.putString("sp_key_user_nick", userInfo.getUser_nick());
        prefs.putString("sp_key_user_avatar_url", userInfo.getUser_pic_small());
        prefs.putString("sp_key_user_avatar_url_big", userInfo.getUser_pic_big());
        prefs.putString("sp_key_user_bg_pic", userInfo.getUser_bgpic());
        prefs.putInt("sp_key_user_attention_count", userInfo.getAttention_count());
        prefs.putInt("sp_key_user_attention_by_count", userInfo.getAttention_by_count());
        prefs.putInt("sp_key_user_vip_type", userInfo.getVip_type());
        prefs.putInt("sp_key_user_fav_count", userInfo.getFav_count());
        prefs.putString("sp_key_user_resume", userInfo.getResume());
        prefs.putString("sp_key_user_blog_resume", userInfo.getBlog_resume());
        prefs.putInt("sp_key_user_article_count", userInfo.getArticle_count());
        prefs.putInt("sp_key_user_article_public_num", userInfo.getArticlepublic_num());
        prefs.putInt("sp_key_user_article_secret_num", userInfo.getArticlesecret_num());
        prefs.putInt("sp_key_user_article_draft_num", userInfo.getArticlereft_num());
        prefs.putInt("sp_key_user_theme_count", userInfo.getTheme_count());
        prefs.putInt("sp_key_user_attention_theme_count", userInfo.getAttention_theme_count());
        prefs.putInt("sp_key_user_max_theme_num", userInfo.getMax_theme_num());
        prefs.putInt("sp_key_user_serial_count", userInfo.getSerial_count());
        prefs.putString("sp_key_user_blog_hits_num", userInfo.getBlog_hits_num());
        prefs.putInt("sp_key_user_attention_serial_count", userInfo.getAttention_serial_count());
    }

    /**
     * Changing the nick alone also decides whether loadUserInfo finds a stored profile.
     */
    public void saveNick(String nick) {
        prefs.putString("sp_key_user_nick", nick);
    }

    public void saveBlogResume(String blogResume) {
        prefs.putString("sp_key_user_blog_resume", blogResume);
    }

    public void saveUserSetting(UserSetting userSetting) {
        if (userSetting == null) {
            return;
        }
        Logger.info("UserInfoSP", "save_user_setting: " + userSetting);
        prefs.putInt("sp_key_user_bind_weibo", userSetting.getBind_to_weibo());
        prefs.putInt("sp_key_user_push_weibo", userSetting.getPush_to_weibo());
        prefs.putString("sp_key_user_weibo_nick", userSetting.getWeibo_user_nick());
        prefs.putString("sp_key_user_weibo_uid", userSetting.getWeibo_uid());
        prefs.putInt("sp_key_user_paper_set", userSetting.getPaper_set());
        prefs.putInt("sp_key_allow_comment_set", userSetting.getAllow_comment());
        // An empty version leaves both the stored value and the DataConfig2 version as they were.
        if (!TextUtils.isEmpty(userSetting.user_pic_version)) {
            prefs.putString("sp_key_user_pic_version", userSetting.user_pic_version);
            DataConfig2.setRemoteAvatarVersion(userSetting.user_pic_version);
        }
        // 服务器 没绑定博客与微博时，却设置了推送到微博的状态；则客户端主动改为未推送到微博的状态
        int pushToWeibo = userSetting.getPush_to_weibo();
        // For example, if the server sends bind 0 and push 1, LoginManager receives 0, although
        // the raw push value 1 was already stored above.
        if (userSetting.getBind_to_weibo() == 0) {
            pushToWeibo = 0;
        }
        // This corrected value is the one isPushToWeibo reads back through LoginManager.
        LoginManager.getInstance().saveUserValue(pushToWeibo);
    }

    /**
     * Updates only the comment setting, which loadUserSetting reads back with a default of 1.
     */
    public void saveAllowComment(int allowComment) {
        prefs.putInt("sp_key_allow_comment_set", allowComment);
    }

    /**
     * Updates only the paper setting; every other setting keeps its stored value.
     */
    public void savePaperSet(int set) {
        prefs.putInt("sp_key_user_paper_set", set);
    }
}

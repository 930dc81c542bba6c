/*
 * Compile-time string constants for third-party authorization, grouped by field prefix: app codes
 * and tags, ids, keys, a secret, and the redirect target and permission scope used with Weibo's
 * OAuth endpoint.
 */
package com.sina.sinablog.config;

public class SinaOAuthConfig {
    public static final String   sinaAppCode = "YOUR_SINA_APP_CODE";
    public static final String   appTag = "blog";
    public static final String   appSource="a";
    public static final String wechatAppId = "YOUR_WECHAT_APP_ID";
    public static final String wechatAppSecret = "YOUR_WECHAT_APP_SECRET";

    public static final String qqAppId = "YOUR_QQ_APP_ID";
    public static final String qqAppKey = "YOUR_QQ_APP_KEY";

    public static final String weiboAppKey = "YOUR_WEIBO_APP_KEY";
    public static final String weiboRedirectUrl = "https://api.weibo.com/oauth2/default.html";
    /**
     * Joined at compile time into one comma-separated list without spaces.
     */
    public static final String weiboScope = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
}

/*
 * Holds constants shared across the push code. APP_ID filters incoming packets, the JUMP_* strings
 * are stored under the "jump" intent extra and compared by JumpIntentActivity, and the PUSH_*_TYPE
 * numbers match PushData.Extra.type in the switch statements of PushAlertManager.
 */
package com.sina.sinablog.push;

import com.sina.sinablog.config.AppChannelConfig;

/**
 * 通知栏推送配置
 */
public class PushConfig {

    /**
     * SinaSpnsMsgService parses this with Integer.parseInt and drops packets whose app id differs,
     * so it must stay a decimal number.
     */
    public final static String APP_ID = "6027";
    /**
     * Set once, when the class is first loaded, from the channel config.
     */
    public static String FROM = AppChannelConfig.getAppCode();
    public static String WM = "bk002";

    /**
     * These are non-final statics. Reassigning one changes which intents JumpIntentActivity
     * recognises, because it compares them with equals.
     */
    public static String JUMP_THEME = "jump_theme";// 跳转key
    public static String JUMP_ARTICLE = "jump_article";// 跳转key
    public static String JUMP_BLOG_USER = "jump_blog_user";// 跳转key
    public static String JUMP_WEB_VIEW = "jump_web_view";// 跳转key
    public static String JUMP_LOGIN = "jump_login";// 跳转key
    public static String JUMP_COMMENT = "jump_comment";// 跳转key
    public static String JUMP_MESSAGE = "jump_message";// 跳转key
    public static String JUMP_TOUGAO = "jump_tougao";// 跳转key
    public static String JUMP_MESSAGE_OTHER = "jump_message_other";// 跳转key
    /**
     * 文章推送
     */
    public static final int PUSH_ARTICLE_TYPE = 1;
    /**
     * 个人中心推送 关注
     */
    public static final int PUSH_PERSONAL_CENTER_TYPE = 2;
    /**
     * 通知栏评论数推送
     */
    public static final int PUSH_COMMENT_TYPE = 1001;
    /**
     * 通知栏关注数推送
     */
    public static final int PUSH_ATTENTION_TYPE = 1004;
    /**
     * 通知栏投稿数推送
     */
    public static final int PUSH_TOUGAO_TYPE = 1006;
    /**
     * 通知栏，结果消息数推送
     */
    public static final int PUSH_TOUGAO_RESULT_TYPE = 1008;
    /**
     * 通知栏，其他消息信息数推送
     */
    public static final int PUSH_ADMIN_INVITE_RESULT_TYPE = 1009;
    /**
     * 通知栏消息推送跳转
     */
    public static final int PUSH_MESSAGE_TYPE = 1012;

}

/*
 * Holds an unread count for each message category as an int, and a count never assigned stays 0.
 * Each accessor returns or stores the int as it is. Nothing here sums the categories, so a total
 * such as unread_msg_num is only the value stored in it.
 */
package com.sina.sinablog.models.jsonui;

public class MsgUnreadNum {
    private int article_comment_num;
    private int article_comment_reply_num;
    private int note_num;
    private int other_msg_num;
    private int remind_num;
    private int system_msg_num;
    private int theme_admin_num;
    private int tougao_msg_num;
    /**
     * Stored on its own, not computed from the other counts, so it can differ from their sum.
     */
    private int unread_msg_num;
    private int like_num;
    private int new_msg_num;
    private int trash_wall_num;
    private int notice_num;
    private int favourite_num;
    private int pic_comment_num;
    private int invite_num;
    private int article_quote_num;
    private int attention_users_num;
    private int attention_serial_num;
    private int theme_follow_num;
    private int wall_num;

    /**
     * Getters return the stored count directly; nothing clamps it, so a negative or very large
     * value passes through unchanged.
     */
    public int getArticle_comment_num() {
        return article_comment_num;
    }

    public int getArticle_comment_reply_num() {
        return article_comment_reply_num;
    }

    /**
     * The article quote, serial attention, user attention, favourite, like and theme follow counts
     * have getters only, so no method here changes them once they are filled.
     */
    public int getArticle_quote_num() {
        return article_quote_num;
    }

    public int getAttention_serial_num() {
        return attention_serial_num;
    }

    public int getAttention_users_num() {
        return attention_users_num;
    }

    public int getFavourite_num() {
        return favourite_num;
    }

    public int getLike_num() {
        return like_num;
    }

    public int getNote_num() {
        return note_num;
    }

    public int getOther_msg_num() {
        return other_msg_num;
    }

    public int getRemind_num() {
        return remind_num;
    }

    public int getSystem_msg_num() {
        return system_msg_num;
    }

    public int getTheme_admin_num() {
        return theme_admin_num;
    }

    public int getTheme_follow_num() {
        return theme_follow_num;
    }

    public int getTougao_msg_num() {
        return tougao_msg_num;
    }

    public int getUnread_msg_num() {
        return unread_msg_num;
    }

    /**
     * Setters overwrite the count instead of adding to it, so when two updates are applied only
     * the last one is kept.
     */
    public void setArticle_comment_num(int article_comment_num) {
        this.article_comment_num = article_comment_num;
    }

    public void setArticle_comment_reply_num(int article_comment_reply_num) {
        this.article_comment_reply_num = article_comment_reply_num;
    }

    public void setNote_num(int note_num) {
        this.note_num = note_num;
    }

    public void setOther_msg_num(int other_msg_num) {
        this.other_msg_num = other_msg_num;
    }

    public void setRemind_num(int remind_num) {
        this.remind_num = remind_num;
    }

    public void setSystem_msg_num(int system_msg_num) {
        this.system_msg_num = system_msg_num;
    }

    public void setTheme_admin_num(int theme_admin_num) {
        this.theme_admin_num = theme_admin_num;
    }

    public void setTougao_msg_num(int tougao_msg_num) {
        this.tougao_msg_num = tougao_msg_num;
    }

    public void setUnread_msg_num(int unread_msg_num) {
        this.unread_msg_num = unread_msg_num;
    }
}

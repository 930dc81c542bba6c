/*
 * Gson-mapped comment record holding ids, content, date, reply count, author and source-side names
 * and pictures, anonymity ints and a vip type. It also has three public booleans that no accessor
 * touches. It implements Serializable, so every field must stay serializable; currently all are
 * Strings, ints and booleans. Each getter and setter only reads or replaces one field, with no
 * validation.
 */
package com.sina.sinablog.models.jsonui;

import java.io.Serializable;

/**
 * No explicit serialVersionUID is declared, so adding, removing or retyping a field changes the
 * computed one and stops instances serialized before the change from being read back.
 */
public class Comment implements Serializable {
    private String article_id;
    private String blog_url;
    private String comment_content;
    private String comment_id;
    private String comment_pubdate;
    /**
     * This is an int, so Gson leaves 0 when the JSON lacks the key and fails on a non-numeric
     * string value.
     */
    private int comment_reply_num;
    private String comment_type;
    private String comment_uid;
    private String comment_unick;
    private String comment_upic;
    /**
     * Public flags with no accessors, kept apart from the private JSON fields. Gson would still
     * fill them if the JSON carried keys with these exact names.
     */
    public boolean containGif;
    /**
     * Stored as an int, not a boolean; it reads 0 when absent.
     */
    private int is_anonymous;
    /**
     * Both flags start false, so a comment counts as neither a reply nor the last reply until code
     * sets them.
     */
    public boolean isLastReply = false;
    public boolean isReply = false;
    private String src_blog_uid;
    /**
     * The src_ fields form a second set of uid, nick and anonymity values beside the comment_ and
     * user_ ones.
     */
    private String src_comment_uid;
    private String src_comment_unick;
    private int src_is_anonymous;
    private String src_user_nick;
    private String user_nick;
    private String user_pic;
    /**
     * Also reads 0 when the JSON omits it.
     */
    private int vip_type;

    public String getArticle_id() {
        return this.article_id;
    }

    public String getBlog_url() {
        return this.blog_url;
    }

    public String getComment_content() {
        return this.comment_content;
    }

    public String getComment_id() {
        return this.comment_id;
    }

    public String getComment_pubdate() {
        return this.comment_pubdate;
    }

    public int getComment_reply_num() {
        return this.comment_reply_num;
    }

    public String getComment_type() {
        return this.comment_type;
    }

    public String getComment_uid() {
        return this.comment_uid;
    }

    public String getComment_unick() {
        return this.comment_unick;
    }

    public String getComment_upic() {
        return this.comment_upic;
    }

    public int getIs_anonymous() {
        return this.is_anonymous;
    }

    public String getSrc_blog_uid() {
        return this.src_blog_uid;
    }

    public String getSrc_comment_uid() {
        return this.src_comment_uid;
    }

    public String getSrc_comment_unick() {
        return this.src_comment_unick;
    }

    public int getSrc_is_anonymous() {
        return this.src_is_anonymous;
    }

    public String getSrc_user_nick() {
        return this.src_user_nick;
    }

    public String getUser_nick() {
        return this.user_nick;
    }

    public String getUser_pic() {
        return this.user_pic;
    }

    public int getVip_type() {
        return this.vip_type;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public void setBlog_url(String blog_url) {
        this.blog_url = blog_url;
    }

    public void setComment_content(String comment_content) {
        this.comment_content = comment_content;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public void setComment_pubdate(String comment_pubdate) {
        this.comment_pubdate = comment_pubdate;
    }

    public void setComment_reply_num(int comment_reply_num) {
        this.comment_reply_num = comment_reply_num;
    }

    public void setComment_type(String comment_type) {
        this.comment_type = comment_type;
    }

    public void setComment_uid(String comment_uid) {
        this.comment_uid = comment_uid;
    }

    public void setComment_unick(String comment_unick) {
        this.comment_unick = comment_unick;
    }

    public void setComment_upic(String comment_upic) {
        this.comment_upic = comment_upic;
    }

    public void setIs_anonymous(int is_anonymous) {
        this.is_anonymous = is_anonymous;
    }

    public void setSrc_blog_uid(String src_blog_uid) {
        this.src_blog_uid = src_blog_uid;
    }

    public void setSrc_comment_uid(String src_comment_uid) {
        this.src_comment_uid = src_comment_uid;
    }

    public void setSrc_comment_unick(String src_comment_unick) {
        this.src_comment_unick = src_comment_unick;
    }

    public void setSrc_is_anonymous(int src_is_anonymous) {
        this.src_is_anonymous = src_is_anonymous;
    }

    public void setSrc_user_nick(String src_user_nick) {
        this.src_user_nick = src_user_nick;
    }

    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }

    public void setVip_type(int vip_type) {
        this.vip_type = vip_type;
    }
}

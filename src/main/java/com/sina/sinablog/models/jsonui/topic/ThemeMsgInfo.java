/*
 * Channel message item parsed from JSON, carrying article, contributor, channel and reply details
 * on top of ThemeInfoSample's channel id, name and owner. Several fields accept two JSON key names
 * through Gson alternates, so one class can be filled from payloads that name the same value
 * differently; output uses the main name. Apart from those mappings and the empty default of
 * answer, every member is a plain getter or setter with no checks or conversion.
 */
package com.sina.sinablog.models.jsonui.topic;

import com.google.gson.annotations.SerializedName;

/**
 * Description: (专栏消息实体类)
 */
public class ThemeMsgInfo extends ThemeInfoSample {

    private String id;
    /**
     * Gson fills article_id from either "article_id" or "blogId"; if both keys appear, the one
     * read last wins.
     */
    @SerializedName(alternate = "blogId", value = "article_id")
    private String article_id;
    private String article_uid;
    /**
     * Accepts "articleTile" spelled as it stands, as well as "article_title".
     */
    @SerializedName(alternate = "articleTile", value = "article_title")
    private String article_title;
    private String tougao_time;
    /**
     * user_nick and nick are separate fields with separate keys; setting one does not change the
     * other.
     */
    @SerializedName(alternate = "fnickName",value = "user_nick")
    private String user_nick;
    /**
     * uid is read from "uid" or "fuid" and is independent of article_uid, blog_uid and tougao_uid.
     */
    @SerializedName(alternate = "fuid",value = "uid")
    private String uid;
    private String description;
    private String serial_title;
    private String article_pic;
    private String nick;
    private String status;
    private String updatetime;
    /**
     * Held as a String, unlike the int focus_count in ThemeAttentionInfo and ThemeHeaderInfo.
     */
    private String focus_count;
    private String blog_uid;

    /**
     * The JSON key is article_description, matching the field name, even though its accessors are
     * named getArticle_desc and setArticle_desc.
     */
    private String article_description;

    private String article_pic_url;

    private String channel_pic;

    /**
     * Defaults to an empty string, so getAnswer returns "" when no answer was set or sent.
     */
    private String answer="";

    private String time;

    private String class_id;

    private String class_name;

    private String tougao_uid;

    /**
     * Filled from "user_pic" or "user_pic_small".
     */
    @SerializedName(alternate = "user_pic_small",value = "user_pic")
    private String user_pic;


    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getArticle_desc() {
        return article_description;
    }

    public void setArticle_desc(String article_description) {
        this.article_description = article_description;
    }

    public String getArticle_pic_url() {
        return article_pic_url;
    }

    public void setArticle_pic_url(String article_pic_url) {
        this.article_pic_url = article_pic_url;
    }

    public String getBlog_uid() {
        return blog_uid;
    }

    public void setBlog_uid(String blog_uid) {
        this.blog_uid = blog_uid;
    }

    public String getFocus_count() {
        return focus_count;
    }

    public void setFocus_count(String focus_count) {
        this.focus_count = focus_count;
    }

    public String getArticle_id() {
        return article_id;
    }

    public String getArticle_pic() {
        return article_pic;
    }

    public String getArticle_title() {
        return article_title;
    }

    public String getArticle_uid() {
        return article_uid;
    }

    public String getChannel_pic() {
        return channel_pic;
    }

    public String getClass_id() {
        return class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }

    public String getSerial_title() {
        return serial_title;
    }

    public String getStatus() {
        return status;
    }

    /**
     * time is separate from tougao_time and updatetime; each getter returns only its own key.
     */
    public String getTime() {
        return time;
    }

    public String getTougao_time() {
        return tougao_time;
    }

    public String getTougao_uid() {
        return tougao_uid;
    }

    public String getUid() {
        return uid;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getUser_nick() {
        return user_nick;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public void setArticle_pic(String article_pic) {
        this.article_pic = article_pic;
    }

    public void setArticle_title(String article_title) {
        this.article_title = article_title;
    }

    public void setArticle_uid(String article_uid) {
        this.article_uid = article_uid;
    }

    public void setChannel_pic(String channel_pic) {
        this.channel_pic = channel_pic;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setSerial_title(String serial_title) {
        this.serial_title = serial_title;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTougao_time(String tougao_time) {
        this.tougao_time = tougao_time;
    }

    public void setTougao_uid(String tougao_uid) {
        this.tougao_uid = tougao_uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    /**
     * Writes only user_nick; getNick keeps returning the nick field.
     */
    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }
}

/*
 * Model for one row in a follow or fan list, filled from JSON through Gson annotations. Several
 * fields accept either of two JSON keys through SerializedName alternates, so payloads using
 * either key fill the same field. As an IThemeAttention it exposes the avatar and nickname as
 * picture and title. It keeps a cached attentionState over is_attention that setAttentionState
 * writes and retAttentionState clears, keyed by blog_uid.
 */
package com.sina.sinablog.models.jsonui;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.sina.sinablog.models.jsonui.topic.IThemeAttention;

/**
 * 关注和粉丝Model
 */
public class AttentionFans implements IThemeAttention {

    private String blog_uid;//id
    private String user_pic;//头像
    private String user_nick;//昵称

    /**
     * Gson fills this field from either attention_count or fans_count, and writes attention_count
     * when serializing.
     */
    @SerializedName(alternate = {"fans_count"}, value = "attention_count")
    private int attention_count;//该用户关注的人数
    private int attention_by_count;//该用户的粉丝数

    /**
     * Filled from either attention_time or like_time; attention_time is the key written on output.
     */
    @SerializedName(alternate = {"like_time"}, value = "attention_time")
    private String attention_time;//关注时间
    private String attention_by_time;//被关注时间

    /**
     * Defaults to 1, so a row whose JSON omits is_attention counts as followed; Gson keeps field
     * initialisers here because the class has a no-arg constructor.
     */
    private int is_attention = 1;//是否已关注 1，表示已关注，0表示已取消
    private int attentionState = -1;

    /**
     * 审核状态
     */
    @SerializedName(alternate = {"status"}, value = "admin_status")
    private String admin_status = "1";
    /**
     * 当前用户权限的其他用户的可操作状态
     */
    private int fansManageState = -1;
    private int vip_type;//1标示vip

    private int is_attention_by;//0未被关注，1被关注

    @Override
    public String getPic() {
        return user_pic;
    }

    @Override
    public String getTitle() {
        return user_nick;
    }

    /**
     * Returns an empty string whatever the context, so this kind of row has no content line.
     */
    @Override
    public String getContent(Context context) {
        return "";
    }

    public String getAdmin_status() {
        return admin_status;
    }

    public void setAdmin_status(String admin_status) {
        this.admin_status = admin_status;
    }

    public String getBlog_uid() {
        return blog_uid;
    }

    public void setBlog_uid(String blog_uid) {
        this.blog_uid = blog_uid;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }

    public String getUser_nick() {
        return user_nick;
    }

    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }

    public int getAttention_count() {
        return attention_count;
    }

    public void setAttention_count(int attention_count) {
        this.attention_count = attention_count;
    }

    public int getAttention_by_count() {
        return attention_by_count;
    }

    public void setAttention_by_count(int attention_by_count) {
        this.attention_by_count = attention_by_count;
    }

    public String getAttention_time() {
        return attention_time;
    }

    public void setAttention_time(String attention_time) {
        this.attention_time = attention_time;
    }

    public String getAttention_by_time() {
        return attention_by_time;
    }

    public void setAttention_by_time(String attention_by_time) {
        this.attention_by_time = attention_by_time;
    }

    public int getIs_attention() {
        return is_attention;
    }

    public void setIs_attention(int is_attention) {
        this.is_attention = is_attention;
    }

    public int getIs_attention_by() {
        return is_attention_by;
    }

    public void setIs_attention_by(int is_attention_by) {
        this.is_attention_by = is_attention_by;
    }

    public int getVip_type() {
        return vip_type;
    }

    public void setVip_type(int vip_type) {
        this.vip_type = vip_type;
    }

    @Override
    public int getAttentionState() {
        // The cached state wins while it is not -1; otherwise is_attention is returned, which
        // defaults to 1.
        return this.attentionState != -1 ? this.attentionState: this.getIs_attention();
    }

    @Override
    public String getAttentionOptionId() {
        return this.blog_uid;
    }

    public int getFansManageState() {
        return fansManageState;
    }

    public void setFansManageState(int fansManageState) {
        this.fansManageState = fansManageState;
    }

    @Override
    public void setAttentionState(int state) {
        // Caches every state and, except for 110, also writes it to is_attention, so the server
        // flag follows ordinary state changes.
        this.attentionState = state;
        if (state != 110) {
            this.setIs_attention(state);
        }
    }

    @Override
    public void retAttentionState() {
        // Back to -1, so getAttentionState reports is_attention again.
        attentionState = -1;
    }
}

/*
 * Holds one int switch for each message category: private messages, followed themes and users,
 * comments, likes, mentions, news push, replies, saves and submissions. Each switch is read and
 * written through a plain getter and setter pair. A field that is never set stays 0, which the
 * field comments treat as the off or nothing-new state.
 */
package com.sina.sinablog.models.jsonui;

public class MsgSwitch {

    private int is_admin;           //0 or 1, 是否新私信
    private int is_attention_theme; //0 or 1, 是否新主题关注动态消息
    private int is_attention_user;  //0 or 1, 是否新用户关注动态消息
    private int is_comment;         //0 or 1, 是否新文章评论消息
    private int is_like;           //0 or 1, 是否有新po图被赞消息
    private int is_other;          //0 or 1, 是否有新 @我的消息
    private int is_paper;           //0 or 1, 是否开启新闻推送
    private int is_replay;         //0 or 1, 是否新文章评论回复消息
    private int is_save;            //0 or 1, 是否文章被收藏消息
    private int is_tougao;          //0 or 1, 是否有新投稿内容结果消息

    /**
     * Getters return the stored int without converting it to a boolean, so callers compare it with
     * 1 or 0 themselves.
     */
    public int getIs_admin() {
        return is_admin;
    }

    public int getIs_attention_theme() {
        return is_attention_theme;
    }

    public int getIs_attention_user() {
        return is_attention_user;
    }

    public int getIs_comment() {
        return is_comment;
    }

    public int getIs_like() {
        return is_like;
    }

    public int getIs_other() {
        return is_other;
    }

    public int getIs_paper() {
        return is_paper;
    }

    public int getIs_replay() {
        return is_replay;
    }

    public int getIs_save() {
        return is_save;
    }

    public int getIs_tougao() {
        return is_tougao;
    }

    /**
     * Setters do no range check, so a value other than 0 or 1 is stored as given and comes back
     * unchanged from the matching getter.
     */
    public void setIs_admin(int is_admin) {
        this.is_admin = is_admin;
    }

    public void setIs_attention_theme(int is_attention_theme) {
        this.is_attention_theme = is_attention_theme;
    }

    public void setIs_attention_user(int is_attention_user) {
        this.is_attention_user = is_attention_user;
    }

    public void setIs_comment(int is_comment) {
        this.is_comment = is_comment;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public void setIs_other(int is_other) {
        this.is_other = is_other;
    }

    public void setIs_paper() {
        this.is_paper = is_paper;
    }

    /**
     * Stores the given int as the news push switch, with the same lack of range check as the other
     * setters.
     */
    public void setIs_paper(int is_paper) {
        this.is_paper = is_paper;
    }

    public void setIs_replay(int is_replay) {
        this.is_replay = is_replay;
    }

    public void setIs_save(int is_save) {
        this.is_save = is_save;
    }

    public void setIs_tougao(int is_tougao) {
        this.is_tougao = is_tougao;
    }
}

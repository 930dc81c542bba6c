/*
 * Holds account settings: the Weibo binding and push flags, the linked Weibo nick and uid, the
 * comment permission and the news push option. Accessors copy ints and strings unchanged, so the 0
 * and 1 meanings noted on the fields are not enforced.
 */
package com.sina.sinablog.models.jsonui;

public class UserSetting {

    /**
     * Public and without accessors, unlike the other fields.
     */
    public String user_pic_version;
    private int bind_to_weibo;
    private int push_to_weibo;
    private int allow_comment;    // 0:允许所有人评论，1:仅关注用户可评论
    private int paper_set;      // 0:打开新闻推送，1:不打开新闻推送
    private String weibo_user_nick;
    private String weibo_uid;

    public int getAllow_comment() {
        return allow_comment;
    }

    public int getBind_to_weibo() {
        return bind_to_weibo;
    }

    public int getPaper_set() {
        return paper_set;
    }

    public int getPush_to_weibo() {
        return push_to_weibo;
    }

    public String getWeibo_uid() {
        return weibo_uid;
    }

    public String getWeibo_user_nick() {
        return weibo_user_nick;
    }

    public void setAllow_comment(int allow_comment) {
        this.allow_comment = allow_comment;
    }

    public void setBind_to_weibo(int bind_to_weibo) {
        this.bind_to_weibo = bind_to_weibo;
    }

    public void setPaper_set(int paper_set) {
        this.paper_set = paper_set;
    }

    public void setPush_to_weibo(int push_to_weibo) {
        this.push_to_weibo = push_to_weibo;
    }

    public void setWeibo_uid(String weibo_uid) {
        this.weibo_uid = weibo_uid;
    }

    public void setWeibo_user_nick(String weibo_user_nick) {
        this.weibo_user_nick = weibo_user_nick;
    }

    /**
     * Prints only the Weibo fields; allow_comment, paper_set and user_pic_version are left out of
     * the text.
     */
    @Override
    public String toString() {
        return "UserSetting{" +
                "bind_to_weibo=" + bind_to_weibo +
                ", push_to_weibo=" + push_to_weibo +
                ", weibo_user_nick='" + weibo_user_nick + '\'' +
                ", weibo_uid='" + weibo_uid + '\'' +
                '}';
    }
}

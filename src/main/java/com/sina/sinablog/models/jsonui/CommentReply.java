/*
 * Gson-mapped reply record made mostly of public String fields, including counts such as agree,
 * against and length that callers must parse. It also holds display flags and a load-more switch.
 */
package com.sina.sinablog.models.jsonui;

public class CommentReply {

    public String against;
    public String agree;
    public String area;
    public String channel_source;
    public String comment_mid;
    /**
     * This is the only numeric count here, and it is 0 when the JSON omits it.
     */
    public int comment_reply_num;
    public boolean containGif;
    public String content;
    public String ip;
    /**
     * These five flags start false and no accessor touches them, so code must set them directly.
     */
    public boolean isAgree = false;
    public boolean isFirstReply = false;
    public boolean isLastReply = false;
    public boolean isReply = false;
    public boolean isSimpleReply = false;
    public String length;
    public String level;
    public String mid;
    public String news_mid;
    public String news_mid_source;
    public String newsid;
    public String newsid_source;
    public String nick;
    public String parent;
    public String parent_mid;
    public String parent_nick;
    public String parent_profile_img;
    public String parent_uid;
    public String profile_img;
    public String rank;
    public String status;
    public String thread;
    public String thread_mid;
    public String time;
    public String uid;
    public String usertype;
    public String vote;
    public String channel;
    /**
     * comment_imgs is a single String, not a list.
     */
    public String comment_imgs;
    /**
     * The only private field besides those behind getters, and one of two fields with a setter. It
     * starts true, so a reply allows loading more until setCan_load_more(false) is called or the
     * JSON supplies false.
     */
    private boolean can_load_more = true;
    public String config;

    public boolean getCan_load_more() {
        return this.can_load_more;
    }

    public String getComment_imgs() {
        return this.comment_imgs;
    }

    public String getComment_mid() {
        return this.comment_mid;
    }

    public int getComment_reply_num() {
        return this.comment_reply_num;
    }

    public String getContent() {
        return this.content;
    }

    public String getMid() {
        return this.mid;
    }

    public String getNick() {
        return this.nick;
    }

    public String getParent() {
        return this.parent;
    }

    public String getParent_mid() {
        return this.parent_mid;
    }

    public String getParent_nick() {
        return this.parent_nick;
    }

    public String getParent_profile_img() {
        return this.parent_profile_img;
    }

    public String getParent_uid() {
        return this.parent_uid;
    }

    public String getProfile_img() {
        return this.profile_img;
    }

    public String getThread() {
        return this.thread;
    }

    public String getTime() {
        return this.time;
    }

    public String getUid() {
        return this.uid;
    }

    public void setCan_load_more(boolean can_load_more) {
        this.can_load_more = can_load_more;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

/*
 * Represents a followed user in the attention list, mapping nick, avatar, latest article title,
 * publish date and read flag onto IAttention. Identity is blog_uid: equals, hashCode and
 * getOptionId all use it. blog_uid and the two publish dates start as empty strings rather than
 * null, so a fresh instance can be hashed and compared at once.
 */
package com.sina.sinablog.models.jsonui.topic;

/**
 * 关注用户实体
 */
public class AttentionUserInfo implements IAttention {
    private String blog_uid = "";//用户ID
    private String user_nick;//用户昵称
    private String article_id;//日志ID
    private String article_title;//日志标题
    private String article_pubdate = "";//日志发布时间
    private String user_pic;//头像
    private int is_read;//0未读，1已读
    /**
     * Kept as raw text; no method here parses it.
     */
    private String attention_time;
    /**
     * Defaults to "" and is only stored and returned; nothing here compares it with
     * article_pubdate.
     */
    private String article_pubdate_old = "";


    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Equal only to another AttentionUserInfo whose blog_uid is non-null and matches this
        // one's.
        if (o instanceof AttentionUserInfo) {
            AttentionUserInfo data = (AttentionUserInfo) o;
            if (data.getBlog_uid() != null) {
                return data.getBlog_uid().equals(getBlog_uid());
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A fresh instance has blog_uid "", which hashes to 0, so the result is 0. blog_uid must
        // not be set to null, or this call throws NullPointerException.
        return getBlog_uid().hashCode() * 47;
    }

    public String getBlog_uid() {
        return this.blog_uid;
    }

    public void setBlog_uid(String blog_uid) {
        this.blog_uid = blog_uid;
    }

    public String getUser_nick() {
        return this.user_nick;
    }

    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }

    public String getArticle_id() {
        return this.article_id;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public String getArticle_title() {
        return this.article_title;
    }

    public void setArticle_title(String article_title) {
        this.article_title = article_title;
    }

    public int getIs_read() {
        return this.is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public String getAttention_time() {
        return this.attention_time;
    }

    public void setAttention_time(String attention_time) {
        this.attention_time = attention_time;
    }

    public String getArticle_pubdate() {
        return this.article_pubdate;
    }

    /**
     * The parameter name differs, but it sets article_pubdate, which getTime returns.
     */
    public void setArticle_pubdate(String pubdate) {
        this.article_pubdate = pubdate;
    }

    public String getArticle_pubdate_old() {
        return this.article_pubdate_old;
    }

    public void setArticle_pubdate_old(String article_pubdate_old) {
        this.article_pubdate_old = article_pubdate_old;
    }


    @Override
    public String getTitle() {
        return this.user_nick;
    }

    @Override
    public String getContent() {
        return article_title;
    }

    @Override
    public String getPic() {
        return this.user_pic;
    }

    @Override
    public String getTime() {
        return article_pubdate;
    }

    @Override
    public boolean isRead() {
        // Only 1 counts as read; 0 and any other value give false.
        return is_read == 1;
    }

    @Override
    public String getOptionId() {
        // The same blog_uid that equals and hashCode use, so an option id identifies exactly the
        // entries that compare equal.
        return this.blog_uid;
    }

    public String getUser_pic() {
        return this.user_pic;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }
}

/*
 * Mutable bean for one serial entry: ids, title, picture, counts, int flags, the author nick and a
 * nested article info object. It holds no logic beyond accessors and, unlike SerialDetail, does
 * not implement Serializable.
 */
package com.sina.sinablog.models.jsonui.serial;

public class SerialAttention {

    // 专栏作者ID
    private String blog_uid;
    // 专栏分类ID
    private String class_id;
    // 专栏名称
    private String serial_title;
    // 专栏图片
    private String serial_pic;
    // 专栏连载文章数量
    private int article_count;
    // 专栏关注数量
    private int attention_count;

    /**
     * An int flag with no initializer, so it reads 0 until set, the same start value that is_read
     * gets explicitly.
     */
    private int is_attention;
    // 当前登录Uid是否已经阅读最新文章
    private int is_read = 0;
    // 作者昵称
    private String user_nick;
    // 文章信息
    public SerialAttentionArticleInfo article_info;

    public int getArticle_count() {
        return article_count;
    }

    /**
     * article_info is also a public field, so code can read or replace it directly without this
     * getter and setArticle_info.
     */
    public SerialAttentionArticleInfo getArticle_info() {
        return article_info;
    }

    public int getAttention_count() {
        return attention_count;
    }

    public String getBlog_uid() {
        return blog_uid;
    }

    public String getClass_id() {
        return class_id;
    }

    /**
     * Returns the raw int; this class gives no meaning to particular values.
     */
    public int getIs_attention() {
        return is_attention;
    }

    public int getIs_read() {
        return is_read;
    }

    public String getSerial_pic() {
        return serial_pic;
    }

    public String getSerial_title() {
        return serial_title;
    }

    public String getUser_nick() {
        return user_nick;
    }

    public void setArticle_count(int article_count) {
        this.article_count = article_count;
    }

    public void setArticle_info(SerialAttentionArticleInfo article_info) {
        this.article_info = article_info;
    }

    public void setAttention_count(int attention_count) {
        this.attention_count = attention_count;
    }

    public void setBlog_uid(String blog_uid) {
        this.blog_uid = blog_uid;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public void setIs_attention(int is_attention) {
        this.is_attention = is_attention;
    }

    /**
     * Overwrites the 0 that is_read is initialised to.
     */
    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public void setSerial_pic(String serial_pic) {
        this.serial_pic = serial_pic;
    }

    public void setSerial_title(String serial_title) {
        this.serial_title = serial_title;
    }

    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }
}

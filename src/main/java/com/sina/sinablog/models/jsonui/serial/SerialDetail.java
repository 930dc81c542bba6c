/*
 * Serializable bean for one serial's full details: ids and texts as Strings, flags, counts and
 * sort order as ints, and a nested RecentArticleBean for the latest article. It holds no logic
 * beyond accessors, and the nested bean is reached through accessors named recent_article even
 * though its field is article_info.
 */
package com.sina.sinablog.models.jsonui.serial;

import java.io.Serializable;

/**
 * Every field is a primitive, a String or the Serializable RecentArticleBean, so Java
 * serialization of the whole object can succeed.
 */
public class SerialDetail implements Serializable {

    // 专栏作者ID
    private String blog_uid;
    // 专栏分类ID
    private String class_id;

    // 是否推荐
    private int is_recommend;
    // 当前登录用户是否关注了该专栏
    private int login_uid_is_attention;
    // 最近更新文章信息
    private RecentArticleBean article_info;
    // 专栏关注人数
    private int serial_attention_number;
    // 专栏作者昵称
    private String serial_author_nick;
    // 专栏审核状态
    private int serial_check_status;
    // 专栏简介
    private String serial_description;
    // 专栏是否完结
    private int serial_is_finished;
    // 专栏封面图
    private String serial_pic;
    // 专栏阅读人数
    private int serial_readers_number;
    // 专栏排序
    private int serial_sort;
    // 专栏名称
    private String serial_title;
    // 专栏连更文章剩余周期
    private int serial_update_surplus_count;
    // 专栏分类
    private String tag_name;
    // 标签ID
    private int tag_id;

    public String getBlog_uid() {
        return blog_uid;
    }

    public String getClass_id() {
        return class_id;
    }

    /**
     * Flags such as this one are raw ints, and the class does not restrict them to 0 or 1.
     */
    public int getIs_recommend() {
        return is_recommend;
    }

    /**
     * A primitive, so it reads 0 until set, like every int field here.
     */
    public int getLogin_uid_is_attention() {
        return login_uid_is_attention;
    }

    /**
     * Reads the article_info field under the name recent_article, so code or tools looking for
     * getArticle_info will not find it here.
     */
    public RecentArticleBean getRecent_article() {
        return article_info;
    }

    public int getSerial_attention_number() {
        return serial_attention_number;
    }

    public String getSerial_author_nick() {
        return serial_author_nick;
    }

    public int getSerial_check_status() {
        return serial_check_status;
    }

    public String getSerial_description() {
        return serial_description;
    }

    public int getSerial_is_finished() {
        return serial_is_finished;
    }

    public String getSerial_pic() {
        return serial_pic;
    }

    /**
     * An int here, while SerialHome and SerialClassifiedBlog hold the readers number as a String,
     * so moving values between them needs conversion.
     */
    public int getSerial_readers_number() {
        return serial_readers_number;
    }

    public int getSerial_sort() {
        return serial_sort;
    }

    public String getSerial_title() {
        return serial_title;
    }

    /**
     * Returns the raw count; nothing here keeps it from going negative.
     */
    public int getSerial_update_surplus_count() {
        return serial_update_surplus_count;
    }

    /**
     * tag_id is an int here but a String in SerialClassifiedBlog, so the two cannot be compared
     * without converting one.
     */
    public int getTag_id() {
        return tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setBlog_uid(String blog_uid) {
        this.blog_uid = blog_uid;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public void setIs_recommend(int is_recommend) {
        this.is_recommend = is_recommend;
    }

    public void setLogin_uid_is_attention(int login_uid_is_attention) {
        this.login_uid_is_attention = login_uid_is_attention;
    }

    /**
     * Stores into article_info; passing null clears the latest-article info.
     */
    public void setRecent_article(RecentArticleBean article_info) {
        this.article_info = article_info;
    }

    public void setSerial_attention_number(int serial_attention_number) {
        this.serial_attention_number = serial_attention_number;
    }

    public void setSerial_author_nick(String serial_author_nick) {
        this.serial_author_nick = serial_author_nick;
    }

    public void setSerial_check_status(int serial_check_status) {
        this.serial_check_status = serial_check_status;
    }

    public void setSerial_description(String serial_description) {
        this.serial_description = serial_description;
    }

    public void setSerial_is_finished(int serial_is_finished) {
        this.serial_is_finished = serial_is_finished;
    }

    public void setSerial_pic(String serial_pic) {
        this.serial_pic = serial_pic;
    }

    public void setSerial_readers_number(int serial_readers_number) {
        this.serial_readers_number = serial_readers_number;
    }

    public void setSerial_sort(int serial_sort) {
        this.serial_sort = serial_sort;
    }

    public void setSerial_title(String serial_title) {
        this.serial_title = serial_title;
    }

    public void setSerial_update_surplus_count(int serial_update_surplus_count) {
        this.serial_update_surplus_count = serial_update_surplus_count;
    }

    public void setTag_id(int tag_id) {
        this.tag_id = tag_id;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    /**
     * Implements Serializable so that SerialDetail, which holds one of these, stays serializable.
     */
    public static class RecentArticleBean implements Serializable {

        private String article_id;
        private String article_title;
        /**
         * The publish date stays a raw String, and nothing here parses or checks its format.
         */
        private String article_pubdate;

        public String getArticle_id() {
            return article_id;
        }

        public String getArticle_pubdate() {
            return article_pubdate;
        }

        public String getArticle_title() {
            return article_title;
        }

        public void setArticle_id(String article_id) {
            this.article_id = article_id;
        }

        public void setArticle_pubdate(String article_pubdate) {
            this.article_pubdate = article_pubdate;
        }

        public void setArticle_title(String article_title) {
            this.article_title = article_title;
        }
    }
}

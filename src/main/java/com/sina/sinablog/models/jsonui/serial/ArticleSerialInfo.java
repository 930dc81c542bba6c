/*
 * Serializable holder for the serial an article belongs to. The scalar fields go through getters
 * and setters, while prev and next are public fields with no accessors.
 */
package com.sina.sinablog.models.jsonui.serial;

import java.io.Serializable;

/**
 * 文章中连载信息信息
 */
public class ArticleSerialInfo implements Serializable {
    private String blog_uid;// 博客用户ID
    private String class_id;// 连载分类ID
    private int serial_attribute;// 连载属性
    private String serial_title;// 连载名称
    private int article_count;// 连载目录下文章总数

    /**
     * When set, prev and next are written with this object by Java serialization, which throws
     * NotSerializableException unless PrevNext is Serializable.
     */
    public PrevNext next;
    public PrevNext prev;

    public int getArticle_count() {
        return article_count;
    }

    public String getBlog_uid() {
        return blog_uid;
    }

    public String getClass_id() {
        return class_id;
    }

    /**
     * serial_attribute is an uninterpreted int, and nothing here restricts its values.
     */
    public int getSerial_attribute() {
        return serial_attribute;
    }

    public String getSerial_title() {
        return serial_title;
    }

    public void setArticle_count(int article_count) {
        this.article_count = article_count;
    }

    public void setBlog_uid(String blog_uid) {
        this.blog_uid = blog_uid;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public void setSerial_attribute(int serial_attribute) {
        this.serial_attribute = serial_attribute;
    }

    public void setSerial_title(String serial_title) {
        this.serial_title = serial_title;
    }
}

/*
 * Models one serial belonging to a user: an inclusion flag, ids, title, picture, two status
 * strings and two counters. It also builds a display line from a string resource. getContent is
 * the only method that does more than store or return a field, and it reads the nick and both
 * counters at call time.
 */
package com.sina.sinablog.models.jsonui.serial;

import android.content.Context;

import com.sina.sinablog.R;

public class UserSerial{
    /**
     * An int flag stored as given; no method here interprets it.
     */
    private int is_include;
    private int class_id;
    private String serial_pic;
    private String serial_title;
    private String blog_uid;
    /**
     * Both status values arrive as Strings, and nothing in this class compares or converts them.
     */
    private String serial_check_status;
    private String serial_is_finished;
    private String serial_author_nick;
    /**
     * Primitive counters that read 0 until set; getContent passes both into the formatted text.
     */
    private int serial_attention_number;
    private int serial_article_number;

    public String getSerial_check_status() {
        return this.serial_check_status;
    }

    public void setSerial_check_status(String serial_check_status) {
        this.serial_check_status = serial_check_status;
    }

    public String getSerial_pic() {
        return this.serial_pic;
    }

    public void setSerial_pic(String serial_pic) {
        this.serial_pic = serial_pic;
    }

    public String getSerial_title() {
        return this.serial_title;
    }

    public void setSerial_title(String serial_title) {
        this.serial_title = serial_title;
    }

    public int getIs_include() {
        return this.is_include;
    }

    public void setIs_include(int is_include) {
        this.is_include = is_include;
    }

    public String getSerial_is_finished() {
        return this.serial_is_finished;
    }

    public void setSerial_is_finished(String serial_is_finished) {
        this.serial_is_finished = serial_is_finished;
    }

    public int getClass_id() {
        return this.class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public String getBlog_uid() {
        return this.blog_uid;
    }

    public void setBlog_uid(String blog_uid) {
        this.blog_uid = blog_uid;
    }

    public String getSerial_author_nick() {
        return this.serial_author_nick;
    }

    public void setSerial_author_nick(String serial_author_nick) {
        this.serial_author_nick = serial_author_nick;
    }

    public int getSerial_attention_number() {
        return this.serial_attention_number;
    }

    public void setSerial_attention_number(int serial_attention_number) {
        this.serial_attention_number = serial_attention_number;
    }

    public int getSerial_article_number() {
        return this.serial_article_number;
    }

    public void setSerial_article_number(int serial_article_number) {
        this.serial_article_number = serial_article_number;
    }

    /**
     * Fills R.string.my_serial_content with three positional arguments in this order: author nick,
     * article count, attention count. Reordering the array changes which value lands in each
     * placeholder. The counts are boxed with Integer.valueOf, a null nick is passed as null, and
     * the context must not be null because its resources are read directly.
     */
    public String getContent(Context context) {
        return context.getResources().getString(R.string.my_serial_content, new Object[]{this.serial_author_nick, Integer.valueOf(this.serial_article_number), Integer.valueOf(this.serial_attention_number)});
    }
}

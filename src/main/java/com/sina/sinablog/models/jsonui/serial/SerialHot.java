/*
 * Holds one serial entry parsed from JSON and exposes it through IFind, so list code can read
 * title, picture, description, fan count and an id pair without knowing the field names. Three
 * fields accept two JSON key spellings through Gson's alternate names. Attention state lives in
 * two fields. One is a local override, attentionState, which starts at -1; the other is the parsed
 * is_attention. getAttentionState reads the override when one is set, setAttentionState writes
 * both fields, and retAttentionState drops the override so the parsed value shows again.
 */
package com.sina.sinablog.models.jsonui.serial;

import com.google.gson.annotations.SerializedName;
import com.sina.sinablog.models.jsonui.topic.IFind;

public class SerialHot implements IFind {
    /**
     * Public with no setter, so it is written directly; getIsSelected returns it.
     */
    public boolean isSelected;
    private String blog_uid;
    private String tag_id;
    private String tag_name;
    private String serial_title;
    private String serial_author_nick;
    /**
     * Gson fills this from either serial_attention_count or fans_count when reading, and
     * getFansNum returns it.
     */
    @SerializedName(alternate = {"fans_count"}, value = "serial_attention_count")
    private int serial_attention_count;
    @SerializedName(alternate = {"serial_desc"}, value = "serial_description")
    private String serial_description;
    @SerializedName(alternate = {"serial_img"}, value = "serial_pic")
    private String serial_pic;
    private int serial_readers_number;
    private String class_id;
    private int is_attention;
    /**
     * -1 means no local override; any other value is returned by getAttentionState in place of
     * is_attention.
     */
    private int attentionState = -1;

    public String getTag_id() {
        return this.tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public String getTag_name() {
        return this.tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public int getSerial_readers_number() {
        return this.serial_readers_number;
    }

    public void setSerial_readers_number(int serial_readers_number) {
        this.serial_readers_number = serial_readers_number;
    }

    public int getSerial_attention_count() {
        return this.serial_attention_count;
    }

    public void setSerial_attention_count(int serial_attention_count) {
        this.serial_attention_count = serial_attention_count;
    }

    public String getSerial_description() {
        return this.serial_description;
    }

    public void setSerial_description(String serial_description) {
        this.serial_description = serial_description;
    }

    public String getClass_id() {
        return this.class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public int getIs_attention() {
        return this.is_attention;
    }

    public void setIs_attention(int is_attention) {
        this.is_attention = is_attention;
    }

    @Override
    public int getAttentionState() {
        if (this.attentionState == -1) {
            return getIs_attention();
        }
        return this.attentionState;
    }

    @Override
    public void retAttentionState() {
        this.attentionState = -1;
    }

    @Override
    public void setAttentionState(int attentionState) {
        this.attentionState = attentionState;
        // Any value except 110 is also copied into is_attention, so it survives retAttentionState,
        // while 110 lives only in the override. For example, setAttentionState(1) then
        // retAttentionState() still reads 1. setAttentionState(110) then retAttentionState() reads
        // whatever is_attention held before.
        if (attentionState != 110) {
            setIs_attention(attentionState);
        }
    }

    @Override
    public String getAttentionOptionId() {
        // Always null for this type.
        return null;
    }

    public String getBlog_uid() {
        return this.blog_uid;
    }

    public void setBlog_uid(String blog_uid) {
        this.blog_uid = blog_uid;
    }

    public String getSerial_title() {
        return this.serial_title;
    }

    public void setSerial_title(String serial_title) {
        this.serial_title = serial_title;
    }

    public String getSerial_author_nick() {
        return this.serial_author_nick;
    }

    public void setSerial_author_nick(String serial_author_nick) {
        this.serial_author_nick = serial_author_nick;
    }

    public String getSerial_pic() {
        return this.serial_pic;
    }

    public void setSerial_pic(String serial_pic) {
        this.serial_pic = serial_pic;
    }

    @Override
    public String getTitle() {
        return this.serial_title;
    }

    @Override
    public String getPic() {
        return this.serial_pic;
    }

    @Override
    public String getDesc() {
        return getSerial_description();
    }

    @Override
    public int getFansNum() {
        return this.serial_attention_count;
    }

    @Override
    public String getIds() {
        // Joins the two ids with a colon: blog_uid "12" and class_id "3" give "12:3". A null field
        // appears as the text "null" through string concatenation.
        return this.blog_uid + ":" + this.class_id;
    }

    @Override
    public boolean getIsSelected() {
        return this.isSelected;
    }
}

/*
 * Gson-mapped page of follow data: two counts, a main list and a black list of AttentionFans, an
 * is_attention int, and start and end marks. Each field is exposed through plain getters and
 * setters that do no checks or copying.
 */
package com.sina.sinablog.models.jsonui;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AttentionFansList {

    /**
     * This field has no SerializedName, so Gson reads it only from a JSON key spelled exactly
     * attention_by_count. Ints default to 0 when the key is absent.
     */
    private int attention_by_count;

    /**
     * Gson fills this from either "attention_count" or "count", so one class can parse responses
     * that use either key. If both keys appear, the last one read wins.
     */
    @SerializedName(value = "attention_count", alternate = {"count"})
    private int attention_count;

    /**
     * The list uses the same pattern and arrives under "attention_list" or "serial_list". A
     * missing key leaves it null, not empty.
     */
    @SerializedName(value = "attention_list", alternate = {"serial_list"})
    private List<AttentionFans> attention_list;

    private List<AttentionFans> black_list;
    /**
     * The marks are public and also have accessors, so callers may read or set them either way.
     */
    public long endMark;

    private int is_attention;
    public long startMark;

    public AttentionFansList() {
    }

    public int getAttention_by_count() {
        return this.attention_by_count;
    }

    public int getAttention_count() {
        return this.attention_count;
    }

    public List<AttentionFans> getAttention_list() {
        return this.attention_list;
    }

    public List<AttentionFans> getBlack_list() {
        return this.black_list;
    }

    public long getEndMark() {
        return this.endMark;
    }

    public int getIs_attention() {
        return this.is_attention;
    }

    public long getStartMark() {
        return this.startMark;
    }

    public void setAttention_by_count(int attention_by_count) {
        this.attention_by_count = attention_by_count;
    }

    public void setAttention_count(int attention_count) {
        this.attention_count = attention_count;
    }

    public void setAttention_list(List<AttentionFans> attention_list) {
        this.attention_list = attention_list;
    }

    public void setBlack_list(List<AttentionFans> black_list) {
        this.black_list = black_list;
    }

    public void setEndMark(long endMark) {
        this.endMark = endMark;
    }

    public void setIs_attention(int is_attention) {
        this.is_attention = is_attention;
    }

    public void setStartMark(long startMark) {
        this.startMark = startMark;
    }

}

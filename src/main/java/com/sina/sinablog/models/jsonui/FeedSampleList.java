/*
 * Gson-mapped page of FeedUserAttention items with a count, a head picture, and long start and end
 * marks, shaped like FeedChannelList.
 */
package com.sina.sinablog.models.jsonui;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedSampleList {
    /**
     * Both "endMark" and "endmark" fill this field; likewise, the start mark below accepts either
     * casing.
     */
    @SerializedName(alternate = {"endmark"}, value = "endMark")
    private long endMark;
    private int feed_count;
    /**
     * Items deserialize as FeedUserAttention, so each carries serial_info and theme_info on top of
     * the FeedSample fields.
     */
    private List<FeedUserAttention> feed_list;
    private String head_pic;
    @SerializedName(alternate = {"startmark"}, value = "startMark")
    private long startMark;

    public long getEndMark() {
        return this.endMark;
    }

    public int getFeed_count() {
        return this.feed_count;
    }

    public List<FeedUserAttention> getFeed_list() {
        return this.feed_list;
    }

    public String getHead_pic() {
        return this.head_pic;
    }

    public long getStartMark() {
        return this.startMark;
    }

    public void setEndMark(long endMark) {
        this.endMark = endMark;
    }

    public void setFeed_count(int feed_count) {
        this.feed_count = feed_count;
    }

    public void setFeed_list(List<FeedUserAttention> feed_list) {
        this.feed_list = feed_list;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }

    public void setStartMark(long startMark) {
        this.startMark = startMark;
    }
}

/*
 * Gson-mapped page of FeedChannel items with a count, a head picture string, and long start and
 * end marks.
 */
package com.sina.sinablog.models.jsonui;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedChannelList {
    /**
     * Accepts "endMark" or "endmark", so either casing in the response fills the same field.
     */
    @SerializedName(alternate = {"endmark"}, value = "endMark")
    private long endMark;
    private int feed_count;
    /**
     * Items are FeedChannel, unlike FeedSampleList, whose items are FeedUserAttention.
     */
    private List<FeedChannel> feed_list;
    private String head_pic;
    /**
     * Accepts "startMark" or "startmark" in the same way.
     */
    @SerializedName(alternate = {"startmark"}, value = "startMark")
    private long startMark;

    public long getEndMark() {
        return endMark;
    }

    public int getFeed_count() {
        return feed_count;
    }

    public List<FeedChannel> getFeed_list() {
        return feed_list;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public long getStartMark() {
        return startMark;
    }

    public void setEndMark(long endMark) {
        this.endMark = endMark;
    }

    public void setFeed_count(int feed_count) {
        this.feed_count = feed_count;
    }

    public void setFeed_list(List<FeedChannel> feed_list) {
        this.feed_list = feed_list;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }

    public void setStartMark(long startMark) {
        this.startMark = startMark;
    }
}

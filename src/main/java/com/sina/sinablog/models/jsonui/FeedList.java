/*
 * Page of feeds with count, paging marks, a header picture url and the feed items.
 */
package com.sina.sinablog.models.jsonui;

import java.util.List;

public class FeedList {

    public int feed_count;

    public int startmark;
    public int endmark;

    public int startMark;
    public int endMark;

    public String head_pic;
    /**
     * Feed 列表
     */
    public List<Feed> feed_list;
}

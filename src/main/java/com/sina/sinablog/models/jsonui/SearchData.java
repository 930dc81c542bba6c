/*
 * One page of user search results; endMark is public, while the total count and user list are
 * private behind accessors.
 */
package com.sina.sinablog.models.jsonui;

import java.util.List;

public class SearchData {
    public int endMark;

    public long getTotalCount() {
        return total_count;
    }

    public void setTotalCount(long total_count) {
        this.total_count = total_count;
    }

    private long total_count;

    public List<SearchBlogUser> getBlogUserList() {
        return list;
    }

    public void setBlogUserList(List<SearchBlogUser> blogUserList) {
        this.list = blogUserList;
    }

    private List<SearchBlogUser> list;
}

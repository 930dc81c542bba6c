/*
 * Holds a page of user search results; getBlogUserList returns the list field itself, which is
 * null if it was never set.
 */
package com.sina.sinablog.models.jsonui;

import com.sina.sinablog.models.jsonui.topic.RecommendUser;

import java.util.List;

public class SearchUserList {

    public int endMark;
    private long total_count;
    private List<RecommendUser> list; //用户list

    public List<RecommendUser> getBlogUserList() {
        return list;
    }
}

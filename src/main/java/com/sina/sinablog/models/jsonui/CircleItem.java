/*
 * Gson-mapped circle entry whose count getters turn raw string counts into display text and whose
 * title getter supplies placeholder text. Two further fields, a new-message flag and an item type,
 * also have setters.
 */
package com.sina.sinablog.models.jsonui;

import java.util.List;

public class CircleItem {
    private String article_count;
    private String article_last_time;
    private String article_last_title;
    private String circle_desc;
    private String circle_id;
    private String circle_name;
    private String circle_pic;
    private String edit_time;
    private String id;
    private String is_cms;
    private String is_join;
    private String is_private;
    private String is_sign;
    private String is_tougao;
    private String join_apply_time;
    private String join_update_time;
    private String member_count;
    private List<Members> members_uid;
    private boolean mHasNewMessage;
    /**
     * Starts at -1, so an item that was never given a type reads back -1 from getmItemType.
     */
    private int mItemType = -1;
    private String status;
    private String type;

    /**
     * Member entry holding a uid and a picture string, both public.
     */
    public static class Members {
        public String member_uid;
        public String member_uid_pic;

        public Members() {
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException if article_count is null, empty or not
     * numeric. "0" gives "", and any other number keeps the raw string plus the suffix, so "007"
     * gives "007" followed by the suffix.
     */
    public String getArticle_count() {
        return Integer.parseInt(this.article_count) == 0 ? "" : this.article_count + "篇文章";
    }

    public String getArticle_last_time() {
        return this.article_last_time;
    }

    public String getArticle_last_title() {
        // A null or empty title is replaced by fixed placeholder text, so this getter never
        // returns null.
        if (this.article_last_title == null || this.article_last_title.isEmpty()) {
            return "【暂无消息】";
        }
        return this.article_last_title;
    }

    public String getCircle_desc() {
        return this.circle_desc;
    }

    public String getCircle_id() {
        return this.circle_id;
    }

    public String getCircle_name() {
        return this.circle_name;
    }

    public String getCircle_pic() {
        return this.circle_pic;
    }

    /**
     * Follows the same rule as getArticle_count with a different suffix: "0" gives "", other
     * numbers get the suffix, and non-numeric input throws.
     */
    public String getMember_count() {
        return Integer.parseInt(this.member_count) == 0 ? "" : this.member_count + "名成员";
    }

    public List<Members> getMembers_uid() {
        return this.members_uid;
    }

    public boolean getmHasNewMessage() {
        return this.mHasNewMessage;
    }

    public int getmItemType() {
        return this.mItemType;
    }

    public void setArticle_last_time(String article_last_time) {
        this.article_last_time = article_last_time;
    }

    public void setArticle_last_title(String article_last_title) {
        this.article_last_title = article_last_title;
    }

    public void setCircle_id(String circle_id) {
        this.circle_id = circle_id;
    }

    public void setCircle_name(String circle_name) {
        this.circle_name = circle_name;
    }

    /**
     * The setter is spelled setMItemType while the getter is getmItemType, so search for both
     * names when looking for callers.
     */
    public void setMItemType(int mItemType) {
        this.mItemType = mItemType;
    }

    public void setmHasNewMessage(boolean mHasNewMessage) {
        this.mHasNewMessage = mHasNewMessage;
    }
}

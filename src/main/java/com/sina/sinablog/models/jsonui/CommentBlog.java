/*
 * Gson-mapped record of public String fields, three of which also have getters.
 */
package com.sina.sinablog.models.jsonui;

import com.google.gson.annotations.SerializedName;

public class CommentBlog {
    public String author_name;
    public String author_profile_img;
    public String author_uid;
    public String base;
    public String channel;
    public String column;
    public String config;
    public String countmode;
    /**
     * default is a Java keyword, so the field is named default_m and Gson accepts either "default"
     * or "default_m" as the JSON key.
     */
    @SerializedName(alternate = {"default_m"}, value = "default")
    public String default_m;
    public String groups;
    public String news_mid;
    public String newsid;
    public String show;
    public String status;
    public String subnum;
    public String time;
    public String title;
    public String url;

    /**
     * Only newsid, title and url have getters; read every other field directly.
     */
    public String getNewsid() {
        return this.newsid;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }
}

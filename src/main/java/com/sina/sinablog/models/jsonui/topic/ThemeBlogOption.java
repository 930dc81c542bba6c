/*
 * Serializable holder for one blog and channel pair plus a contribution status, with plain getters
 * and setters and no logic; status is an int here, unlike the String status in ThemeInfoInArticle.
 */
package com.sina.sinablog.models.jsonui.topic;

import java.io.Serializable;

/**
 * Description: (专栏操作接口一组实体类,用于获取需要的数据)
 */
public class ThemeBlogOption implements Serializable{
    private String blog_id;//	文章ID
    private String channel_id;//	专栏ID
    private int status;//	投稿状态

    public String getBlog_id() {
        return blog_id;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public int getStatus() {
        return status;
    }

    public void setBlog_id(String blog_id) {
        this.blog_id = blog_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

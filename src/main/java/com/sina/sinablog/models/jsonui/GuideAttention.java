/*
 * Recommended blogger for the first-run guide, with setters and no getters; Subscribe extends it
 * and inherits these six fields.
 */
package com.sina.sinablog.models.jsonui;

/**
 * 新手引导里推荐关注的博主
 */
public class GuideAttention {

    private String blog_uid;
    private String user_nick;
    private String user_pic;
    /**
     * is_attention and vip_type are kept as the ints given; no meaning for their values is fixed
     * here.
     */
    private int is_attention;
    private int vip_type;
    private String resume;

    public void setBlog_uid(String blog_uid) {
        this.blog_uid = blog_uid;
    }

    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }

    public void setIs_attention(int is_attention) {
        this.is_attention = is_attention;
    }

    public void setVip_type(int vip_type) {
        this.vip_type = vip_type;
    }

    public void setResume(String resume) {
        this.resume = resume;
    }
}

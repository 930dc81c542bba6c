/*
 * Public-field holder for one recommendation: picture, nickname, blog uid, attention and VIP ints.
 */
package com.sina.sinablog.models.jsonui;

public class GuideAttentionSearchRecommend {
    public String user_pic;
    public String user_nick;
    public String blog_uid;

    public int is_attention;
    public int vip_type;
}

/*
 * One item in a feed list, holding article, author and count fields plus optional picture data;
 * equality depends on article id, blog id and title only.
 */
package com.sina.sinablog.models.jsonui;

import java.util.List;

public class Feed{
    /**
     * 文章id
     */
    public String article_id = "";
    /**
     * 博客id
     */
    public String blog_uid = "";
    public String info;
    /**
     * 文章标题
     */
    public String article_title = "";
    /**
     * 图片url
     */
    public String pic_url;
    /**
     * 用户头像url
     */
    public String user_pic;
    /**
     * 推送时间
     */
    public String feed_time;
    /**
     * 用户昵称
     */
    public String feed_user_nick;
    /**
     * 文章摘要
     */
    public String content;
    /**
     * 文章评论数
     */
    public int comment_num;
    /**
     * 点赞数
     */
    public int like_num;
    /**
     * 点击数
     */
    public int hits_num;
    /**
     * 是否已阅读
     */
    public boolean is_read;
    /**
     * vip 类型
     */
    public int vip_type;
    /**
     * feed 类型
     */
    public int feed_type = 0;
    /**
     * 附加图集数据
     */
    public FeedAddition feed_addition;

    /**
     * Sort stamp in milliseconds, set by DataRecommendList.updateTimestamp for load-more pages.
     */
    public long feed_timestamp;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact same class, so a subclass instance never equals a Feed.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Feed other = (Feed)obj;
        // Counts and read state are ignored, so two copies of one article with different like
        // counts are equal.
        return article_id.equals(other.article_id)
                && blog_uid.equals(other.blog_uid)
                && article_title.equals(other.article_title);
    }


    public static class FeedAddition {
        public List<String> pic_list;
    }
}

package com.sina.sinablog.models.jsonui;

/**
 * One search hit. Read searchType first, since id, name and resume change meaning with it.
 * is_attention is an int flag, not a boolean.
 */
public class SearchResultData {
    public enum SearchType {
        BLOG, USER
    }

    /**
     * 标识类型，USER为用户 BLOG为博客
     */
    public SearchType searchType;

    /**
     * UID 或 博客ID
     */
    public String id;

    /**
     *用户昵称 或 博客名称
     */
    public String name;


    /**
     * 用户ID
     */
    public String uid;

    /**
     * VIP类型
     */
    public int vip_type;

    /**
     * 用户简介 或 博客摘要
     */
    public String resume;

    /**
     * 用户头像地址
     */
    public String photourl;

    /**
     * 是否已关注
     */
    public int is_attention;

    /**
     *博客名称
     */
    public String blogtitle;

    /**
     *文章标题
     */
    public String title;

    /**
     *文章ID
     */
    public String article_id;

    /**
     *文章发布时间
     */
    public String pubtime;

    /**
     *文章内容
     */
    public String content;
}

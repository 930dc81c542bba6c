/*
 * Holds one article entry within a theme: ids, author and contributor uids, title, cover,
 * description, status, times and interaction counts. Tags are stored as a list but pass in and out
 * as a single string: setArticle_tag splits the string with ArticleTagHelper and getArticle_tag
 * joins the list back, so the exact text depends on that helper. isArticleSign combines
 * description, tag and cover checks to classify an entry.
 */
package com.sina.sinablog.models.jsonui.topic;

import android.text.TextUtils;

import com.sina.sinablog.ui.article.ArticleTagHelper;

import java.io.Serializable;
import java.util.List;

public class ThemeArticleInfo implements Serializable {
    private String id;
    private String user_nick;
    private String user_pic;
    private String article_title;   //文章标题
    private String status;  //状态
    private String article_id;  //文章id
    private String tougao_uid;  //投稿人的uid
    private String blog_uid;    //博客主的uid
    private String updatetime;  //更新时间
    private String tougao_time;
    private String article_pic_url; //文章封面图地址
    private String article_description;//文章描述
    /**
     * Stays null until setArticle_tag gets non-null text or the JSON supplies a list.
     */
    private List<String> article_tag; //文章tag
    public int vip_type;
    private int comment;
    private int read;
    private int like;


    public String getId() {
        return id;
    }

    public String getUser_nick() {
        return user_nick;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public String getArticle_title() {
        return article_title;
    }

    public String getStatus() {
        return status;
    }

    public String getArticle_id() {
        return article_id;
    }

    public String getTougao_uid() {
        return tougao_uid;
    }

    public String getBlog_uid() {
        return blog_uid;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getTougao_time() {
        return tougao_time;
    }

    public String getArticle_pic_url() {
        return article_pic_url;
    }

    public String getArticle_desc() {
        return article_description;
    }

    /**
     * The list, possibly null, goes straight to ArticleTagHelper.joinTags.
     */
    public String getArticle_tag() {
        return ArticleTagHelper.joinTags(article_tag);
    }

    public int getComment() {
        return comment;
    }

    public int getRead() {
        return read;
    }


    public int getLike() {
        return like;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }

    public void setArticle_title(String article_title) {
        this.article_title = article_title;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public void setTougao_uid(String tougao_uid) {
        this.tougao_uid = tougao_uid;
    }

    public void setBlog_uid(String blog_uid) {
        this.blog_uid = blog_uid;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setTougao_time(String tougao_time) {
        this.tougao_time = tougao_time;
    }

    public void setArticle_pic_url(String article_pic_url) {
        this.article_pic_url = article_pic_url;
    }

    /**
     * Writes the article_description field that getArticle_desc and isArticleSign read.
     */
    public void setArticle_desc(String article_desc) {
        this.article_description = article_desc;
    }

    public void setArticle_tag(String article_tag) {
        // A null argument leaves the current list untouched rather than clearing it.
        if (article_tag != null) {
            this.article_tag = ArticleTagHelper.splitTags(article_tag);
        }
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public void setRead(int read) {
        this.read = read;
    }


    public void setLike(int like) {
        this.like = like;
    }

    /**
     * Membership test delegated to ArticleTagHelper.containsTag, which receives the raw list even
     * when it is null.
     */
    public boolean hasArticleTag(String articleTag) {
        return ArticleTagHelper.containsTag(this.article_tag, articleTag);
    }

    public boolean isArticleSign() {
        // All three must hold: an empty or null description, the "日签" tag present, and a non-empty
        // cover URL. Example: description "", tags containing "日签" and cover "a.jpg" give true,
        // while any non-empty description returns false before the tag is checked.
        return TextUtils.isEmpty(article_description) && hasArticleTag("日签") && !TextUtils.isEmpty(article_pic_url);
    }
}

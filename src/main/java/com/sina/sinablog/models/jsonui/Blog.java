/*
 * Gson-mapped blog summary holding an article count and a hit count as Strings, a list of
 * ArticleSample, and two public marks.
 */
package com.sina.sinablog.models.jsonui;

import java.util.List;

public class Blog {

    /**
     * Both counts stay Strings, so callers must parse them and handle empty or non-numeric values.
     */
    private String article_count;
    private List<ArticleSample> article_list;
    private String blog_hits_num;
    /**
     * The marks have no accessors, so read and write the public fields directly.
     */
    public long endMark;
    public long startMark;

    public String getArticle_count() {
        return this.article_count;
    }

    public List<ArticleSample> getArticle_list() {
        return this.article_list;
    }

    public String getBlog_hits_num() {
        return this.blog_hits_num;
    }

    public void setArticle_count(String article_count) {
        this.article_count = article_count;
    }

    public void setArticle_list(List<ArticleSample> article_list) {
        this.article_list = article_list;
    }

    public void setBlog_hits_num(String blog_hits_num) {
        this.blog_hits_num = blog_hits_num;
    }
}

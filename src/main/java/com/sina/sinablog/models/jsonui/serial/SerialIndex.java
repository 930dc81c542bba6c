/*
 * Models one page of a serial's article index: the owning blog and class ids, an article count
 * kept as text, two long marks, a sort value and the list of article entries. Each entry holds an
 * id, a title, a publish date and a can_load_more flag. Only the title getter transforms its data;
 * the other accessors store or return fields unchanged.
 */
package com.sina.sinablog.models.jsonui.serial;

import android.text.Html;

import java.util.List;

public class SerialIndex {
    private String blog_uid;
    private String class_id;
    /**
     * Kept as a String, so it must be parsed before any arithmetic.
     */
    private String article_count;
    private long startMark;
    private long endMark;
    private String sort;
    /**
     * Null until set; no getter here substitutes an empty list, so check for null before
     * iterating.
     */
    private List<ArticleListBean> article_list;

    public String getBlog_uid() {
        return this.blog_uid;
    }

    public void setBlog_uid(String blog_uid) {
        this.blog_uid = blog_uid;
    }

    public String getClass_id() {
        return this.class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getArticle_count() {
        return this.article_count;
    }

    public void setArticle_count(String article_count) {
        this.article_count = article_count;
    }

    public long getStartMark() {
        return this.startMark;
    }

    public void setStartMark(long startMark) {
        this.startMark = startMark;
    }

    public long getEndMark() {
        return this.endMark;
    }

    public void setEndMark(long endMark) {
        this.endMark = endMark;
    }

    public String getSort() {
        return this.sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public List<ArticleListBean> getArticle_list() {
        return this.article_list;
    }

    public void setArticle_list(List<ArticleListBean> article_list) {
        this.article_list = article_list;
    }

    public static class ArticleListBean {
        private String article_id;
        private String article_title;
        private String article_pubdate;
        /**
         * Starts true, so an entry reads as able to load more until setCan_load_more passes false.
         */
        private boolean can_load_more=true;

        public boolean getCan_load_more() {
            return can_load_more;
        }

        /**
         * The parameter name differs from the field, but the value is stored into can_load_more
         * unchanged.
         */
        public void setCan_load_more(boolean should_show_loading_more) {
            this.can_load_more = should_show_loading_more;
        }

        public String getArticle_id() {
            return this.article_id;
        }

        public void setArticle_id(String article_id) {
            this.article_id = article_id;
        }

        /**
         * Strips markup and decodes entities on every call, e.g. "a &amp; <b>b</b>" reads as "a &
         * b". The stored value stays raw, and null is passed through unchanged.
         */
        public String getArticle_title() {
            return this.article_title != null ? Html.fromHtml(this.article_title).toString() : this.article_title;
        }

        public void setArticle_title(String article_title) {
            this.article_title = article_title;
        }

        public String getArticle_pubdate() {
            return this.article_pubdate;
        }

        public void setArticle_pubdate(String article_pubdate) {
            this.article_pubdate = article_pubdate;
        }
    }
}

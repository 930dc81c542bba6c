/*
 * One page of an article module of a quality channel: the module id, title and style type, the
 * total and current page number, and the articles of the page as ListBean items.
 */
package com.sina.sinablog.models.jsonui.quality;

import java.util.List;

/**
 * 看点频道的一个文章模块, 一页. total and current_page are numbers sent as text.
 */
public class QualityDetailModule {

    private String id;
    private String title;
    /**
     * 模块样式: "0", "1", "5", "6"
     */
    private String type;
    /**
     * total and current_page are text, so comparing or adding them needs parsing by the caller,
     * and a non-numeric value is not caught here.
     */
    private String total;
    private String current_page;
    private List<ListBean> list;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getTotal() {
        return total;
    }

    public String getCurrent_page() {
        return current_page;
    }

    /**
     * The one setter in the class, so current_page is the only field that changes after the object
     * is built.
     */
    public void setCurrent_page(String current_page) {
        this.current_page = current_page;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String aid;
        private String title;
        private String summary;
        private String url;
        private String ch;
        private String pic;
        private String source;
        private String article_type;
        /**
         * comment_count is the only numeric field of an article; the ids and article_type are
         * text.
         */
        private int comment_count;

        public String getAid() {
            return aid;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getUrl() {
            return url;
        }

        public String getCh() {
            return ch;
        }

        public String getPic() {
            return pic;
        }

        public String getSource() {
            return source;
        }

        public String getArticle_type() {
            return article_type;
        }

        public int getComment_count() {
            return comment_count;
        }
    }
}

/*
 * Response wrapper for a time-axis article page: data holds the article list together with
 * startMark and endMark strings. Nothing here parses or checks the marks; they are plain values
 * carried next to the list and read or replaced only through the nested getters and setters.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.TimeAxisArticle;

import java.util.List;

public class DataTimeAxisArticle extends BaseJsonData<DataTimeAxisArticle> {

    public class TimeAxisArticleList {
        private List<TimeAxisArticle> article_list;
        /**
         * Both marks are kept as strings exactly as received.
         */
        private String startMark;
        private String endMark;

        public List<TimeAxisArticle> getArticle_list() {
            return article_list;
        }

        public void setArticle_list(List<TimeAxisArticle> article_list) {
            this.article_list = article_list;
        }

        public String getStartMark() {
            return startMark;
        }

        public void setStartMark(String startMark) {
            this.startMark = startMark;
        }

        public String getEndMark() {
            return endMark;
        }

        public void setEndMark(String endMark) {
            this.endMark = endMark;
        }
    }

    private TimeAxisArticleList data;

    public TimeAxisArticleList getData() {
        return data;
    }

    public void setData(TimeAxisArticleList data) {
        this.data = data;
    }

    @Override
    public DataTimeAxisArticle obtainUIModel() {
        return this;
    }
}

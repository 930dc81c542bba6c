/*
 * Holds a ThemeBlogGet page: a list of ThemeArticleInfo entries, a count, start and end marks, and
 * a String named after. obtainUIModel returns this instance, so the same object serves as its own
 * UI model.
 */
package com.sina.sinablog.models.jsondata.topic;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.topic.ThemeArticleInfo;

import java.util.List;

public class DataThemeBlogGet extends BaseJsonData<DataThemeBlogGet> {

    private ThemeBlogGet data;

    public ThemeBlogGet getData() {
        return this.data;
    }

    public void setData(ThemeBlogGet data) {
        this.data = data;
    }

    public static class ThemeBlogGet {
        /**
         * A String, unlike the long marks beside it; nothing here converts it or compares it with
         * them.
         */
        private String after;
        private List<ThemeArticleInfo> blog_info;
        /**
         * An int kept apart from blog_info; nothing here keeps it equal to the size of the list.
         */
        private int count;
        /**
         * Primitive marks read 0 until they are set.
         */
        private long endMark;
        private long startMark;

        public String getAfter() {
            return this.after;
        }

        public List<ThemeArticleInfo> getBlog_info() {
            return this.blog_info;
        }

        public int getCount() {
            return this.count;
        }

        public long getEndMark() {
            return this.endMark;
        }

        public long getStartMark() {
            return this.startMark;
        }

        public void setAfter(String after) {
            this.after = after;
        }

        public void setBlog_info(List<ThemeArticleInfo> blog_info) {
            this.blog_info = blog_info;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setEndMark(long endMark) {
            this.endMark = endMark;
        }

        public void setStartMark(long startMark) {
            this.startMark = startMark;
        }
    }

    public DataThemeBlogGet obtainUIModel() {
        return this;
    }
}

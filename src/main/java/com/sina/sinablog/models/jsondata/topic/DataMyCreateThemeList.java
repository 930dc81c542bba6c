/*
 * Holds a ThemeList of UserCreateThemeInfo entries with a count and start and end marks. Its list
 * is private with accessors, unlike the public theme_info fields in DataMyCreateAdminThemeList.
 * obtainUIModel returns this instance.
 */
package com.sina.sinablog.models.jsondata.topic;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.topic.UserCreateThemeInfo;

import java.util.List;

public class DataMyCreateThemeList extends BaseJsonData<DataMyCreateThemeList> {

    private ThemeList data;

    public ThemeList getData() {
        return this.data;
    }

    public void setData(ThemeList data) {
        this.data = data;
    }

    public static class ThemeList {
        /**
         * Stored apart from theme_info; nothing here keeps the two in step.
         */
        private int count;
        /**
         * Both marks are primitive longs, so a mark that was never set reads 0.
         */
        private long endMark;
        private long startMark;
        /**
         * Null until setTheme_info runs.
         */
        private List<UserCreateThemeInfo> theme_info;

        public int getCount() {
            return this.count;
        }

        public long getEndMark() {
            return this.endMark;
        }

        public long getStartMark() {
            return this.startMark;
        }

        public List<UserCreateThemeInfo> getTheme_info() {
            return this.theme_info;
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

        public void setTheme_info(List<UserCreateThemeInfo> theme_info) {
            this.theme_info = theme_info;
        }
    }

    public DataMyCreateThemeList obtainUIModel() {
        return this;
    }
}

/*
 * Wraps the parsed response for a theme message list. The data field holds a nested page object
 * with the ThemeMsgInfo items, an int count and two long marks. obtainUIModel hands back the
 * wrapper itself, so callers use the response object directly as its UI model.
 */
package com.sina.sinablog.models.jsondata.topic;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.topic.ThemeMsgInfo;

import java.util.List;

public class DataThemeMsgList extends BaseJsonData<DataThemeMsgList> {

    private ThemeMsgList data;

    public ThemeMsgList getData() {
        return data;
    }

    public void setData(ThemeMsgList data) {
        this.data = data;
    }

    /**
     * Page payload under data; its fields are only stored and returned, and nothing here derives
     * count from theme_info or checks the marks.
     */
    public static class ThemeMsgList {

        private List<ThemeMsgInfo> theme_info;
        private int count;
        private long endMark;
        private long startMark;

        public int getCount() {
            return count;
        }

        public long getEndMark() {
            return endMark;
        }

        public long getStartMark() {
            return startMark;
        }

        public List<ThemeMsgInfo> getTheme_info() {
            return theme_info;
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

        public void setTheme_info(List<ThemeMsgInfo> theme_info) {
            this.theme_info = theme_info;
        }
    }

    /**
     * Returns this same instance, not a converted copy, so any change made through the UI model
     * also changes the response object.
     */
    @Override
    public DataThemeMsgList obtainUIModel() {
        return this;
    }
}

/*
 * Holds an AttentionThemeList of AttentionThemeInfo entries with a count and start and end marks.
 * It extends BaseJsonData directly, and its list class has no DataList view, so the find and
 * recommend base-list paths do not apply. obtainUIModel returns this instance.
 */
package com.sina.sinablog.models.jsondata.topic;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.topic.AttentionThemeInfo;

import java.util.List;

public class DataGetUserAttentionTheme extends BaseJsonData<DataGetUserAttentionTheme> {

    private AttentionThemeList data;

    public AttentionThemeList getData() {
        return this.data;
    }

    public void setData(AttentionThemeList data) {
        this.data = data;
    }

    public static class AttentionThemeList {
        /**
         * Kept apart from theme_info; nothing here keeps it equal to the size of the list.
         */
        private int count;
        /**
         * Primitive marks read 0 until their setters run.
         */
        private long endMark;
        private long startMark;
        private List<AttentionThemeInfo> theme_info;

        public int getCount() {
            return this.count;
        }

        public long getEndMark() {
            return this.endMark;
        }

        public long getStartMark() {
            return this.startMark;
        }

        public List<AttentionThemeInfo> getTheme_info() {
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

        public void setTheme_info(List<AttentionThemeInfo> theme_info) {
            this.theme_info = theme_info;
        }
    }

    public DataGetUserAttentionTheme obtainUIModel() {
        return this;
    }

}

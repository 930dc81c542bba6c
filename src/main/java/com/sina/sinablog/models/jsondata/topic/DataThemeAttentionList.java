/*
 * Holds a ThemeList of ThemeAttentionInfo entries with a count and start and end marks.
 * obtainUIModel returns this instance. This ThemeList is a different nested class from
 * DataMyCreateThemeList.ThemeList even though both share the same simple name, so an import must
 * name the right outer class.
 */
package com.sina.sinablog.models.jsondata.topic;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.topic.ThemeAttentionInfo;

import java.util.List;

public class DataThemeAttentionList extends BaseJsonData<DataThemeAttentionList> {

    private ThemeList data;

    public ThemeList getData() {
        return this.data;
    }

    public void setData(ThemeList data) {
        this.data = data;
    }

    public static class ThemeList {
        /**
         * Kept apart from theme_info; nothing here keeps it equal to the size of the list.
         */
        private int count;
        /**
         * Primitive longs, so marks that were never set read 0.
         */
        private long endMark;
        private long startMark;
        private List<ThemeAttentionInfo> theme_info;

        public int getCount() {
            return this.count;
        }

        public long getEndMark() {
            return this.endMark;
        }

        public long getStartMark() {
            return this.startMark;
        }

        public List<ThemeAttentionInfo> getTheme_info() {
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

        public void setTheme_info(List<ThemeAttentionInfo> theme_info) {
            this.theme_info = theme_info;
        }
    }

    public DataThemeAttentionList obtainUIModel() {
        return this;
    }
}

/*
 * Holds a FindThemeList page of FindTheme items with a count and start and end marks, and exposes
 * it through getDataList as the base class's DataList view. getData and getDataList return the
 * same object under different types. obtainUIModel returns this instance.
 */
package com.sina.sinablog.models.jsondata.topic;

import com.sina.sinablog.models.jsonui.topic.FindTheme;

import java.util.List;

public class DataGetFindHotTheme extends DataGetFindBaseList<DataGetFindHotTheme> {

    private FindThemeList data;

    public FindThemeList getData() {
        return this.data;
    }

    /**
     * Returns the same reference as getData, so it is null until setData runs.
     */
    public DataList getDataList() {
        return this.data;
    }

    public void setData(FindThemeList data) {
        this.data = data;
    }

    public static class FindThemeList implements DataList {
        private int count;
        private long endMark;
        private List<FindTheme> list;
        private long startMark;

        public int getCount() {
            return this.count;
        }

        public List getData() {
            return this.list;
        }

        public long getEndMark() {
            return this.endMark;
        }

        public long getStartMark() {
            return this.startMark;
        }

        /**
         * getTheme_list and getData both return the single list field, and setTheme_list is the
         * only setter that fills it.
         */
        public List<FindTheme> getTheme_list() {
            return this.list;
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

        public void setTheme_list(List<FindTheme> list) {
            this.list = list;
        }
    }

    @Override
    public DataGetFindHotTheme obtainUIModel() {
        return this;
    }
}

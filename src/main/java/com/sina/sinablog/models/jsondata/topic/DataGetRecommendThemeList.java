/*
 * Holds a RecommendThemeList page of RecommendTheme entries with a count and start and end marks,
 * reachable as a DataList through the base class. getDataList narrows its return type to
 * RecommendThemeList, so callers holding this class need no cast. obtainUIModel returns this
 * instance.
 */
package com.sina.sinablog.models.jsondata.topic;

import com.sina.sinablog.models.jsonui.topic.RecommendTheme;

import java.util.List;

public class DataGetRecommendThemeList extends DataGetRecommendBaseList<DataGetRecommendThemeList> {

    private RecommendThemeList data;

    public RecommendThemeList getData() {
        return this.data;
    }

    public void setData(RecommendThemeList data) {
        this.data = data;
    }

    /**
     * Covariant override that returns the same reference as getData, so it is null until setData
     * runs.
     */
    public RecommendThemeList getDataList() {
        return this.data;
    }

    public static class RecommendThemeList implements DataList {
        private int count;
        private long endMark;
        private long startMark;
        private List<RecommendTheme> theme_list;

        public int getCount() {
            return this.count;
        }

        /**
         * Raw List view of theme_list for the DataList interface; getTheme_list returns the same
         * list with its element type.
         */
        public List getData() {
            return this.theme_list;
        }

        public long getEndMark() {
            return this.endMark;
        }

        public long getStartMark() {
            return this.startMark;
        }

        public List<RecommendTheme> getTheme_list() {
            return this.theme_list;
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

        public void setTheme_list(List<RecommendTheme> theme_list) {
            this.theme_list = theme_list;
        }
    }

    @Override
    public DataGetRecommendThemeList obtainUIModel() {
        return this;
    }
}

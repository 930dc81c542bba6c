/*
 * Holds a RecommendUserList page of RecommendUser entries with a count and start and end marks,
 * exposed to the base class through getDataList. The list field is named user, while its typed
 * accessors are getUser_list and setUser_list. obtainUIModel returns this instance.
 */
package com.sina.sinablog.models.jsondata.topic;

import com.sina.sinablog.models.jsonui.topic.RecommendUser;

import java.util.List;

public class DataGetRecommendUserList extends DataGetRecommendBaseList<DataGetRecommendUserList> {

    private RecommendUserList data;

    public RecommendUserList getData() {
        return this.data;
    }

    /**
     * Returns the same reference as getData, typed as the base class's DataList.
     */
    public DataList getDataList() {
        return this.data;
    }

    public void setData(RecommendUserList data) {
        this.data = data;
    }

    public static class RecommendUserList implements DataList {
        private int count;
        private long endMark;
        private long startMark;
        private List<RecommendUser> user;

        public int getCount() {
            return this.count;
        }

        /**
         * Raw view of the user field. getUser_list returns the same list typed, and setUser_list
         * is the only way to fill it.
         */
        public List getData() {
            return this.user;
        }

        public long getEndMark() {
            return this.endMark;
        }

        public long getStartMark() {
            return this.startMark;
        }

        public List<RecommendUser> getUser_list() {
            return this.user;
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

        public void setUser_list(List<RecommendUser> user) {
            this.user = user;
        }
    }

    @Override
    public DataGetRecommendUserList obtainUIModel() {
        return this;
    }
}

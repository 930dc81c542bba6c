/*
 * Holds a FindUserList page of FindUser items with a count and start and end marks, and exposes it
 * through getDataList as the base class's DataList view. getData and getDataList return the same
 * object under different types. obtainUIModel returns this instance.
 */
package com.sina.sinablog.models.jsondata.topic;

import com.sina.sinablog.models.jsonui.topic.FindUser;

import java.util.List;

public class DataGetFindHotUser extends DataGetFindBaseList<DataGetFindHotUser> {

    private FindUserList data;

    public FindUserList getData() {
        return this.data;
    }

    /**
     * Returns the same reference as getData, so it is null until setData runs.
     */
    public DataList getDataList() {
        return this.data;
    }

    public void setData(FindUserList data) {
        this.data = data;
    }

    public static class FindUserList implements DataList {
        private int count;
        private long endMark;
        private List<FindUser> list;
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
         * getUser and getData both return the single list field, and setUser is the only setter
         * that fills it.
         */
        public List<FindUser> getUser() {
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

        public void setUser(List<FindUser> list) {
            this.list = list;
        }
    }

    @Override
    public DataGetFindHotUser obtainUIModel() {
        return this;
    }
}

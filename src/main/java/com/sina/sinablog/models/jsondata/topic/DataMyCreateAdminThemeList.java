/*
 * Holds a MyCreateAdminThemeList that splits themes into two groups. The manager group is a
 * MyAdminThemeList with a count and start and end marks, and the owner group is a
 * MyCreateThemeList with only a count. Both groups keep their AdminThemeInfo entries in a public
 * theme_info field that has no getter or setter, so callers read and write it directly.
 * obtainUIModel returns this instance.
 */
package com.sina.sinablog.models.jsondata.topic;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.topic.AdminThemeInfo;

import java.util.List;

public class DataMyCreateAdminThemeList extends BaseJsonData<DataMyCreateAdminThemeList> {

    private MyCreateAdminThemeList data;

    public MyCreateAdminThemeList getData() {
        return this.data;
    }

    public void setData(MyCreateAdminThemeList data) {
        this.data = data;
    }

    public static class MyAdminThemeList {
        private int count;
        private long endMark;
        private long startMark;
        /**
         * Public and without accessors, so any code that reads this list goes through the field
         * itself.
         */
        public List<AdminThemeInfo> theme_info;

        public int getCount() {
            return this.count;
        }

        public long getEndMark() {
            return this.endMark;
        }

        public long getStartMark() {
            return this.startMark;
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

    public static class MyCreateAdminThemeList {
        /**
         * Each group is null until setManager or setOwner runs, and reading theme_info through a
         * null group throws NullPointerException.
         */
        private MyAdminThemeList manager;
        private MyCreateThemeList owner;

        public MyAdminThemeList getManager() {
            return this.manager;
        }

        public MyCreateThemeList getOwner() {
            return this.owner;
        }

        public void setManager(MyAdminThemeList manager) {
            this.manager = manager;
        }

        public void setOwner(MyCreateThemeList owner) {
            this.owner = owner;
        }
    }

    public static class MyCreateThemeList {
        /**
         * Has no marks, unlike MyAdminThemeList: only the count and the public list.
         */
        private int count;
        public List<AdminThemeInfo> theme_info;

        public int getCount() {
            return this.count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    public DataMyCreateAdminThemeList obtainUIModel() {
        return this;
    }
}

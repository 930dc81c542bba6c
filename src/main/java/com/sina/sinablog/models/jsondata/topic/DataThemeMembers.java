/*
 * Holds a ThemeMembers page of UserSimpleInfo followers with a String count and start and end
 * marks. hasMember turns that count into a yes-or-no answer. obtainUIModel returns this instance.
 */
package com.sina.sinablog.models.jsondata.topic;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.topic.UserSimpleInfo;

import java.util.List;

public class DataThemeMembers extends BaseJsonData<DataThemeMembers> {

    private ThemeMembers data;

    public ThemeMembers getData() {
        return this.data;
    }

    public void setData(ThemeMembers data) {
        this.data = data;
    }

    public static class ThemeMembers {
        private String count;
        /**
         * Spelled endtMark, yet getEndMark and setEndMark are its accessors, so the field name and
         * the property name differ.
         */
        private long endtMark;
        private List<UserSimpleInfo> follower_info;
        private long startMark;

        public String getCount() {
            return this.count;
        }

        public long getEndMark() {
            return this.endtMark;
        }

        public List<UserSimpleInfo> getFollower_info() {
            return this.follower_info;
        }

        public long getStartMark() {
            return this.startMark;
        }

        /**
         * Parses count with Integer.parseInt, so "0" gives false and "3" gives true. A null, empty
         * or non-numeric count throws NumberFormatException.
         */
        public boolean hasMember() {
            return Integer.parseInt(this.count) > 0 ? true : false;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public void setEndMark(long endtMark) {
            this.endtMark = endtMark;
        }

        public void setFollower_info(List<UserSimpleInfo> follower_info) {
            this.follower_info = follower_info;
        }

        public void setStartMark(long startMark) {
            this.startMark = startMark;
        }
    }

    public DataThemeMembers obtainUIModel() {
        return this;
    }

}

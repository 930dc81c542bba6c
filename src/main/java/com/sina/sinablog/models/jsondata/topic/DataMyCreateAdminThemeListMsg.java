/*
 * Holds a MyThemeList of AdminThemeMsgInfo entries with start and end marks but no count.
 * obtainUIModel returns this instance.
 */
package com.sina.sinablog.models.jsondata.topic;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.topic.AdminThemeMsgInfo;

import java.util.List;

public class DataMyCreateAdminThemeListMsg extends BaseJsonData<DataMyCreateAdminThemeListMsg> {

    private MyThemeList data;

    public MyThemeList getData() {
        return this.data;
    }

    public void setData(MyThemeList data) {
        this.data = data;
    }

    public static class MyThemeList {
        /**
         * Primitive marks default to 0 before their setters run.
         */
        private long endMark;
        private long startMark;
        /**
         * Public field with no getter or setter, so callers use it directly; it stays null until
         * assigned.
         */
        public List<AdminThemeMsgInfo> theme_info;

        public long getEndMark() {
            return endMark;
        }

        public long getStartMark() {
            return startMark;
        }

        public void setEndMark(long endMark) {
            this.endMark = endMark;
        }

        public void setStartMark(long startMark) {
            this.startMark = startMark;
        }
    }

    public DataMyCreateAdminThemeListMsg obtainUIModel() {
        return this;
    }
}

/*
 * Wraps the parsed response for a list of other theme messages. The data field holds a nested page
 * object with the ThemeOtherMsgInfo items, a count and two long marks, and obtainUIModel returns
 * the wrapper itself. Its shape matches DataThemeMsgList except for the item type and the type of
 * count.
 */
package com.sina.sinablog.models.jsondata.topic;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.topic.ThemeOtherMsgInfo;

import java.util.List;

public class DataThemeOtherMsgList extends BaseJsonData<DataThemeOtherMsgList> {

    private ThemeOtherMsgList data;

    public ThemeOtherMsgList getData() {
        return data;
    }

    public void setData(ThemeOtherMsgList data) {
        this.data = data;
    }

    public static class ThemeOtherMsgList {

        private List<ThemeOtherMsgInfo> theme_message;
        /**
         * Here count is a String, unlike the int count in DataThemeMsgList, so callers that need a
         * number must parse it.
         */
        private String count;
        private long endMark;
        private long startMark;

        public String getCount() {
            return count;
        }

        public long getEndMark() {
            return endMark;
        }

        public long getStartMark() {
            return startMark;
        }

        public List<ThemeOtherMsgInfo> getTheme_message() {
            return theme_message;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public void setEndMark(long endMark) {
            this.endMark = endMark;
        }

        public void setStartMark(long startMark) {
            this.startMark = startMark;
        }

        public void setTheme_message(List<ThemeOtherMsgInfo> theme_message) {
            this.theme_message = theme_message;
        }
    }

    /**
     * Returns this same instance rather than a converted model, so the UI and the response share
     * one object.
     */
    @Override
    public DataThemeOtherMsgList obtainUIModel() {
        return this;
    }
}

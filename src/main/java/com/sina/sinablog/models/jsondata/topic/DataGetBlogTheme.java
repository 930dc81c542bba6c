/*
 * Holds a GetBlogTheme object with a list of ThemeInfoInArticle entries, a count and an
 * allowed-deliver-times number. obtainUIModel returns this instance unchanged.
 */
package com.sina.sinablog.models.jsondata.topic;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.topic.ThemeInfoInArticle;

import java.util.List;

public class DataGetBlogTheme extends BaseJsonData<DataGetBlogTheme> {

    private GetBlogTheme data;

    public GetBlogTheme getData() {
        return this.data;
    }

    public void setData(GetBlogTheme data) {
        this.data = data;
    }

    public static class GetBlogTheme {
        /**
         * An int, so it reads 0 when never set, and that cannot be told apart from an explicit
         * zero.
         */
        private int allow_deliver_times;
        /**
         * Stored as a String, unlike the int counters in the other list types here, so callers
         * must parse it themselves before doing any arithmetic.
         */
        private String count;
        private List<ThemeInfoInArticle> theme_info;

        public int getAllow_deliver_times() {
            return this.allow_deliver_times;
        }

        public String getCount() {
            return this.count;
        }

        public List<ThemeInfoInArticle> getTheme_info() {
            return this.theme_info;
        }

        public void setAllow_deliver_times(int allow_deliver_times) {
            this.allow_deliver_times = allow_deliver_times;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public void setTheme_info(List<ThemeInfoInArticle> theme_info) {
            this.theme_info = theme_info;
        }
    }

    public DataGetBlogTheme obtainUIModel() {
        return this;
    }
}

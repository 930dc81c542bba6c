/*
 * Holds an AttentionUserList: a list of AttentionUserInfo, an attention count, and start and end
 * marks. It extends BaseJsonData directly, and its list class does not implement a DataList view,
 * so code written against getDataList cannot take it. obtainUIModel returns this instance.
 */
package com.sina.sinablog.models.jsondata.topic;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsonui.topic.AttentionUserInfo;

import java.util.List;

public class DataGetMyAttentionUser extends BaseJsonData<DataGetMyAttentionUser> {

    private AttentionUserList data;

    public AttentionUserList getData() {
        return this.data;
    }

    public void setData(AttentionUserList data) {
        this.data = data;
    }

    public static class AttentionUserList {
        /**
         * Kept apart from the list; nothing here ties it to the size of attention_list.
         */
        private int attention_count;
        private List<AttentionUserInfo> attention_list;
        /**
         * Both marks are primitive longs and read 0 until they are set.
         */
        private long endMark;
        private long startMark;

        public int getAttention_count() {
            return this.attention_count;
        }

        public List<AttentionUserInfo> getAttention_list() {
            return this.attention_list;
        }

        public long getEndMark() {
            return this.endMark;
        }

        public long getStartMark() {
            return this.startMark;
        }

        public void setAttention_count(int attention_count) {
            this.attention_count = attention_count;
        }

        public void setAttention_list(List<AttentionUserInfo> attention_list) {
            this.attention_list = attention_list;
        }

        public void setEndMark(long endMark) {
            this.endMark = endMark;
        }

        public void setStartMark(long startMark) {
            this.startMark = startMark;
        }
    }

    public DataGetMyAttentionUser obtainUIModel() {
        return this;
    }

}

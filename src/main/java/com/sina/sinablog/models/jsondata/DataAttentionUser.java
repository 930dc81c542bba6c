/*
 * Models the response to an attention-type action as data.attention_info, whose two int flags are
 * read and written through getters and setters.
 */
package com.sina.sinablog.models.jsondata;

/**
 * 执行关注|取消关注|屏蔽 |取消屏蔽 | 标识拉黑 ,操作另一个方式回传的数据
 */
public class DataAttentionUser extends BaseJsonData<DataAttentionUser> {
    public DataAttention data;

    @Override
    public DataAttentionUser obtainUIModel() {
        return this;
    }

    /**
     * These are non-static inner classes, so each instance needs an enclosing DataAttentionUser.
     */
    public class DataAttention {
        public AttentionInfo attention_info;
    }

    public class AttentionInfo {
        /**
         * The values are kept as plain ints and are not interpreted here.
         */
        private int is_attention;
        private int is_attention_by;
        public int getIs_attention() {
            return is_attention;
        }

        public int getIs_attention_by() {
            return is_attention_by;
        }

        public void setIs_attention(int is_attention) {
            this.is_attention = is_attention;
        }

        public void setIs_attention_by(int is_attention_by) {
            this.is_attention_by = is_attention_by;
        }

    }
}

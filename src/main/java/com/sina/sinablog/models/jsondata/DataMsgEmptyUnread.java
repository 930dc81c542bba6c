/*
 * Reply with no data of its own; obtainUIModel returns the envelope itself, never null.
 */
package com.sina.sinablog.models.jsondata;

/**
 * 清空未读数的回复: only the envelope is read.
 */
public class DataMsgEmptyUnread extends BaseJsonData<DataMsgEmptyUnread> {

    @Override
    public DataMsgEmptyUnread obtainUIModel() {
        return this;
    }
}

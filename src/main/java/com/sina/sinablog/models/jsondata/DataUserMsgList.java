/*
 * Wraps a response whose data payload is a UserMessageList, and obtainUIModel returns the same
 * object, so the parsed response serves directly as its own UI model.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.UserMessageList;

public class DataUserMsgList extends BaseJsonData<DataUserMsgList> {
    public UserMessageList data;

    public UserMessageList getData() {
        return data;
    }

    public void setData(UserMessageList data) {
        this.data = data;
    }

    @Override
    public DataUserMsgList obtainUIModel() {
        return this;
    }

}

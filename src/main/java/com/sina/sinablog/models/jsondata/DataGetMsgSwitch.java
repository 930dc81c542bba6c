/*
 * Wraps a response whose data is a MsgSwitch and returns itself unchanged as the UI model.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.MsgSwitch;

public class DataGetMsgSwitch extends BaseJsonData<DataGetMsgSwitch> {

    public MsgSwitch data;

    @Override
    public DataGetMsgSwitch obtainUIModel() {

        return this;
    }
}

/*
 * Response wrapper whose data field holds a MsgUnreadNum; obtainUIModel returns the wrapper
 * itself.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.MsgUnreadNum;

public class DataMsgUnRead extends BaseJsonData<DataMsgUnRead>{

	public MsgUnreadNum data;

	@Override
	public DataMsgUnRead obtainUIModel() {
		return this;
	}
	
}

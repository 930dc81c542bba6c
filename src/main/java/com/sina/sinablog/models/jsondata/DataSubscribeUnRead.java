/*
 * Response wrapper whose data is a list of SubscribeUnRead entries; obtainUIModel returns the
 * wrapper itself.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.SubscribeUnRead;

import java.util.List;

public class DataSubscribeUnRead extends BaseJsonData<DataSubscribeUnRead>{
	public List<SubscribeUnRead> data;

	@Override
	public DataSubscribeUnRead obtainUIModel() {
		return this;
	}
	
}

/*
 * Response wrapper whose data holds a DataID; obtainUIModel returns the wrapper itself.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.DataID;

public class DataReport extends BaseJsonData<DataReport>{
	
	public DataID data;
	
	@Override
	public DataReport obtainUIModel() {
		return this;
	}

}

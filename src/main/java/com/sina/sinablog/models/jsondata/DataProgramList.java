/*
 * Response wrapper whose data holds a FeedSampleList; obtainUIModel returns the wrapper itself.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.FeedSampleList;

public class DataProgramList extends BaseJsonData<DataProgramList>{

	public FeedSampleList data;
	
	@Override
	public DataProgramList obtainUIModel() {
		return this;
	}

}

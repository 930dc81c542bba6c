/*
 * Response wrapper whose data holds a UseTimeRankList; obtainUIModel returns the wrapper itself.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.UseTimeRankList;

public class DataRankList extends BaseJsonData<DataRankList>{

	public UseTimeRankList data;
	
	@Override
	public DataRankList obtainUIModel() {
		return this;
	}

}

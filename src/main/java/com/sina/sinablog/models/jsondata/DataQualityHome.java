/*
 * Response wrapper whose data holds a QualityHome; obtainUIModel returns the wrapper itself.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.QualityHome;

public class DataQualityHome extends BaseJsonData<DataQualityHome>{
	public QualityHome data;
	
	@Override
	public DataQualityHome obtainUIModel() {
		return this;
	}

}

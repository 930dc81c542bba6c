/*
 * Response wrapper whose data is a list of Subscribe entries; obtainUIModel returns the wrapper.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.Subscribe;

import java.util.ArrayList;

public class DataSubscribe extends BaseJsonData<DataSubscribe>{	
	public ArrayList<Subscribe> data;

	@Override
	public DataSubscribe obtainUIModel() {
		return this;
	}

}

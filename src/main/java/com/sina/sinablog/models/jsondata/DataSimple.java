/*
 * Response with no payload of its own; only the fields inherited from BaseJsonData apply.
 */
package com.sina.sinablog.models.jsondata;

public class DataSimple extends BaseJsonData<DataSimple>{

	@Override
	public DataSimple obtainUIModel() {
		return this;
	}

}

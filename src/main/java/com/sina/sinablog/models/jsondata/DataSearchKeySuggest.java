/*
 * Response wrapper holding a SearchKeySuggest in data, read and written through its getter and
 * setter.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.SearchKeySuggest;

public class DataSearchKeySuggest extends BaseJsonData<DataSearchKeySuggest> {

	SearchKeySuggest data;

	public SearchKeySuggest getData() {
		return data;
	}

	public void setData(SearchKeySuggest data) {
		this.data = data;
	}

	@Override
	public DataSearchKeySuggest obtainUIModel() {
		return this;
	}

}

/*
 * Response wrapper holding a SearchUserList in data, read and written through its getter and
 * setter.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.SearchUserList;

public class DataSearchUser extends BaseJsonData<DataSearchUser> {

	private SearchUserList data;

	public SearchUserList getData() {
		return data;
	}

	public void setData(SearchUserList data) {
		this.data = data;
	}

	@Override
	public DataSearchUser obtainUIModel() {
		return this;
	}

}

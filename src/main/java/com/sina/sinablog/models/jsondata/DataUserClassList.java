/*
 * Response wrapper whose data is a list of ArticleClass entries; obtainUIModel returns the
 * wrapper.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.ArticleClass;

import java.util.ArrayList;

public class DataUserClassList extends BaseJsonData<DataUserClassList>{
	public ArrayList<ArticleClass> data;

	@Override
	public DataUserClassList obtainUIModel() {
		return this;
	}
}

/*
 * Models an article search response under the JSON key "result": a status code, the query, the hit
 * list and paging numbers. The outer getters read through data, so they need a parsed result
 * present.
 */
package com.sina.sinablog.models.jsondata;

import com.google.gson.annotations.SerializedName;
import com.sina.sinablog.models.jsonui.SearchArticle;

import java.util.List;

public class DataSearchArticle extends BaseJsonData<DataSearchArticle> {

	public class ArticleResultStatus {
		private String code;

		public String getCode() {
			return code;
		}
	}

	public class ArticleResult {
		private int count;
		/**
		 * The search query comes from the JSON key "q".
		 */
		@SerializedName("q")
		private String key;
		private List<SearchArticle> list;
		private int num;
		private int page;
		public ArticleResultStatus status;

		public int getCount() {
			return count;
		}

		public String getKey() {
			return key;
		}

		public List<SearchArticle> getList() {
			return list;
		}

		public int getNum() {
			return num;
		}

		public int getPage() {
			return page;
		}
	}

	@SerializedName("result")
	public ArticleResult data;

	@Override
	public String getCode() {
		// Reads the code from result.status, so both data and its status must be present before
		// this is called.
		return data.status.getCode();
	}

	public ArticleResult getData() {
		return data;
	}

	public String getKey() {
		return data.getKey();
	}

	public List<SearchArticle> getList() {
		return data.getList();
	}

	public int getNum() {
		return data.getNum();
	}

	public int getPage() {
		return data.getPage();
	}

	@Override
	public DataSearchArticle obtainUIModel() {
		return this;
	}

}

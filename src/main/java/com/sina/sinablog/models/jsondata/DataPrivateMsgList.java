/*
 * Response wrapper for a private message list; data carries the count, an is_black flag and the
 * message list, and isSucc checks for code "0".
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.PrivateMessage;

import java.util.List;

public class DataPrivateMsgList extends BaseJsonData<DataPrivateMsgList>{
	public class PrivateMsgData {
		private int count;
		private int is_black;
		private List<PrivateMessage> paper_list;
		public int getCount() {
			return count;
		}
		public int getIs_black() {
			return is_black;
		}
		public List<PrivateMessage> getPaper_list() {
			return paper_list;
		}
		public void setPaper_list(List<PrivateMessage> paper_list) {
			this.paper_list = paper_list;
		}
		
	}
	public PrivateMsgData data;
	
	@Override
	public boolean isSucc() {
		// Compares the code as text, so only a code that renders exactly as "0" succeeds.
		return "0".equals(String.valueOf(getCode()));
	}

	@Override
	public DataPrivateMsgList obtainUIModel() {
		return this;
	}

}

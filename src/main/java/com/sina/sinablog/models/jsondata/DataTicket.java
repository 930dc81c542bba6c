/*
 * Reads a ticket response by hand: it stores retcode and, when that is 0, takes the first element
 * of the "ticket" array. isSucc compares retcode with 0, which is also the field's default.
 */
package com.sina.sinablog.models.jsondata;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataTicket extends BaseJsonData<DataTicket> implements Parseable {
	private static final int RETCODE_SUC = 0;

	private int retcode;
	private String ticket;

	public int getRetcode() {
		return retcode;
	}

	public String getTicket() {
		return ticket;
	}

	public boolean isSucc() {
		// Both sides become strings, so this is equal to checking retcode == 0.
		return String.valueOf(RETCODE_SUC).equals(String.valueOf(retcode));
	}

	@Override
	public void parse(JSONObject obj) {
		if (null != obj) {
			int retcode = obj.optInt("retcode");
			setRetcode(retcode);
			if (retcode == RETCODE_SUC) {
				try {
					JSONArray ticketJSONArray = obj.getJSONArray("ticket");
					// Only the first array element is kept; an empty or missing array throws,
					// leaving ticket null while retcode stays 0, so isSucc is still true.
					setTicket(ticketJSONArray.getString(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// 返回空都当作获取ticket成功
	}

	public void setRetcode(int retcode) {
		this.retcode = retcode;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	@Override
	public DataTicket obtainUIModel() {
		return this;
	}

}

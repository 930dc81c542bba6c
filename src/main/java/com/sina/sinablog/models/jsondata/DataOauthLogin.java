/*
 * Response wrapper whose data is a LoginInfo extended with isjump, url and errline fields.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.LoginInfo;

public class DataOauthLogin extends BaseJsonData<DataOauthLogin>{
	
	public class OauthLogin extends LoginInfo{
		public int isjump;
		public String url;
		public int errline;
	}
	
	public OauthLogin data;

	@Override
	public DataOauthLogin obtainUIModel() {
		return this;
	}
	
}

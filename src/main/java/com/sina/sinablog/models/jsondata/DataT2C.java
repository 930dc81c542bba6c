/*
 * Models a response holding a retcode plus cookie values SUB and SUBP for one domain, along with
 * their expiry time.
 */
package com.sina.sinablog.models.jsondata;

import com.google.gson.annotations.SerializedName;

public class DataT2C extends BaseJsonData<DataT2C> {

	public static class SinaCookieKey {
		public String SUB;
		public String SUBP;
	}

	public static class TokenCookie {
		/**
		 * Accepts the domain key with or without its leading dot, so either response spelling
		 * fills this field.
		 */
		@SerializedName(value = ".sina.com.cn", alternate = {"sina.com.cn"})
		public SinaCookieKey domain_sina_com_cn;
		public long expiretime;
	}

	public TokenCookie data;
	public String retcode;

	@Override
	public DataT2C obtainUIModel() {
		return this;
	}

}

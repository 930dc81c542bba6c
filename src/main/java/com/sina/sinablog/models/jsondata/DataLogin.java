/*
 * Turns a login response into a success code plus either login details or a redirect description.
 * parse is filled by hand from a JSONObject: it stores the result code, message and duration, then
 * reads "data" in one of two shapes depending on whether the code is "0". getErr, getCode and
 * isSucc all read the same err field, so they agree for any parsed response.
 */
package com.sina.sinablog.models.jsondata;

import android.text.TextUtils;

import com.sina.sinablog.models.jsonui.LoginInfo;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.utils.UrlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * obtainUIModel hands back this same object, so callers read the parsed fields straight from it.
 */
public class DataLogin  extends BaseJsonData<DataLogin> implements Parseable{

	public static class OauthLogin {
		private int errline;
		private int isjump;
		private String url;
		public int getErrline() {
			return errline;
		}
		public int getIsjump() {
			return isjump;
		}
		public String getUrl() {
			return url;
		}
		public void setErrline(int errline) {
			this.errline = errline;
		}
		public void setIsjump(int isjump) {
			this.isjump = isjump;
		}
		public void setUrl(String url) {
			this.url = url;
		}
	}
	
	private OauthLogin oauthLogin;
	private LoginInfo loginInfo;
	private String err;

	/**
	 * Returns err rather than a separate code field; parse fills err from "err" or from "code",
	 * whichever is non-empty.
	 */
	public String getCode() {
		return err;
	}

	public String getErr() {
		return err;
	}

	public LoginInfo getLoginInfo() {
		return loginInfo;
	}

	public OauthLogin getOauthLogin() {
		return oauthLogin;
	}

	public boolean isSucc() {
		return "0".equals(err);
	}

	@Override
	public void parse(JSONObject object) {
		if (null != object) {
			// When "err" is absent or empty the "code" key is used instead, e.g. {"code":"0"}
			// still counts as success.
			String code = object.optString("err");
			if (TextUtils.isEmpty(code)) {
				code = object.optString("code");
			}
			String msg = object.optString("msg");
			long duration = object.optLong("duration");
			setErr(code);
			setMsg(msg);
			setDuration(duration);
			String sub = object.optString("sub");
			LoginInfo loginInfo = null;
			if ("0".equals(code)) {
				JSONObject dataJson = object.optJSONObject("data");
				if (null != dataJson) {
					loginInfo = new LoginInfo();
					String expire = dataJson.optString("expire");
					String uid = dataJson.optString("uid");
					JSONObject cookieJson = dataJson.optJSONObject("cookie");
					// A cookie key whose value is not a JSON array is dropped, so the map only
					// holds keys that had arrays, each with its strings in array order.
					HashMap<String, ArrayList<String>> cookies = new HashMap<String, ArrayList<String>>();
					if(null != cookieJson) {
						Iterator<String> iterator = cookieJson.keys();
						while (iterator.hasNext()) {
							ArrayList<String> cookie = new ArrayList<String>();
							String key = iterator.next();
							Logger.debug("DataLogin", "parse Cookies Key: " + key);
							JSONArray values = cookieJson.optJSONArray(key);
							if (values != null) {
								int valuesSize = values.length();
								for (int i = 0; i < valuesSize; i++) {
									cookie.add(values.optString(i));
								}
								cookies.put(key, cookie);
							}
						}
					}
					loginInfo.sub = sub;
					loginInfo.expire = expire;
					loginInfo.uid = uid;
					loginInfo.cookies = cookies;
				}
			} else {
				// oauthLogin is only assigned on a non-"0" code with a "data" object, so a later
				// successful parse on the same object leaves an earlier value in place.
				JSONObject dataJson = object.optJSONObject("data");
				if (null != dataJson) {
					OauthLogin oauth = new OauthLogin();
					oauth.setIsjump(dataJson.optInt("isjump"));
					oauth.setUrl(UrlHelper.normalizeUrl(dataJson.optString("url")));
					setOauthLogin(oauth);
				}
			}
			// Runs on every non-null parse, so loginInfo is null after any failure or after a
			// success without "data".
			setLoginInfo(loginInfo);
		}
	}

	public void setErr(String err) {
		this.err = err;
	}

	public void setLoginInfo(LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}

	public void setOauthLogin(OauthLogin oauthLogin) {
		this.oauthLogin = oauthLogin;
	}

	@Override
	public DataLogin obtainUIModel() {
		return this;
	}
	
}

/*
 * Base class for every upload reply. It captures the HTTP body, code, content length, start time,
 * method, URL, resolved IP and a query-style extra string, then parses a JSON body into status and
 * msg or into errorCode and errorMessage. Subclasses read their own fields from the protected item
 * after super returns. Failures while reading the response or resolving the IP are logged and
 * recorded in exception, which buildLog adds to extra.
 */
package com.yixia.upload.model;

import android.util.Log;

import com.yixia.upload.UploadLogHelper;
import com.yixia.upload.VUpload;
import com.yixia.upload.util.HttpRequest;
import com.yixia.upload.util.StringUtils;

import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadResult {
	public String requestIP;
	public String requestUrl;
	public String httpBody;
	public String requestMethod;
	public String extra;
	public long startTime;
	/**
	 * Starts empty. Each failure adds a "&name=message" pair.
	 */
	private String exception = "";
	public int httpCode;
	public int contentLength;
	public int errorCode = 0;
	public String msg;
	public int status;
	protected JSONObject item;
	public String errorMessage;

	/**
	 * The end time is taken when this is called, so requestTime runs up to the moment the log is
	 * built.
	 */
	public UploadLogHelper.RequestInfo buildLog() {
		UploadLogHelper.RequestInfo info = new UploadLogHelper.RequestInfo();
		info.requestIP = requestIP;
		info.requestURL = requestMethod + " " + requestUrl;
		info.httpCode = httpCode;
		info.httpBody = httpBody;
		
		info.requestStartTime = startTime;
		info.requestEndTime = System.currentTimeMillis();
		info.requestTime = info.requestEndTime - info.requestStartTime;
		if(StringUtils.isNotEmpty(exception)){
			info.extra = extra + exception;
		}else{
			info.extra = extra;
		}
		info.receiveSize = contentLength;
		return info;
	}

	public boolean ok() {
		return httpCode == 200 && errorCode == 0;
	}

	public boolean retry() {
		return errorCode == 26910;
	}

	/**
	 * Joins the entries as key=value pairs with "&" and drops the leading "&", so {a:1, b:2} gives
	 * "a=1&b=2" in HashMap iteration order. A null or empty map gives "".
	 */
	public <T> void setExtra(HashMap<String, T> extra) {
		if (extra != null && extra.size() > 0) {
			StringBuffer d = new StringBuffer();
			for (String k : extra.keySet()) {
				d.append("&");
				d.append(k);
				d.append("=");
				d.append(extra.get(k));
			}

			this.extra =  d.substring(1);
		} else {
			this.extra = "";
		}
	}

	public UploadResult(HttpRequest request, String requestURL, String ms,
			long requestStartTime, HashMap<String, Object> extra) {
		// If body() or code() throws, httpCode stays 0, so the JSON parse below is skipped and ok
		// is false.
		try {
			httpBody = request.body();
			Log.e("MM", "httpBody length=" + (httpBody == null ? 0 : httpBody.length()));
			contentLength = request.getConnection().getContentLength();
			httpCode = request.code();
			Log.d("UploadResult", "&&:httpCode ="+httpCode);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("UploadResult", "UploadResult", e);
			exception = "&httpError=" + e.getMessage();
		}
		startTime = requestStartTime;
		requestUrl = requestURL;
		requestMethod = ms;
		try {
			// An IP from VUpload.getIp takes precedence. Otherwise the URL's host is resolved by a
			// DNS lookup.
			if (VUpload.getIp() != null) {
				requestIP = VUpload.getIp();
			} else {
				requestIP = InetAddress.getByName(new URL(requestURL).getHost())
						.getHostAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("UploadResult", "UploadResult", e);
			exception = exception + "&requestIP=" + e.getMessage();
		}
		setExtra(extra);
		// Only an HTTP 200 reply with a non-empty body is parsed. Otherwise item stays null, which
		// subclasses check before reading.
		if (httpCode == 200 && StringUtils.isNotEmpty(httpBody)) {
			try {
				item = new JSONObject(httpBody);
				// A reply carrying error_code leaves status and msg at their defaults.
				if (!item.has("error_code")) {
					status = item.optInt("status");
					msg = item.optString("msg");
				} else {
					errorCode = item.optInt("error_code");
					errorMessage = item.optString("error");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("UploadResult", "UploadResult", e);
			}
		}
	}
	/**
	 * Leaves every field at its default. UploadIdResult's no-argument constructor relies on it.
	 */
	public UploadResult() {
	}
	/**
	 * Reads no response, so the caller must set httpCode and the body. extra stays null because
	 * setExtra is not called.
	 */
	public UploadResult(String requestURL, String ms,
			long requestStartTime) {
		requestUrl = requestURL;
		startTime = requestStartTime;
		requestMethod = ms;
		try {
			if (VUpload.getIp() != null) {
				requestIP = VUpload.getIp();
			} else {
				requestIP = InetAddress.getByName(new URL(requestURL).getHost())
						.getHostAddress();
			}
		} catch (Exception e) {
			Log.e("UploadResult", "UploadResult", e);
			exception = "&requestIP=" + e.getMessage();
		}
	}
}

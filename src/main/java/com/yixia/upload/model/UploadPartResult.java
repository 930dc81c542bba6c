/*
 * Holds the outcome of uploading one part. It is built without an HttpRequest, so the status and
 * body are supplied later through the public httpCode and updateHttpBody. If the JSON has a "ret"
 * key, that boolean decides ok, retry and isEtag. Otherwise success rests on HTTP 200 and a
 * non-empty etag. buildLog appends the etag, and optionally the part count, to the base log's
 * extra string.
 */
package com.yixia.upload.model;

import android.util.Log;

import com.yixia.upload.UploadLogHelper;
import com.yixia.upload.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPartResult extends UploadResult {
    public String etag;
    private boolean ret;
    private boolean isNewUpload;

    /**
     * The three-argument base constructor fills only the URL, method, start time and IP. httpCode,
     * etag and the body must be set afterwards.
     */
    public UploadPartResult(String requestURL, String ms, long requestStartTime) {
    	super(requestURL, ms, requestStartTime);
    }

    @Override
	public UploadLogHelper.RequestInfo buildLog() {
    	UploadLogHelper.RequestInfo info = super.buildLog();
    	// Nothing is appended when the base log has no extra string.
    	if(info != null && info.extra != null) {
    		info.extra = info.extra + "&etag=" + etag;
    	}
		return info;
	}
    
    public UploadLogHelper.RequestInfo buildLog(int partCount) {
    	UploadLogHelper.RequestInfo info = buildLog();
    	if(info != null && info.extra != null) {
    		info.extra = info.extra + "&partCount=" + partCount;
    	}
		return info;
	}
    
	/**
     * 响应中含ret时以ret为准,否则比较etag
     * */
    public boolean isEtag(String etags) {
		// With "ret":false this returns false even if the etags match. Without "ret", both strings
		// must be non-empty and equal.
		boolean s = httpCode == 200;
		if(s){
			if(isNewUpload){
				return ret;
			}else{
				if (StringUtils.isNotEmpty(etags)&& StringUtils.isNotEmpty(etag)) {
					return etags.equals(etag);
				}
			}
		}
		return false;    	
    }
    
    @Override
    public boolean ok() {
    	boolean s = httpCode == 200;
    	if(s){
    		if(isNewUpload){
    			return ret;
    		}else{
    			return !StringUtils.isEmpty(etag);
    		}
    	}
    	return false;
    }
    @Override
    public boolean retry() {
    	// In the "ret" form the ret value is returned as is. Otherwise 408 is retried, other 4xx
    	// codes are not, and every other code, including 5xx and 0, is.
    	if(isNewUpload){
    		return ret;
    	}else{
    		if (httpCode == 408) {
                return true;
            } else {
                return !(httpCode >= 400 && httpCode < 500);
            }
    	}
    }
    
    public void updateHttpBody(String newHttpBody){
    	httpBody = newHttpBody;
        try {
            if(StringUtils.isNotEmpty(httpBody)){
                item = new JSONObject(httpBody);
                if (item != null) {
                    // Unlike the base constructor, this parse runs whatever httpCode is. Without
                    // error_code it reads status and msg; with it, it reads errorCode and error.
                    if (!item.has("error_code")) {
                        status = item.optInt("status");
                        msg = item.optString("msg");
                    } else {
                        errorCode = item.optInt("error_code");
                        errorMessage = item.optString("error");
                    }
                    if(item.has("ret")){
                    	isNewUpload = true;
                        ret = item.optBoolean("ret");
                        // The "message" of an "error" object replaces any errorMessage read just
                        // above.
                        if(item.has("error")){
                        	JSONObject error = item.optJSONObject("error");
                        	if(error != null){
                        		errorMessage = error.optString("message");
                        	}
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("UploadResult", "UploadResult", e);
        }
    }

}

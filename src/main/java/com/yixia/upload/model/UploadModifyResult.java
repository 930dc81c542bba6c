/*
 * Reads the reply to a modify call: a channel string and, when the body holds a "mission" object,
 * its message and price. Nothing is read unless HTTP is 200 and the error code is 0.
 */
package com.yixia.upload.model;

import com.yixia.upload.util.HttpRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class UploadModifyResult extends UploadResult {
	public String channel;
	public String missionMsg;
	public double missionPrice;

	public UploadModifyResult(HttpRequest request, String requestURL, String ms,
			long requestStartTime, HashMap<String, Object> extra) {
		super(request, requestURL, ms, requestStartTime, extra);
		
	    if (item != null && httpCode == 200 && errorCode == 0) {
	    	channel = item.optString("channel");
	    	
	    	// has() is also true when "mission" is not an object. optJSONObject then returns null,
	    	// and missionMsg and missionPrice stay null and 0.0.
	    	if(item.has("mission") ){
	    		JSONObject sub = item.optJSONObject("mission");
	    		if(sub != null){
	    			missionMsg = sub.optString("msg");
	    			missionPrice = sub.optDouble("price");
	    		}
	    		
	    	}
	    }
	}
}

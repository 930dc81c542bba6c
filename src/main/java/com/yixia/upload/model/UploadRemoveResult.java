/*
 * Reads the scid from a remove reply. ok also accepts error code 26904 with HTTP 200, although
 * scid is read only when the error code is 0.
 */
package com.yixia.upload.model;

import com.yixia.upload.util.HttpRequest;

import java.util.HashMap;

public class UploadRemoveResult extends UploadResult {
    public String scid;

    public UploadRemoveResult(HttpRequest request, String requestURL, String ms, long requestStartTime, HashMap<String, Object> extra) {
    	super(request, requestURL, ms, requestStartTime, extra);
        if (item != null && httpCode == 200 && errorCode == 0) {
            scid = item.optString("scid");
        }
    }
    @Override
    public boolean ok() {
        return httpCode == 200 && (errorCode == 0 || errorCode == 26904);
    }
}

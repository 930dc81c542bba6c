/*
 * Reads the reply to a part-upload request: the restart flag, upload id, URL and host, taken only
 * on HTTP 200 with error code 0. The md5 passed by the caller is stored whatever the reply says.
 */
package com.yixia.upload.model;

import com.yixia.upload.util.HttpRequest;

import java.util.HashMap;

public class UploadPartRequestResult extends UploadResult {
    public int restart;
    public String uploadId;
    public String uploadUrl;
    public String host;
    public String md5;

    public UploadPartRequestResult(HttpRequest request, String requestURL, String ms, long requestStartTime, HashMap<String, Object> extra, String md5) {
    	super(request, requestURL, ms, requestStartTime, extra);
        if (item != null && httpCode == 200 && errorCode == 0) {
            restart = item.optInt("restart");
            uploadId = item.optString("uploadId");
            uploadUrl = item.optString("url");
            host = item.optString("host");
        }
        // Set outside the success check, so the caller's md5 is kept even when the request failed.
        this.md5 = md5;
    }
}

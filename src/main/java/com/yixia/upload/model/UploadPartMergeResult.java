/*
 * Reads the reply to merging uploaded parts, taking the image, media URL and scid only when the
 * base result shows HTTP 200 and error code 0. Otherwise those fields stay null.
 */
package com.yixia.upload.model;

import com.yixia.upload.util.HttpRequest;

import java.util.HashMap;

public class UploadPartMergeResult extends UploadResult {
    public String media_url;
    public String img;
    public String scid;

    public UploadPartMergeResult(HttpRequest request, String requestURL, String ms, long requestStartTime, HashMap<String, Object> extra) {
    	super(request, requestURL, ms, requestStartTime, extra);
        if (item != null && httpCode == 200 && errorCode == 0) {
            img = item.optString("img");
            media_url = item.optString("media_url");
            scid = item.optString("scid");
        }
    }

}

/*
 * Parses the server reply that opens an upload session: scid, server, storage type, media and
 * image tokens and keys, create and expire times, upload id and chunk size. Fields are filled only
 * when the base UploadResult has parsed a JSON body with HTTP 200 and error code 0. Otherwise they
 * keep their null or zero defaults. The four-argument constructor reads a smaller set and leaves
 * the upload id, storage type and chunk size unset.
 */
package com.yixia.upload.model;

import android.util.Log;

import com.yixia.upload.util.HttpRequest;

import java.util.HashMap;

public class UploadIdResult extends UploadResult {
	public String scid;
	public String server;
	public String base_storage;
	public String mediaToken;
	public String imageToken;
	public String mediaKey;
	public String imageKey;
	public long createTime;
	public long expireTime;
	public String uploadId;
	public int chunkSize;

	public UploadIdResult() {
	};

	/**
	 * Same fallback as PutObjectRequest.getPartSize: any value of 1024 or less, including a
	 * missing chunkSize read as 0, becomes 131072.
	 */
	public int getChunkSize() {
		if (chunkSize <= 1024) {
			return 128 * 1024;
		}
		return chunkSize;
	}
	

	public UploadIdResult(HttpRequest request, String requestURL, String ms,
			long requestStartTime, HashMap<String, Object> extra) {
		super(request, requestURL, ms, requestStartTime, extra);
		// item is the JSON the base constructor parsed. optString returns an empty string for a
		// missing key, so absent fields become empty rather than null.
		if (item != null && httpCode == 200 && errorCode == 0) {
			Log.e("[miaopai]UploadIdResult", "create:scid=" + item.optString("scid"));
			scid = item.optString("scid");
			server = item.optString("server");
			createTime = item.optLong("createTime");
			expireTime = item.optLong("expireTime");
			uploadId = item.optString("uploadId");
			base_storage = item.optString("base_storage");
			chunkSize = item.optInt("chunkSize");
			
			mediaToken = item.optString("media_token");
			imageToken = item.optString("image_token");
			imageKey = item.optString("image_key");
			mediaKey = item.optString("media_key");
		}
		Log.e("[miaopai]UploadIdResult", "base_storage = "+base_storage);
		// 不在日志中输出token内容
		Log.e("[miaopai]UploadIdResult", "mediaToken = "+(mediaToken != null ? "***" : null));
		Log.e("[miaopai]UploadIdResult", "imageToken = "+(imageToken != null ? "***" : null));
	}
	
	public UploadIdResult(HttpRequest request, String requestURL, String ms, long requestStartTime) {
		// A null extra map makes setExtra store an empty string.
		super(request, requestURL, ms, requestStartTime, null);
		Log.e("UploadIdResult", "oken401过期更新七牛上传token<图片和视频>");
		if (item != null && httpCode == 200 && errorCode == 0) {
			Log.e("[miaopai]UploadIdResult", "create:scid=" + item.optString("scid"));
			scid = item.optString("scid");
			server = item.optString("server");
			createTime = item.optLong("createTime");
			expireTime = item.optLong("expireTime");
			mediaToken = item.optString("media_token");
			imageToken = item.optString("image_token");
			imageKey = item.optString("image_key");
			mediaKey = item.optString("media_key");
		}
	}
}

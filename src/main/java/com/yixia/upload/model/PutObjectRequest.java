/*
 * Carries the settings for one upload: key, file path, video size and type, the upload id the
 * server issues, the server and storage type, the part number to resume from, and the listeners.
 * Values come from the constructor defaults and the setters, and the upload code reads them back.
 * UploadPartRequestFactory takes the key, file, upload id and part number from it to build parts.
 * Each storage check compares the stored base storage string with an enum constant name, ignoring
 * case.
 */
package com.yixia.upload.model;

import com.yixia.upload.client.YixiaS3Client;

import java.io.File;

public class PutObjectRequest {
	private String title;
	private String coverPath;
	private String key;
	private String importFile;
	private String file;
	private String uploadId;
	private long startTime;
	private int width;
	private int height;
	private int offset_time;
	private int video_type;
	private int duration;
	private String server;
	private String scid;
	
	private int partSize;
	/**
	 * -1 means there is no part to resume from. UploadPartRequestFactory treats any value of 0 or
	 * less as starting from part 1.
	 */
	private int partNumber = -1;

	private boolean isImportVideo = false;
	
	private YixiaS3Client.OnErrorListener mOnErrorListener;
	private YixiaS3Client.OnInfoListener mOnInfoListener;
	private String autoUri;
	private String base_storage;
	private int uploadFirst;
	public int getUploadFirst() {
		return uploadFirst;
	}

	public void setUploadFirst(int uploadFirst) {
		this.uploadFirst = uploadFirst;
	}

	public String getScid() {
		return scid;
	}

	public void setScid(String scid) {
		this.scid = scid;
	}

	/**
	 * The lowercase constant names are the exact strings the storage checks compare against.
	 */
	public static enum STORAGE_TYPE {s3, weibo, qiniu};

	/**
	 * The title starts empty, width and height default to 480 and the offset time to 0. Server,
	 * upload id, duration and part size keep their defaults until their setters run.
	 */
	public PutObjectRequest(String key, String file, long startTime,int videoType,boolean isImportVideo) {
		this.key = key;
		this.file = file;
		this.title = "";
		this.width = 480;
		this.height = 480;
		this.offset_time = 0;
		this.video_type = videoType;
		this.startTime = startTime;
		this.isImportVideo = isImportVideo;
	}

	public void setUploadId(String uploadId) {
		this.uploadId = uploadId;
	}

	public void setPartSize(int partSize) {
		this.partSize = partSize;
	}

	public String getUploadId() {
		return uploadId;
	}

	public String getKey() {
		return key;
	}

	public String getFile() {
		return file;
	}

	/**
	 * Returns only the last path segment. A null file makes the File constructor throw
	 * NullPointerException.
	 */
	public String getFileName() {
		File f = new File(file);
		return f.getName();
	}

	public long getStartTime() {
		return startTime;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getOffsetTime() {
		return offset_time;
	}

	public int getVideoType() {
		return video_type;
	}

	/**
	 * Values of 1024 or less, including the unset 0, fall back to 128 KiB. For example, 1000 gives
	 * 131072 and 2048 gives 2048.
	 */
	public int getPartSize() {
		if (partSize <= 1024) {
			return 128 * 1024;
		}
		return partSize;
	}

	public String getServer() {
		return server;
	}
	public void setServer(String server){
		this.server = server;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getDuration() {
		return duration;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public void setOnErrorListener(
			YixiaS3Client.OnErrorListener onErrorListener) {
		this.mOnErrorListener = onErrorListener;
	}

	public YixiaS3Client.OnErrorListener getOnErrorListener() {
		return this.mOnErrorListener;
	}
	
	public void setOnInfoListener(
			YixiaS3Client.OnInfoListener onInfoListener) {
		this.mOnInfoListener = onInfoListener;
	}

	public YixiaS3Client.OnInfoListener getOnInfoListener() {
		return this.mOnInfoListener;
	}

	public String getAutoUri() {
		return autoUri;
	}

	public void setAutoUri(String autoUri) {
		this.autoUri = autoUri;
	}

	public void setBaseStorage(String base_storage) {
		this.base_storage = base_storage;
	}

	/**
	 * A null base storage makes every storage check false, because equalsIgnoreCase returns false
	 * for null.
	 */
	public boolean isS3Storage() {
		return STORAGE_TYPE.s3.toString().equalsIgnoreCase(base_storage);
	}

	public boolean isWeiboStorage() {
		return STORAGE_TYPE.weibo.toString().equalsIgnoreCase(base_storage);
	}

	public boolean isQiniuStorage() {
		return STORAGE_TYPE.qiniu.toString().equalsIgnoreCase(base_storage);
	}
	
	public String getBaseStorage() {
		return base_storage;
	}

	public String getImportFile() {
		return importFile;
	}

	public void setImportFile(String importFile) {
		this.importFile = importFile;
	}

	public int getPartNumber() {
		return partNumber;
	}

	/**
	 * UploadPartRequestFactory writes the resume number back here when it is positive.
	 */
	public void setPartNumber(int partNumber) {
		this.partNumber = partNumber;
	}
	
	/**
	 * 是否导入视频
	 */
	public boolean isImportVideo() {
		return isImportVideo;
	}

	public void setImportVideo(boolean isImportVideo) {
		this.isImportVideo = isImportVideo;
	}

	

}

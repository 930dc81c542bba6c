/*
 * Models a picture upload response: data holds a count and a map from names to each picture's
 * upload status, and success means the code equals SUCC_CODE.
 */
package com.sina.sinablog.models.jsondata;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class DataPicUpload extends BaseJsonData<DataPicUpload> {

	public static class Upload {
		public int count;
		public String data;
		/**
		 * Filled from the JSON key "pics".
		 */
		@SerializedName("pics")
		public Map<String, UploadStatus> pictureResultMap;
	}

	public static class UploadStatus {
		enum IMAGE_TYPE {
			large, middle, small, square
		}

		private String name;
		private String pid;
		private int ret;

		/**
		 * Joins a fixed host, the enum constant's name and the pid, e.g. IMAGE_TYPE.small with pid
		 * "abc" gives a URL ending in "/small/abc".
		 */
		public static String getIcon(IMAGE_TYPE imgType, String pid) {
			return "http://s1.images.example/"+imgType+"/" + pid;
		}

		public static String getIcon(String pid) {
			return getIcon(IMAGE_TYPE.large, pid);
		}

		public String getName() {
			return name;
		}

		public String getPid() {
			return pid;
		}

		public int getRet() {
			return ret;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPid(String pid) {
			this.pid = pid;
		}

		public void setRet(int ret) {
			this.ret = ret;
		}
	}

	private final String SUCC_CODE = "A00006";
	private Upload data;

	public Upload getData() {
		return data;
	}

	@Override
	public boolean isSucc() {
		// Success is the literal code string, not "0" as in the other responses here.
		return SUCC_CODE.equals(getCode());
	}

	public void setData(Upload data) {
		this.data = data;
	}

	@Override
	public DataPicUpload obtainUIModel() {
		return this;
	}

}

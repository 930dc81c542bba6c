/*
 * A plain record of one upload entry, with public fields for the media, cover, theme, location,
 * sharing flags and status and progress counters. Two entries are equal only when both are exactly
 * POUpload and share a non-null _data value.
 */
package com.yixia.upload.model;

public class POUpload{
	public long _id;
	public String title;
	public String topic;
	public String themeTopic;
	public String themeId;
	public String themeInfo;
	public String themeTitle;
	public String locationText;
	public String location;
	public String key;
	public String _data;
	public String thumb;
	public String upload_thumb;
	public boolean sendWeibo;
	public boolean sendWeixin;
	public boolean showComplateDialog;
	public String upload_scid;
	public int upload_rate;	
	public int duration;
	public int status;
	public int uploadStauts;
	public int percent;
	public int targetStauts;
	public int type;

	
	@Override
	public boolean equals(Object v) {
		boolean ret = false;
		if(v != null){
			Class<?> classType = v.getClass();
			if(POUpload.class == classType){
				// A null _data never matches anything, not even the same object.
				ret = _data != null && _data.equals(((POUpload)v)._data);
			}
		}
		return ret;
	}
	
	@Override
	public String toString() {
		return String.format("[POUpload]thumb:%s duration:%d title:%s key:%s", thumb,duration,title,key);
	}
}

/*
 * Image block of a post: it holds the picture's path or URL, description, location string, time
 * and optional pixel size, and writes them as one <img abtype="abimg"> tag whose abdata attribute
 * carries them as JSON. The location getters hand mAddress to AddressUtils as it is. parser reads
 * nothing and reports false, so this model only writes HTML.
 */
package com.sina.sinablog.writemodule.models;

import android.content.Context;
import android.text.TextUtils;

import com.sina.sinablog.writemodule.utils.AddressUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class ImageModel extends AbsModel {

	/**
	 * 时间
	 */
	protected long mTime;
	/**
	 * 图片描述
	 */
	protected String mDescribe;
	/**
	 * 位置信息
	 */
	protected String mAddress = "||";
	/**
	 * 本地路径或者URL
	 */
	protected String mFilePath;
	/**
	 * 图片宽高，大于0时才写入序列化数据
	 */
	protected int mWidth = 0;
	protected int mHeight = 0;


	public ImageModel() {
		setModelType(ModelType.IMAGE);
	}

	public String getAddressText() {
		return AddressUtils.addressTextOf(mAddress);
	}

	public double getLongitude() {
		return AddressUtils.longitudeOf(mAddress);
	}

	public double getLatitude() {
		return AddressUtils.latitudeOf(mAddress);
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long mTime) {
		this.mTime = mTime;
	}

	public String getDescribe() {
		return mDescribe;
	}

	public void setDescribe(String mDescribe) {
		this.mDescribe = mDescribe;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String mAddress) {
		this.mAddress = mAddress;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public void setFilePath(String mFilePath) {
		this.mFilePath = mFilePath;
	}
	
	public int getWidth() {
		return mWidth;
	}
	
	public void setWidth(int width) {
		mWidth = width;
	}

	public int getHeight() {
		return mHeight;
	}
	
	public void setHeight(int height) {
		mHeight = height;
	}

	@Override
	public String serializer(Context context, int blogId) {
		// Without a path there is nothing to show, so null is returned instead of an empty tag;
		// callers must handle null.
		if (TextUtils.isEmpty(getFilePath())) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		// The temporary id exists only so getElementById can find the parsed element, and it is
		// dropped next, so the output has no id.
		Element template = Jsoup.parse("<img id =\"id_abimg\" abtype=\"abimg\" abdata=\"\" src=\"\">").getElementById("id_abimg");
		template.removeAttr("id");
		template.attr("src", mFilePath);

		JSONObject jo = new JSONObject();
		try {
			jo.put("src", TextUtils.isEmpty(mFilePath) ? "" : mFilePath);
			jo.put("location", TextUtils.isEmpty(mAddress) ? "" : mAddress);
			jo.put("descrt", TextUtils.isEmpty(mDescribe) ? "" : mDescribe);
			// 只有大于0时才追加
			if (mWidth > 0) {
				jo.put("iw", String.valueOf(mWidth));
			}
			// With mWidth 0 and mHeight 480, only "ih":"480" is written; sizes go in as strings,
			// not numbers.
			if (mHeight > 0) {
				jo.put("ih", String.valueOf(mHeight));
			}
			// If a put throws, this line is skipped and abdata stays empty, but the tag is still
			// returned with its src.
			template.attr("abdata", jo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// outerHtml escapes the JSON's double quotes inside the attribute value, so the JSON stays
		// one attribute.
		builder.append(template.outerHtml());
		return builder.toString();
	}

	@Override
	public boolean parser(String sourceHtmlText) {
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ImageModel that = (ImageModel) o;

		if (mTime != that.mTime) return false;
		if (mWidth != that.mWidth) return false;
		if (mHeight != that.mHeight) return false;
		if (mDescribe != null ? !mDescribe.equals(that.mDescribe) : that.mDescribe != null)
			return false;
		if (mAddress != null ? !mAddress.equals(that.mAddress) : that.mAddress != null)
			return false;
		return mFilePath != null ? mFilePath.equals(that.mFilePath) : that.mFilePath == null;

	}

	@Override
	public int hashCode() {
		// Folds the 64-bit time into 32 bits by XORing its high and low halves, then mixes in each
		// field that equals compares, using the usual multiplier of 31.
		int result = (int) (mTime ^ (mTime >>> 32));
		result = 31 * result + (mDescribe != null ? mDescribe.hashCode() : 0);
		result = 31 * result + (mAddress != null ? mAddress.hashCode() : 0);
		result = 31 * result + (mFilePath != null ? mFilePath.hashCode() : 0);
		result = 31 * result + mWidth;
		result = 31 * result + mHeight;
		return result;
	}
}

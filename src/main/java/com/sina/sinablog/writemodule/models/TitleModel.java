/*
 * Post header holding the title, cover image path, author name and cover size, written as one <img
 * abtype="abhead"> whose abdata JSON holds the cover, author and title. It takes TextModel as its
 * parent but keeps its own width and height, which equals compares and the JSON leaves out. Unlike
 * the other models, its serializer never returns null, and an empty title is replaced by the
 * current date.
 */
package com.sina.sinablog.writemodule.models;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * 标题的数据类型
 */
public class TitleModel extends TextModel {

	private String mTitle;

	/**
	 * 封面图片的路径，封面图地址
	 */
	private String mImagePath;
	/**
	 * 作者名称
	 */
	private String mAuthorName;


	private int mWidth = 0;
	private int mHeight = 0;


	/**
	 * Created on first use in serializer and reused on later calls.
	 */
	private SimpleDateFormat mFormat;

	/**
	 * TextModel's constructor runs first and sets TEXT, and this line then overwrites it with
	 * TITLE.
	 */
	public TitleModel() {
		setModelType(ModelType.TITLE);
	}


	public boolean hasImage() {
		return !TextUtils.isEmpty(mImagePath);
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			// Trimming runs before newlines are removed, so "  Hello\nWorld  " becomes
			// "HelloWorld"; a null or empty title is stored unchanged.
			title = title.trim().replace("\n", "");
		}
		mTitle = title;
	}

	/**
	 * 封面图地址
	 */
	public String getImagePath() {
		return mImagePath;
	}

	/**
	 * 封面图地址
	 */
	public void setImagePath(String imagePath) {
		mImagePath = imagePath;
	}

	/**
	 * 作者名称
	 */
	public String getAuthorName() {
		return mAuthorName;
	}

	/**
	 * 作者名称
	 */
	public void setAuthorName(String authorName) {
		mAuthorName = authorName;
	}

	/**
	 * 封面宽度
	 */
	public int getWidth() {
		return mWidth;
	}

	/**
	 * 封面宽度
	 */
	public void setWidth(int width) {
		mWidth = width;
	}


	/**
	 * 封面高度
	 */
	public int getHeight() {
		return mHeight;
	}


	/**
	 * 封面高度
	 */
	public void setHeight(int height) {
		mHeight = height;
	}

	@Override
	public String serializer(Context context, int blogId) {
		Element templateImgHead = Jsoup.parse("<img id=\"id_abhead\" abtype=\"abhead\" abdata=\"\" src=\"\">").getElementById("id_abhead");
		templateImgHead.removeAttr("id");
		// Without a cover path, src keeps the template's empty value and postersrc is written as
		// an empty string.
		if (!TextUtils.isEmpty(mImagePath)) {
			templateImgHead.attr("src", mImagePath);
		}
		JSONObject jo = new JSONObject();
		try {
			String title = mTitle;
			// The date is used only for this output and mTitle stays empty, so each call formats
			// the current date again in the default locale.
			if (TextUtils.isEmpty(title)) {
				if (mFormat == null) {
					mFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
				}
				title = mFormat.format(new Date(System.currentTimeMillis()));
			}
			jo.put("postersrc", TextUtils.isEmpty(mImagePath) ? "" : mImagePath);
			jo.put("auther_name", TextUtils.isEmpty(mAuthorName) ? "" : mAuthorName);
			jo.put("poster_title", title);
			templateImgHead.attr("abdata", jo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return templateImgHead.outerHtml();
	}

	@Override
	public boolean parser(String sourceHtmlText) {
		return super.parser(sourceHtmlText);
	}

	@Override
	public boolean equals(Object o) {
		// Inherited text and HTML are not compared, so two headers that differ only there count as
		// equal.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TitleModel that = (TitleModel) o;

		if (mWidth != that.mWidth) return false;
		if (mHeight != that.mHeight) return false;
		if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null) return false;
		if (mImagePath != null ? !mImagePath.equals(that.mImagePath) : that.mImagePath != null)
			return false;
		return mAuthorName != null ? mAuthorName.equals(that.mAuthorName) : that.mAuthorName == null;
	}

	@Override
	public int hashCode() {
		int result = mTitle != null ? mTitle.hashCode() : 0;
		result = 31 * result + (mImagePath != null ? mImagePath.hashCode() : 0);
		result = 31 * result + (mAuthorName != null ? mAuthorName.hashCode() : 0);
		result = 31 * result + mWidth;
		result = 31 * result + mHeight;
		return result;
	}
}

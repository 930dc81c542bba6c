/*
 * Plain-text block that keeps the plain text and the HTML apart; only the HTML is written out,
 * wrapped in a <div abtype="abtext">. parser reports false without reading its input.
 */
package com.sina.sinablog.writemodule.models;

import android.content.Context;
import android.text.TextUtils;

public class TextModel extends AbsModel {

	/**
	 * 纯文本
	 */
	protected String mText;
	/**
	 * html文本
	 */
	protected String mHtml;


	public TextModel() {
		setModelType(ModelType.TEXT);
	}


	public String getText() {
		return mText;
	}


	public void setText(String text) {
		this.mText = text;
	}


	public String getHtml() {
		return mHtml;
	}

	public void setHtml(String html) {
		mHtml = html;
	}


	@Override
	public String serializer(Context context, int blogId) {
		// Null or empty HTML gives null rather than an empty div.
		if (TextUtils.isEmpty(getHtml())) {
			return null;
		}
		// The HTML is inserted unescaped, so it must already be valid markup; for example
		// "<b>hi</b>" becomes <div abtype="abtext"><b>hi</b></div>.
		return String.format("<div abtype=\"abtext\">%s</div>", getHtml());
	}

	@Override
	public boolean parser(String sourceHtmlText) {
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TextModel textModel = (TextModel) o;

		if (mText != null ? !mText.equals(textModel.mText) : textModel.mText != null) return false;
		return mHtml != null ? mHtml.equals(textModel.mHtml) : textModel.mHtml == null;
	}

	@Override
	public int hashCode() {
		int result = mText != null ? mText.hashCode() : 0;
		result = 31 * result + (mHtml != null ? mHtml.hashCode() : 0);
		return result;
	}
}

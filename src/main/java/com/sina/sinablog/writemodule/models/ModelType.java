/*
 * The kind tag that each model's constructor stores through setModelType.
 */
package com.sina.sinablog.writemodule.models;

public enum ModelType {

	TITLE,
	TEXT,
	IMAGE,
	VIDEO;
}

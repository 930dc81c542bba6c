/*
 * Shared base for the content-block models: it stores the ModelType tag their constructors assign
 * and makes them Serializable.
 */
package com.sina.sinablog.writemodule.models;

import java.io.Serializable;

public abstract class AbsModel implements HtmlSerializable, Serializable {
	
	private ModelType mModelType;
	
	public ModelType getModelType() {
		return mModelType;
	}

	public void setModelType(ModelType modelType) {
		this.mModelType = modelType;
	}
}

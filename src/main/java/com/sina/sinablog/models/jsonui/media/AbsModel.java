/*
 * Base for media content models: it holds a main and a sub type tag plus upload progress, and
 * leaves the Parser methods for reading and writing to subclasses; VideoModel sets its main type
 * in its constructor.
 */
package com.sina.sinablog.models.jsonui.media;

import java.io.Serializable;

public abstract class AbsModel implements Serializable, Parser {
    private ModelType mModelType;
    private ModelType mSubModelType;

    private float mediaUploadProgress; // 图片和音视频在上传过程中的进度


    public float getMediaUploadProgress() {
        return mediaUploadProgress;
    }

    public ModelType getModelType() {
        return mModelType;
    }

    public ModelType getSubModelType() {
        return mSubModelType;
    }

    public void setMediaUploadProgress(float mediaUploadProgress) {
        this.mediaUploadProgress = mediaUploadProgress;
    }

    public void setModelType(ModelType type) {
        mModelType = type;
    }

    /**
     * Returns this so a sub type can be chained onto construction.
     */
    public AbsModel setSubModelType(ModelType type) {
        mSubModelType = type;
        return this;
    }
}

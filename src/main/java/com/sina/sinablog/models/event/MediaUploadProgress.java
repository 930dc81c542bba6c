/*
 * Reports a float upload progress for a media file at a local path. It uses the same image and
 * video type codes as MediaReUploadEvent.
 */
package com.sina.sinablog.models.event;

/**
 * 媒体上传进度事件
 */
public class MediaUploadProgress {
    public static final int MEDIA_TYPE_IMAGE = 0x00;
    public static final int MEDIA_TYPE_VIDEO = 0x01;
    public int mediaType;

    /**
     * The sender sets the scale; nothing here clamps or checks the value.
     */
    public float progress;

    public String mediaPath;

    public String videoUrl;

    public String thumbnailUrl;

    public MediaUploadProgress(int mediaType, String mediaPath, float progress) {
        this.mediaType = mediaType;
        this.mediaPath = mediaPath;
        this.progress = progress;
    }

    /**
     * Adds the remote video and thumbnail URLs, which the three-argument form leaves null.
     */
    public MediaUploadProgress(int mediaType, String mediaPath, float progress, String videoUrl, String thumbnailUrl) {
        this.mediaType = mediaType;
        this.mediaPath = mediaPath;
        this.progress = progress;
        this.videoUrl = videoUrl;
        this.thumbnailUrl = thumbnailUrl;
    }
}

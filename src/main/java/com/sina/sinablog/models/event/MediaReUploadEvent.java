/*
 * Names a media type, 0 for image or 1 for video per the constants, and optionally the local file
 * path to upload again.
 */
package com.sina.sinablog.models.event;

public class MediaReUploadEvent {

    public static final int MEDIA_TYPE_IMAGE = 0x00;
    public static final int MEDIA_TYPE_VIDEO = 0x01;

    /**
     * Leaves mediaFilePath null; use the two-argument form to supply a path.
     */
    public MediaReUploadEvent(int mediaType) {
        this.mediaType = mediaType;
    }

    public MediaReUploadEvent(int mediaType, String mediaFilePath) {
        this.mediaType = mediaType;
        this.mediaFilePath = mediaFilePath;
    }

    public int mediaType;

    /**
     * 需要重新上传的媒体文件本地路径
     */
    public String mediaFilePath;
}

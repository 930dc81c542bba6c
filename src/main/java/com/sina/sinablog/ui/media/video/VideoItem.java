package com.sina.sinablog.ui.media.video;

import java.io.Serializable;

/**
 * A video file: its media store row (VideoProvider), or a video of an article being published
 * with its upload state (media id, thumbnail, file url; ArticleUploadService, MediaTable). A row
 * with isHeader set is only a day header of the picker list, carrying formatDate.
 */
public class VideoItem implements Serializable {
    public int id;
    public String title;
    public String album;
    public String artist;
    public String displayName;
    public String mimeType;
    public String path;
    public long size;
    public long duration;
    public int width;
    public int height;
    public String thumbnail;
    public String mediaId;
    public String fileUrl;

    private boolean isHeader;
    private String formatDate;
    private long data_added;
    private long data_modified;
    private String description;
    private float latitude;
    private float longitude;
    private long datetaken;
    private String bucket_display_name;
    private int video_width;
    private int video_height;
    private String resolution;

    public VideoItem() {
    }

    public VideoItem(int id, String title, String album, String artist, String displayName, String mimeType,
                     String path, long size, long duration) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.path = path;
        this.size = size;
        this.duration = duration;
    }

    public void setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public void setFormatDate(String formatDate) {
        this.formatDate = formatDate;
    }

    public void setData_added(long data_added) {
        this.data_added = data_added;
    }

    public void setData_modified(long data_modified) {
        this.data_modified = data_modified;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setDatetaken(long datetaken) {
        this.datetaken = datetaken;
    }

    public void setBucket_display_name(String bucket_display_name) {
        this.bucket_display_name = bucket_display_name;
    }

    public void setVideo_width(int video_width) {
        this.video_width = video_width;
        this.width = video_width;
    }

    public void setVideo_height(int video_height) {
        this.video_height = video_height;
        this.height = video_height;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}

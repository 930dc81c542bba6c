/*
 * Description of one local image, audio or video file, made through the nested Builder and then
 * passed around as a Serializable. Builder fills the fields one call at a time, and build hands
 * out its single instance. After that only name, filePath, width, height and choosed can change
 * through setters.
 */
package com.sina.sinablog.models.jsonui.media;

import java.io.Serializable;

/**
 * 本机的一个图片、音频或视频 (type 1 图片, 2 音频, 3 视频), 由 MediaQuery 从媒体库读出. dateTime is the
 * media store's DATE_ADDED.
 */
public class MediaInfo implements Serializable {

    /**
     * Every field is a primitive or a String, so default Java serialization carries the whole
     * object.
     */
    private long id;
    private long mediaId;
    private String name;
    private String title;
    private String description;
    private long dateTime;
    private String filePath;
    private long duration;
    private String mimeType;
    private int type;
    private long size;
    private int width;
    private int height;
    /**
     * Chosen flag; the Builder never sets it, so every built item starts false.
     */
    private boolean choosed;

    public long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDateTime() {
        return dateTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getDuration() {
        return duration;
    }

    public int getType() {
        return type;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }

    public static class Builder {
        /**
         * One instance per Builder, created with it; each method writes a field and returns the
         * Builder, so calls chain in any order.
         */
        private final MediaInfo info = new MediaInfo();

        public Builder id(long id) {
            info.id = id;
            return this;
        }

        public Builder mediaId(long mediaId) {
            info.mediaId = mediaId;
            return this;
        }

        public Builder name(String name) {
            info.name = name;
            return this;
        }

        public Builder title(String title) {
            info.title = title;
            return this;
        }

        public Builder description(String description) {
            info.description = description;
            return this;
        }

        public Builder dateTime(long dateTime) {
            info.dateTime = dateTime;
            return this;
        }

        public Builder filePath(String filePath) {
            info.filePath = filePath;
            return this;
        }

        public Builder duration(long duration) {
            info.duration = duration;
            return this;
        }

        public Builder mimeType(String mimeType) {
            info.mimeType = mimeType;
            return this;
        }

        public Builder type(int type) {
            info.type = type;
            return this;
        }

        public Builder size(long size) {
            info.size = size;
            return this;
        }

        public Builder width(int width) {
            info.width = width;
            return this;
        }

        public Builder height(int height) {
            info.height = height;
            return this;
        }

        /**
         * Returns that same instance, not a copy, so calling build twice yields one shared object,
         * and setters used after build still change it. Fields never set keep Java defaults: 0,
         * null or false.
         */
        public MediaInfo build() {
            return info;
        }
    }
}

package com.sina.sinablog.ui.media.photo;

/**
 * An image of the media store as the photo pickers list it (ImageQuery), or, with isHeader set, the
 * day header above that day's images (formatDate; selectedAll tells whether the whole day is
 * picked). needAnimation marks a cell whose selection mark is to play its scale animation.
 */
public class ImageItem {
    private String _data;
    private long _size;
    private String _display_name;
    private String mime_type;
    private String title;
    private long data_added;
    private long data_modified;
    private String description;
    private float latitude;
    private float longitude;
    private long datetaken;
    private int orientation;
    private String bucket_display_name;
    private int width;
    private int height;
    private boolean isHeader;
    private String formatDate;
    private boolean selectedAll;
    public boolean needAnimation;

    public String get_data() {
        return _data;
    }

    public void set_data(String _data) {
        this._data = _data;
    }

    public void set_size(long _size) {
        this._size = _size;
    }

    public void set_display_name(String _display_name) {
        this._display_name = _display_name;
    }

    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setBucket_display_name(String bucket_display_name) {
        this.bucket_display_name = bucket_display_name;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public String getFormatDate() {
        return formatDate;
    }

    public void setFormatDate(String formatDate) {
        this.formatDate = formatDate;
    }

    public boolean isSelectedAll() {
        return selectedAll;
    }

    public void setSelectedAll(boolean selectedAll) {
        this.selectedAll = selectedAll;
    }
}

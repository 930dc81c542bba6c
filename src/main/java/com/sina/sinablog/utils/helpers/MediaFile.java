/*
 * A mutable bean whose fields are reached only through plain getters and setters. There is no
 * validation or copying, and no defaults beyond Java's 0, false and null. Objects start empty and
 * callers fill them one field at a time, so any field may still be unset when read. The only logic
 * is getImageHtmlForUrls, which builds an img tag from the urls passed to it rather than from the
 * fields.
 */
package com.sina.sinablog.utils.helpers;

/**
 * One image or video of an article, as stored in the media table and uploaded with it.
 */
public class MediaFile {

    /**
     * Like every int field here, it stays 0 until set, so 0 cannot be told apart from a missing
     * value.
     */
    private int id;
    /**
     * Links the media to its article only by this number; nothing here checks that the article
     * exists.
     */
    private int articleLocalID;
    private String filePath;
    private String fileName;
    private String title;
    private String description;
    private String caption;
    private int horizontalAlignment;
    private int width;
    private int height;
    private String mimeType;
    /**
     * Like the other booleans, false until set; no setter touches any other flag.
     */
    private boolean featured;
    private boolean video;
    private boolean featuredInPost;
    private String thumbnailURL;
    private String fileURL;
    private String mediaId;
    private String blogId;
    /**
     * Held as a plain long with no unit fixed here; the class neither converts nor checks it.
     */
    private long dateCreatedGMT;
    /**
     * Free text; the class defines no set of allowed states and accepts any value, including null.
     */
    private String uploadState;
    private String videoPressShortCode;
    /**
     * Kept as text, not a number; nothing in the class parses it.
     */
    private String fileLength;

    /**
     * The tag that replaces the local image in the article body once it is uploaded.
     */
    public String getImageHtmlForUrls(String fullSizeUrl, String thumbnailUrl, boolean unused) {
        // Only null is tested, so any thumbnail value, even an empty one, wins: ("f.jpg", "t.jpg")
        // gives src t.jpg, and ("f.jpg", null) gives f.jpg.
        String src = thumbnailUrl != null ? thumbnailUrl : fullSizeUrl;
        // The result is a single self-closing tag with src only; width, height, alignment and
        // caption are not written into it.
        return "<img src=\"" + src + "\" />";
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getArticleLocalID() { return articleLocalID; }
    public void setArticleLocalID(int articleLocalID) { this.articleLocalID = articleLocalID; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }
    public int getHorizontalAlignment() { return horizontalAlignment; }
    public void setHorizontalAlignment(int horizontalAlignment) { this.horizontalAlignment = horizontalAlignment; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public String getMimeType() { return mimeType; }
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }
    public boolean isFeatured() { return featured; }
    public void setFeatured(boolean featured) { this.featured = featured; }
    public boolean isVideo() { return video; }
    public void setVideo(boolean video) { this.video = video; }
    public boolean isFeaturedInPost() { return featuredInPost; }
    public void setFeaturedInPost(boolean featuredInPost) { this.featuredInPost = featuredInPost; }
    public String getThumbnailURL() { return thumbnailURL; }
    public void setThumbnailURL(String thumbnailURL) { this.thumbnailURL = thumbnailURL; }
    public String getFileURL() { return fileURL; }
    public void setFileURL(String fileURL) { this.fileURL = fileURL; }
    public String getMediaId() { return mediaId; }
    public void setMediaId(String mediaId) { this.mediaId = mediaId; }
    public String getBlogId() { return blogId; }
    public void setBlogId(String blogId) { this.blogId = blogId; }
    public long getDateCreatedGMT() { return dateCreatedGMT; }
    public void setDateCreatedGMT(long dateCreatedGMT) { this.dateCreatedGMT = dateCreatedGMT; }
    public String getUploadState() { return uploadState; }
    public void setUploadState(String uploadState) { this.uploadState = uploadState; }
    public String getVideoPressShortCode() { return videoPressShortCode; }
    public void setVideoPressShortCode(String videoPressShortCode) { this.videoPressShortCode = videoPressShortCode; }
    public String getFileLength() { return fileLength; }
    public void setFileLength(String fileLength) { this.fileLength = fileLength; }
}

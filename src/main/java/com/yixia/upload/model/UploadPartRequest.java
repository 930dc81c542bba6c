/*
 * Describes one slice of a file to upload: file path, byte offset and length, part number, upload
 * id and key, plus an md5 and a last-part flag. UploadPartRequestFactory builds each one with the
 * chained with... methods, each of which sets one field and returns the same object. It then marks
 * the final slice through setLastPart.
 */
package com.yixia.upload.model;

public class UploadPartRequest {

    private String key;
    private String uploadId;
    private String file;
    private int partNumber;
    private long fileOffset;
    /**
     * Length in bytes. For the final part it can be smaller than the factory's part size.
     */
    private long partSize;
    /**
     * No with... method sets this, only setMd5, so it stays null until a caller sets it.
     */
    private String md5;
    private boolean isLastPart;


    public String getFile() {
        return file;
    }

    public long getFileOffset() {
        return fileOffset;
    }

    public String getKey() {
        return key;
    }

    public String getMd5() {
        return md5;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public long getPartSize() {
        return partSize;
    }

    public String getUploadId() {
        return uploadId;
    }

    public boolean isLastPart() {
        return isLastPart;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setFileOffset(long fileOffset) {
        this.fileOffset = fileOffset;
    }

    public void setLastPart(boolean isLastPart) {
        this.isLastPart = isLastPart;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }



    public UploadPartRequest withFile(String file) {
        this.setFile(file);
        return this;
    }

    public UploadPartRequest withFileOffset(long fileOffset) {
        this.setFileOffset(fileOffset);
        return this;
    }



    public UploadPartRequest withKey(String key) {
        this.key = key;
        return this;
    }



    public UploadPartRequest withPartNumber(int partNumber) {
        this.partNumber = partNumber;
        return this;
    }

    public UploadPartRequest withPartSize(long partSize) {
        this.partSize = partSize;
        return this;
    }

    public UploadPartRequest withUploadId(String uploadId) {
        this.uploadId = uploadId;
        return this;
    }
}

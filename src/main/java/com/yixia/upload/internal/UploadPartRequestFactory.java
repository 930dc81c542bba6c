/*
 * Splits a file into consecutive upload parts of one fixed size and hands them out one at a time,
 * tracking the next part number, the byte offset and the bytes still left. The constructor can
 * resume from a part number stored on the request, where part n starts at (n-1) times the part
 * size. Callers loop on hasMoreRequests and getNextUploadPartRequest, and both are synchronized on
 * the factory. reset rewinds to part 1 at offset 0 with the full file size.
 */
package com.yixia.upload.internal;

import android.util.Log;

import com.yixia.upload.model.PutObjectRequest;
import com.yixia.upload.model.UploadPartRequest;
import com.yixia.upload.util.FileUtils;

public class UploadPartRequestFactory {

    private final String uploadId;
    private final String key;
    private final String file;
    private int partNumber = 1;
    private long remainingBytes;
    private final long optimalPartSize;

    private long offset = 0;

    public UploadPartRequestFactory(PutObjectRequest putObjectRequest, long optimalPartSize) {
        uploadId = putObjectRequest.getUploadId();
        this.optimalPartSize = optimalPartSize;
        this.key = putObjectRequest.getKey();
        this.file = putObjectRequest.getFile();

        this.remainingBytes = FileUtils.getFileSize(putObjectRequest.getFile());
        partNumber = putObjectRequest.getPartNumber();
        Log.e("UploadPartRequestFactory", "[UploadPartRequestFactory]fileSize:"+remainingBytes+" partNumber:"+partNumber);
        if (partNumber > 0) {
        	// Resume example: part 3 with a part size of 100 gives an offset of 200, remaining
        	// bytes drop by 200, and the first part handed out is part 3.
        	offset = partNumber * optimalPartSize - optimalPartSize; 
        	remainingBytes = remainingBytes - offset;
        	putObjectRequest.setPartNumber(partNumber);
        } else {
        	// Zero or negative values, including the request's default of -1, start from the first
        	// part.
        	partNumber = 1;
        }
    }

    public synchronized UploadPartRequest getNextUploadPartRequest() {

        // The final part can be shorter. For 250 bytes in parts of 100 the sizes are 100, 100 and
        // 50, and the third is flagged last because 50 - 50 <= 0.
        long partSize = Math.min(optimalPartSize, remainingBytes);
        boolean isLastPart = ( remainingBytes - partSize <= 0);

        UploadPartRequest req = new UploadPartRequest().withKey(this.key)
                .withUploadId(this.uploadId).withFile(this.file)
                .withFileOffset(this.offset).withPartNumber(this.partNumber)
                .withPartSize(partSize);

        remainingBytes -= partSize;
        offset += partSize;
        partNumber++;
        req.setLastPart(isLastPart);

        return req;
    }

    public long getOffset() {
        return this.offset;
    }

    public int getPartCount() {
        // Integer division counts only the full parts left, so 250 remaining bytes with a size of
        // 100 gives 2.
        return (int) (remainingBytes / optimalPartSize);
    }

    public long getPartSize() {
        return optimalPartSize;
    }

    public synchronized boolean hasMoreRequests() {
        return (remainingBytes > 0);
    }

    public void reset() {
        this.partNumber = 1;
        this.remainingBytes = FileUtils.getFileSize(file);
        this.offset = 0;

    }

    public void setPartNumber(int number) {
        this.partNumber = number;
    }
}

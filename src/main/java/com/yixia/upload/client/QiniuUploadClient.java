/*
 * Uploads a file and its cover in parts while a main-thread timer reports upload speed and percent
 * progress once a second. beginUpload sums the cover and file sizes, seeds the byte counters from
 * how many parts the request says are done, and starts the one-second tick; endUpload stops it.
 * getUploadPartInfo builds the GET request that asks for a part's upload address and carries the
 * MD5 of the whole file or of one part. putUploadPart and putUploadFile POST the bytes, and their
 * send callbacks add to mUploadedSize, the counter UploadHanlder reads on each tick.
 * refreshUploadId goes to refreshQiniuUploadToken, and mergeUploadParts goes to the superclass.
 */
package com.yixia.upload.client;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.yixia.upload.VUpload;
import com.yixia.upload.model.PutObjectRequest;
import com.yixia.upload.model.UploadIdResult;
import com.yixia.upload.model.UploadPartMergeResult;
import com.yixia.upload.model.UploadPartRequest;
import com.yixia.upload.model.UploadPartRequestResult;
import com.yixia.upload.model.UploadPartResult;
import com.yixia.upload.service.UploaderService;
import com.yixia.upload.util.FileUtils;
import com.yixia.upload.util.HttpRequest;
import com.yixia.upload.util.NetworkUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;

public class QiniuUploadClient extends YixiaS3Client {
	private String filePath;
	private volatile boolean mStopUpladed;

	private int mUploadedSize = 0; // 已经上传的字节数
	private int mPreUploadedSize = 0; // 上次计时时已经上传的字节数
	private int mUploadFileLength = 0; // 需要上传的文件总长度
	/**
	 * Speed reported on the last tick, kept so the handler can tell when the rate has changed.
	 */
	private int mUploadSpeed;

	@Override
	public void beginUpload(PutObjectRequest request) {
		// 请求为空时直接返回
		if (null == request) {
			return;
		}

		// Counters are seeded only on the first beginUpload of this instance, since the handler is
		// created in the same block; later calls keep the running totals and only restart the
		// tick.
		if (null == mHandler) {
			int coverFileLength = (int) FileUtils.getFileSize(request
					.getCoverPath());
			mUploadFileLength = coverFileLength
					+ (int) FileUtils.getFileSize(request.getFile());
			// Part number 0 means nothing is done yet; 1 means the cover is counted but no file
			// part is.
			int partNumber = request.getPartNumber();
			mUploadedSize = 0;
			mPreUploadedSize = 0;
			if (partNumber > 0) {
				// 说明有封面图片已经在上传了
				mUploadedSize += coverFileLength;
				mPreUploadedSize += coverFileLength;

				// For example, a 100000-byte cover, part number 3 and part size 1048576 seed both
				// counters at 100000 + 2 * 1048576 = 2197152.
				if (partNumber > 1) {
					// 至少有一个片段已经上传成功了
					mUploadedSize += (partNumber - 1) * request.getPartSize();
					mPreUploadedSize += (partNumber - 1) * request.getPartSize();
				}
			}
			// Ticks run on the main looper, so handleMessage and onInfo run on the UI thread while
			// the uploads add to the counters from their own callbacks.
			mHandler = new UploadHanlder(this, Looper.getMainLooper());
		}
		// The flag is cleared before the tick is queued so the handler keeps rescheduling;
		// removing message 0 first leaves one pending tick even after repeated beginUpload calls.
		mStopUpladed = false;
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	public void endUpload() {
		// mHandler exists only after a beginUpload with a non-null request, so this call needs one
		// first. The flag stops a running tick from queueing another, and removeMessages drops the
		// tick already queued.
		mStopUpladed = true;
		mHandler.removeMessages(0);
	}

	@Override
	public UploadPartRequestResult getUploadPartInfo(UploadPartRequest request,
			String scid, int partNumber) throws HttpRequest.HttpRequestException,
			JSONException {
		long reqTime = System.currentTimeMillis();
		String url = String.format("%s/video/block_url.json?source=%s&access_token=%s&scid=%s&number=%d&token=%s", Constants.S3_HOSTNAME, VUpload.getSinaConsumerKey(),VUpload.getSinaAccessToken(), scid, partNumber,VUpload.getUserToken());
		HttpRequest httpRequest = null;
		HashMap<String, Object> getQuery = new HashMap<String, Object>(10);
		getQuery.put("token", VUpload.getUserToken());
		getQuery.put("scid", scid);
		getQuery.put("number", partNumber);

		String filePath = request.getFile();
		String contentType = FileUtils.getFileType(filePath);
		File file = new File(filePath);
		getQuery.put("part_size", request.getPartSize());
        String md5="";
		// The request's own part number decides this, not the partNumber argument: 0 hashes the
		// whole file, anything else hashes partSize bytes starting at the file offset, with both
		// values cast to int.
		if (0 == request.getPartNumber()) {
			// 片段序号为0时计算整个文件的MD5
			md5 = FileUtils.calculateMD5(file);
			getQuery.put("part_md5", md5);
		} else {
			md5 = FileUtils.calculateMD5(file,
					(int) request.getFileOffset(),
					(int) request.getPartSize());
			getQuery.put("part_md5", md5);
		}
		getQuery.put("mime_type", contentType);
		
		getQuery.put("network", NetworkUtils.getNetworkTypeNameEx(VUpload.getContext()));
		
		httpRequest = HttpRequest
				.get(url, getQuery, false)
				.connectTimeout(10 * 1000).contentType(contentType);
        // The MD5 is returned together with the request so the same digest can be used when the
        // part is sent.
        return new UploadPartRequestResult(httpRequest, url, "GET", reqTime,
                getQuery, md5);
    }

    @Override
    public UploadPartMergeResult mergeUploadParts(String uploadId,
            int httpCode, long partSize, float exeTime, PutObjectRequest request)
            throws JSONException {
        return super.mergeUploadParts(uploadId, httpCode, partSize, exeTime,
                request);
    }

    @Override
    public UploadPartResult putUploadFile(String uploadId, String host,
            String uploadPath, String md5) throws Exception {
        // The host is used as the whole URL here, while putUploadPart appends the uploadUrl to it.
        String url = host;
        long reqTime = System.currentTimeMillis();
        UploadPartResult result = new UploadPartResult(url, "POST", reqTime);

        HashMap<String, String> headers = new HashMap<String, String>();
        String contentType = FileUtils.getFileType(uploadPath);
        headers.put(Headers.CONTENT_MD5, md5);
        headers.put(Headers.CONTENT_TYPE, contentType);
        headers.put(Headers.CONTENT_LENGTH,
                FileUtils.getFileSize(uploadPath) + "");

        HashMap<String, Object> postQuery = new HashMap<String, Object>();
        postQuery.put("source", VUpload.getSinaConsumerKey());
        postQuery.put("access_token", VUpload.getSinaAccessToken());
        postQuery.put("token", VUpload.getUserToken());
        postQuery.put("uploadId", uploadId);
        HttpRequest httpRequest = HttpRequest.post(url, postQuery, false)
                .connectTimeout(10 * 1000)
                .headers(headers);
        // Each buffer sent adds its byte count to mUploadedSize; the next tick turns that growth
        // into speed and progress.
        httpRequest.send(new File(uploadPath), 0, -1,
                new HttpRequest.OnReceiveProgress() {
                    @Override
                    public void sendBuffSize(int size) {
                        mUploadedSize += size;
                    }
                });
        result.httpCode = httpRequest.code();
        result.updateHttpBody(httpRequest.body());
        result.etag = httpRequest.header(Headers.ETAG);
        return result;
    }

    @Override
    public UploadPartResult putUploadPart(UploadPartRequestResult reqResult,
            UploadPartRequest request, String contentType, String md5)
            throws Exception {
        long reqTime = System.currentTimeMillis();
        String uploadId = reqResult.uploadId;
        String host = reqResult.host;
        String uploadUrl = reqResult.uploadUrl;
        // The target is built from the host and path held in the part-info result.
        String url = host + uploadUrl;
        int partNumber = request.getPartNumber();
        String filePath = request.getFile();
        long offset = request.getFileOffset();
        // The part size is narrowed to int and used both as the Content-Length header and as the
        // number of bytes sent from the offset.
        int partSize = (int) request.getPartSize();
        UploadPartResult result = new UploadPartResult(url, "POST", reqTime);

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put(Headers.CONTENT_MD5, md5);
        headers.put(Headers.CONTENT_TYPE, contentType);
        headers.put(Headers.CONTENT_LENGTH, partSize + "");

        HashMap<String, Object> postQuery = new HashMap<String, Object>();
        postQuery.put("source", VUpload.getSinaConsumerKey());
        postQuery.put("access_token", VUpload.getSinaAccessToken());
        postQuery.put("token", VUpload.getUserToken());
        postQuery.put("uploadId", uploadId);
        postQuery.put("partNumber", partNumber);
        postQuery.put("partSize", partSize);
        Log.e("[SinaS3Client]", "putUploadFile....1 offset:" + offset
                + " partNumber:" + partNumber + " size:" + partSize + filePath);
        HttpRequest httpRequest = HttpRequest.post(url, postQuery, false)
                .connectTimeout(10 * 1000).headers(headers);
        // Part bytes are counted into the same total as the cover, so progress covers both files.
        httpRequest.send(new File(filePath), (int) offset, partSize,
                new HttpRequest.OnReceiveProgress() {
                    @Override
                    public void sendBuffSize(int size) {
                        mUploadedSize += size;
                    }
                });
        result.httpCode = httpRequest.code();
        result.updateHttpBody(httpRequest.body());
        result.etag = httpRequest.header(Headers.ETAG);
        return result;
    }

	@Override
	public UploadIdResult refreshUploadId(String scid) throws Exception {
		// This client gets a fresh id from the token refresh instead of the superclass
		// refreshUploadId.
		return refreshQiniuUploadToken(scid);
	}

	/**
	 * Stays null until the first beginUpload; its presence also marks that the counters have been
	 * seeded.
	 */
	private UploadHanlder mHandler;

	/**
	 * Static and holding only a weak reference, so ticks still queued on the main looper do not
	 * keep the client alive; each tick reads the counters, reports, and requeues itself.
	 */
	private static class UploadHanlder extends Handler {
		private WeakReference<QiniuUploadClient> mSinaS3Client;

		public UploadHanlder(QiniuUploadClient direct, Looper looper) {
			super(looper);
			mSinaS3Client = new WeakReference<QiniuUploadClient>(direct);
		}

		@Override
		public void handleMessage(Message msg) {
			QiniuUploadClient sinaS3Client = mSinaS3Client.get();
			if (null == sinaS3Client) {
				return;
			}
			// This counts bytes sent since the last tick, one second ago. With 2297152 bytes done
			// at the last tick and 2797152 now, it is 500000, and onInfo gets 500.
			int speed = sinaS3Client.mUploadedSize
					- sinaS3Client.mPreUploadedSize;
			sinaS3Client.mPreUploadedSize = sinaS3Client.mUploadedSize;
			// Clamped so a counter that goes backwards never reports a negative speed.
			if (speed < 0) {
				speed = 0;
			}
			// Both reports fire while bytes go out and once when they stop, so an idle upload
			// sends nothing more.
			if (speed > 0 || speed != sinaS3Client.mUploadSpeed) {
				sinaS3Client.mUploadSpeed = speed;
				sinaS3Client.onInfo(UploaderService.INF_UPLOAD,
						sinaS3Client.mUploadSpeed / 1000L);

				// Example: 2797152 of 5000000 bytes gives 55.94, truncated to 55. With a total of
				// 0 the float division yields NaN or Infinity, which casts to 0 or
				// Integer.MAX_VALUE and is then clamped to 0 or 100.
				int progress = (int) (sinaS3Client.mUploadedSize * 1.0f
						/ sinaS3Client.mUploadFileLength * 100);
				if (progress < 0) {
					progress = 0;
				} else if (progress > 100) {
					progress = 100;
				}
				sinaS3Client.onInfo(UploaderService.INF_PROGRESS, progress);
				Log.e("[SinaS3Client]", "UploadHanlder.... speed:" + speed
						+ " progress:" + progress);
			}
			// The tick stops requeueing once endUpload sets the flag or the looper thread is
			// interrupted.
			if (!sinaS3Client.mStopUpladed
					&& !Thread.currentThread().isInterrupted()) {
				sendEmptyMessageDelayed(0, 1000);
			}
			super.handleMessage(msg);
		}

	}
}

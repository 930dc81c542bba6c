/*
 * Sends a file and its cover to the server in parts and reports upload speed and percent progress
 * on a one-second main-thread timer. beginUpload works out the total byte count, seeds the
 * counters from the parts already finished on its first call, and queues the first tick; endUpload
 * clears the queue and stops further ticks. getUploadPartInfo prepares a GET for a part's upload
 * address with an MD5 of either the whole file or one part. putUploadPart posts one byte range and
 * putUploadFile posts a whole file; both feed mUploadedSize through a send callback, and
 * UploadHanlder reads that counter each second. mergeUploadParts and refreshUploadId hand off to
 * the superclass.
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

public class SinaS3Client extends YixiaS3Client {
	private String filePath;
	private volatile boolean mStopUpladed;

	private int mUploadedSize = 0; // 已经上传的字节数
	private int mPreUploadedSize = 0; // 上次计时时已经上传的字节数
	private int mUploadFileLength = 0; // 需要上传的文件总长度
	/**
	 * Last reported bytes per tick, compared on the next tick to decide whether to report again.
	 */
	private int mUploadSpeed;

	@Override
	public void beginUpload(PutObjectRequest request) {
		// 请求为空时直接返回
		if (null == request) {
			return;
		}
		// The log records the part number and part size the counters are about to be seeded from.
		Log.e("[miaopai][SinaS3Client]beginUpload", "tryGetUploadId success! partNumber:"+request.getPartNumber()+" partSize:"+request.getPartSize());

		// Only the first call creates the handler, so only it resets and seeds the counters; a
		// resumed call after endUpload keeps the totals.
		if (null == mHandler) {
			int coverFileLength = (int) FileUtils.getFileSize(request
					.getCoverPath());
			mUploadFileLength = coverFileLength
					+ (int) FileUtils.getFileSize(request.getFile());
			// A part number above 0 counts the cover as sent, and above 1 also counts each earlier
			// part at full part size.
			int partNumber = request.getPartNumber();
			mUploadedSize = 0;
			mPreUploadedSize = 0;
			if (partNumber > 0) {
				// 说明有封面图片已经在上传了
				mUploadedSize += coverFileLength;
				mPreUploadedSize += coverFileLength;

				// Example: cover 50000 bytes, part number 4, part size 524288, so both counters
				// start at 50000 + 3 * 524288 = 1622864.
				if (partNumber > 1) {
					// 至少有一个片段已经上传成功了
					mUploadedSize += (partNumber - 1) * request.getPartSize();
					mPreUploadedSize += (partNumber - 1) * request.getPartSize();
				}
			}
			// The main looper makes every tick and onInfo call land on the UI thread.
			mHandler = new UploadHanlder(this, Looper.getMainLooper());
		}
		// Clearing the stop flag lets ticks requeue; dropping pending message 0 before queueing
		// keeps a single tick in flight.
		mStopUpladed = false;
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	public void endUpload() {
		// Needs a prior beginUpload with a non-null request, as only that creates mHandler.
		// Setting the flag first stops a tick in progress from queueing the next one.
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
		// The choice follows the request's part number rather than the partNumber parameter: 0
		// hashes the full file, other values hash partSize bytes from the file offset, cast to
		// int.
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
        // The computed digest travels with the request so the later send can reuse it as
        // Content-MD5.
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
        // The host string is the full target here; putUploadPart adds the uploadUrl path to it.
        String url = host;
        long reqTime = System.currentTimeMillis();
        UploadPartResult result = new UploadPartResult(url, "POST", reqTime);

        HashMap<String, String> headers = new HashMap<String, String>();
        String contentType = FileUtils.getFileType(uploadPath);
        headers.put(Headers.CONTENT_MD5, md5);
        headers.put(Headers.CONTENT_TYPE, contentType);
        // Content-Length is the full file size, matching a send that starts at offset 0.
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
        // Every buffer written adds to mUploadedSize, which the next tick turns into speed and
        // progress.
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
        // The target joins the host and path taken from the part-info result.
        String url = host + uploadUrl;
        int partNumber = request.getPartNumber();
        String filePath = request.getFile();
        long offset = request.getFileOffset();
        // Narrowed to int, this size sets Content-Length and the count of bytes read from the
        // offset.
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
        // Part bytes share one counter with the cover, so progress spans both files.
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
		// Unlike QiniuUploadClient, this client uses the superclass upload-id refresh.
		return super.refreshUploadId(scid);
	}

	/**
	 * Null until the first beginUpload, which also makes it the marker that counters are seeded.
	 */
	private UploadHanlder mHandler;

	/**
	 * A static class with a weak reference, so queued ticks do not keep the client reachable; each
	 * tick computes speed, reports it with progress, and requeues.
	 */
	private static class UploadHanlder extends Handler {
		private WeakReference<SinaS3Client> mSinaS3Client;

		public UploadHanlder(SinaS3Client direct, Looper looper) {
			super(looper);
			mSinaS3Client = new WeakReference<SinaS3Client>(direct);
		}

		@Override
		public void handleMessage(Message msg) {
			SinaS3Client sinaS3Client = mSinaS3Client.get();
			if (null == sinaS3Client) {
				return;
			}
			// This counts bytes sent since the last tick, one second ago. With 1872864 done at the
			// last tick and 2372864 now, it is 500000, reported as 500.
			int speed = sinaS3Client.mUploadedSize
					- sinaS3Client.mPreUploadedSize;
			sinaS3Client.mPreUploadedSize = sinaS3Client.mUploadedSize;
			// Clamped so a shrinking counter never reports a negative speed.
			if (speed < 0) {
				speed = 0;
			}
			// Reports are sent while bytes go out and once when they stop, so a stalled upload
			// reports nothing more.
			if (speed > 0 || speed != sinaS3Client.mUploadSpeed) {
				sinaS3Client.mUploadSpeed = speed;
				sinaS3Client.onInfo(UploaderService.INF_UPLOAD,
						sinaS3Client.mUploadSpeed / 1000L);

				// Example: 2372864 of 4000000 bytes gives 59.32, truncated to 59. A total of 0
				// gives NaN or Infinity, which casts to 0 or Integer.MAX_VALUE and is clamped to 0
				// or 100.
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
			// Requeueing ends after endUpload sets the flag or when the looper thread is
			// interrupted.
			if (!sinaS3Client.mStopUpladed
					&& !Thread.currentThread().isInterrupted()) {
				sendEmptyMessageDelayed(0, 1000);
			}
			super.handleMessage(msg);
		}

	}
}

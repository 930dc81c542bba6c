/*
 * Runs one video upload on its own thread, sending a cover image and a video file to storage and
 * keeping a content-provider row current so a later run can resume. run calls uploadPartsInSeries,
 * which reads the row, gets or refreshes credentials, then takes either the Qiniu SDK path (cover,
 * then video) or a multipart path (parts, then merge). The try* methods retry by recursion with
 * doubling sleeps, and the instance ones stop once 60 seconds pass without an ok reply. Qiniu
 * completion handlers and this thread's wait loops share volatile flags. Listeners on the
 * PutObjectRequest receive progress, completion and errors.
 */
package com.yixia.upload.internal;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.qiniu.android.utils.UrlSafeBase64;
import com.yixia.upload.UploadLogHelper;
import com.yixia.upload.VUpload;
import com.yixia.upload.client.QiniuUploadClient;
import com.yixia.upload.client.SinaS3Client;
import com.yixia.upload.client.YixiaS3Client;
import com.yixia.upload.model.PutObjectRequest;
import com.yixia.upload.model.UploadIdResult;
import com.yixia.upload.model.UploadModifyResult;
import com.yixia.upload.model.UploadPartMergeResult;
import com.yixia.upload.model.UploadPartRequest;
import com.yixia.upload.model.UploadPartRequestResult;
import com.yixia.upload.model.UploadPartResult;
import com.yixia.upload.model.UploadRemoveResult;
import com.yixia.upload.model.UploadResult;
import com.yixia.upload.provider.UploaderProvider;
import com.yixia.upload.service.UploaderService;
import com.yixia.upload.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Thread, so callers start it directly. Interrupting it makes the retry methods and the
 * part loop give up at their next interrupt check.
 */
public class UploadRunnable extends Thread {

    /**
     * Video completion status that triggers a token refresh and a fresh upload, up to LIMIT times.
     */
    private static final int UPLOAD_ERROR_401 = 401;
    private static final int UPLOAD_OK_200 = 200;
    /**
     * Video completion status that sends the upload to the server callback instead of failing
     * outright, as the error codes 26910 and 26904 in the response body also do.
     */
    private static final int UPLOAD_ERROR_579 = 579;
    /**
     * Upper bound shared by three counters: imgcount for image 401 refreshes, count for video 401
     * refreshes and callbacksize for server callback rounds. Each counter is incremented before
     * the check, so the fourth attempt is refused.
     */
    private static final int LIMIT = 3;
    /**
     * Carries the file paths, the listeners, and the server state (scid, upload id, part size,
     * part number, storage kind) that the try* methods write back as replies come in.
     */
    private final PutObjectRequest putObjectRequest;
    /**
     * Derived once from the video file in the constructor and sent with the upload-id request and
     * with each multipart part.
     */
    private final String contentType;
    private UploadLogHelper mLogHelper;
    /**
     * Storage client chosen from the request's storage kind. It stays null until a credential step
     * or uploadPartsInSeries picks one, and run calls endUpload on it only if it was set.
     */
    private YixiaS3Client s3;
    /**
     * Cover URL and media URL, taken from the merge reply or from a successful Qiniu video reply.
     * They are written to the row as upload_thumb and passed out with INF_COMPLETE.
     */
    private String videoImageUrl;
    private String mediaUrl;
    private String multipartUploadId;
    /**
     * When null, the credential and part steps return failure, and uploadPartsInSeries returns
     * false even after a finished upload, because its result is mResolver != null.
     */
    private ContentResolver mResolver;
    private boolean mDeletePrepareUpload;

    /**
     * Used only for network checks before each retry; when it is null, no retry happens.
     */
    private Context mContext;

    // image:上传到七牛的图片是否成功,默认是false,上传到七牛是异步的,等待上传结果
    private volatile boolean uploadImageSuccess = false;

    // video:上传到七牛的视频是否成功,默认是false,上传到七牛是异步的,等待上传结果
    private volatile boolean uploadVideoSuccess = false;

    // 图片上传返回401,需要刷新token
    private volatile boolean isimagetoken = false;
    // 视频上传返回401,需要刷新token
    private volatile boolean ismediatoken401 = false;

    // 其它错误码
    private volatile boolean isothererrcode = false;

    // 是否结束上传图片
    private volatile boolean uploadImageComplete = false;

    // 是否结束上传视频
    private volatile boolean isComplete = false;

    /**
     * Selection argument for every update: the scid given to the constructor, bound into pWhere,
     * so all writes target that one row.
     */
    private String[] pArgs;
    /**
     * Used with pArgs for updates, and with the video file path for the single query in
     * uploadPartsInSeries.
     */
    public static final String pWhere = "_data=?";
    /**
     * Video 401 refresh counter. It is reset to 0 only when LIMIT is passed or the callback rounds
     * are used up.
     */
    private int count;
    /**
     * Image 401 refresh counter. It is reset to 0 when an image upload succeeds.
     */
    private int imgcount;

    /**
     * In-memory copies of the row's image_upload_status and video_upload_status, read in
     * uploadPartsInSeries, where 200 means that file is already stored. Later uploads update only
     * the row, never these fields.
     */
    private int image_upload_status = 0;
    private int video_upload_status = 0;

    /**
     * Number of server callback rounds used after a 579 or a retryable error code. It is reset to
     * 0 when the callback reports 200 or an HTTP status other than 200.
     */
    private int callbacksize = 0;

    /**
     * Credentials for the Qiniu path. They are first built from the saved row, then replaced by
     * whatever the id or token requests return, including by the wait loops on each token refresh.
     */
    UploadIdResult uploadId;

    /**
     * Sixty seconds, measured from mStartTime, which each ok reply pushes forward.
     */
    public static final long REQUEST_TIME_OUT = 60 * 1000;
    /**
     * Set just before the first network request in uploadPartsInSeries. checkRequestTimeoutFaild
     * compares against it and moves it to now after each ok result.
     */
    private long mStartTime;

    /**
     * Only stores state; no I/O happens until the thread runs. The log helper is created here but
     * started in run.
     */
    public UploadRunnable(PutObjectRequest request, Context context,
                          ContentResolver mResolver, String scid, boolean deletePrepareUpload) {
        putObjectRequest = request;
        mContext = context;
        contentType = FileUtils.getFileType(request.getFile());
        mLogHelper = new UploadLogHelper("log_upload.log");
        this.mResolver = mResolver;
        // Every later resolver update selects the row through this array, so the scid passed here
        // fixes which row the whole run writes.
        pArgs = new String[]{scid};

        mDeletePrepareUpload = deletePrepareUpload;
    }

    /**
     * Returns true and reports ERR_TIME_OUT when more than 60 seconds have passed since
     * mStartTime, whatever the result holds. Otherwise an ok result moves mStartTime to now.
     * Example: with mStartTime at 0, an ok reply at 45000 ms restarts the clock at 45000, while
     * any reply at 61000 ms times out. Callers pass null from catch blocks so that only the
     * elapsed time is checked.
     */
    private boolean checkRequestTimeoutFaild(String method,
                                             UploadResult result) {
        long now = System.currentTimeMillis();
        if ((now - mStartTime) > REQUEST_TIME_OUT) {
            Log.e("[sampleapp]UploadRunnable", "run... checkRequestTimeout faild!! method:"
                    + method);
            if (mLogHelper != null)
                mLogHelper.log("run... checkRequestTimeout faild!! method:"
                        + method);
            if (mLogHelper != null)
                mLogHelper.log("[UploadRunnable]timeout..." + now + " method:"
                        + method);
            // This is the only failure report made here. The caller then returns null, which its
            // own caller treats as failure, so run later adds ERR_IO_EXCEP.
            onError(UploaderService.ERR_TIME_OUT, 0);
            return true;
        }
        // Only ok results count as progress. Retry or error replies leave the clock running, so a
        // long run of retries eventually times out.
        if (result != null && result.ok()) {
            // 每次请求成功后重置超时时间
            mStartTime = now;
        }
        return false;
    }

    /**
     * Asks the server to confirm a Qiniu upload when the upload reply did not. Status 200 marks
     * the video done and resets callbacksize. An error_code of 26910 or 26904 asks for another
     * round through isothererrcode. Any other code logs and ends the upload as failed. A
     * body that is not JSON, an HTTP status other than 200, or any exception ends the upload as
     * failed. A missing status or error_code field reads as 0.
     */
    private void doQniu_callback(String scid) {

        String url = "https://api.upload.example/open/video/qiniu_callback.json";
        // The body is a UTF-8 URL-encoded form carrying the scid, app version, first-upload flag,
        // channel, OS and user token.
        HttpPost request = new HttpPost(url);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("scid", scid));
        list.add(new BasicNameValuePair("vesion", VUpload.getAppVersionName()));
        list.add(new BasicNameValuePair("firstUpload", String
                .valueOf(putObjectRequest.getUploadFirst())));
        list.add(new BasicNameValuePair("channel", VUpload.getUmengChannel()));
        list.add(new BasicNameValuePair("os", YixiaS3Client.getOs()));
        list.add(new BasicNameValuePair("token", VUpload.getUserToken()));
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list,
                    HTTP.UTF_8);
            request.setEntity(entity);
            // A new DefaultHttpClient is created for each call.
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(response.getEntity());
                SimpleDateFormat sDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd-HH:mm:ss");
                String date = sDateFormat.format(new Date());
                JSONObject jo;
                try {
                    jo = new JSONObject(result);

                    int code;
                    if (!jo.isNull("status")) {
                        code = jo.getInt("status");
                    } else {
                        code = 0;
                    }

                    int err_code;
                    if (!jo.isNull("error_code")) {
                        err_code = jo.getInt("error_code");
                    } else {
                        err_code = 0;
                    }
                    if (mLogHelper != null)
                        mLogHelper
                                .log("[UploadRunnable] qiniu_callback.json onSuccess.code="
                                        + code + ",err_code=" + err_code);
                    // Reports only through the shared flags, which the wait loop in
                    // uploadByQiniuForVideo reads: isComplete ends that loop, uploadVideoSuccess
                    // becomes its result, and isothererrcode asks for another round.
                    if (code == 200) {
                        callbacksize = 0;
                        uploadVideoSuccess = true;
                        isComplete = true;
                    } else if (err_code == 26910 || err_code == 26904) {
                        // isComplete stays false so the wait loop keeps running and schedules the
                        // next callback round.
                        uploadVideoSuccess = false;
                        isComplete = false;
                        isothererrcode = true;
                    } else {
                        if (mLogHelper != null)
                            mLogHelper
                                    .log("[UploadRunnable] 579调用 onSuccess...code="
                                            + code);
                        uploadVideoSuccess = false;
                        isComplete = true;
                    }
                } catch (JSONException e1) {
                    uploadVideoSuccess = false;
                    isComplete = true;
                    e1.printStackTrace();
                }
            } else {
                if (mLogHelper != null)
                    mLogHelper.log("[UploadRunnable] 579调用 onFailure...");
                uploadVideoSuccess = false;
                callbacksize = 0;
                isComplete = true;
            }

        } catch (Exception e) {
            uploadVideoSuccess = false;
            isComplete = true;
            e.printStackTrace();
        }
    }

    /**
     * Sends the same form as doQniu_callback but returns the outcome instead of setting flags. It
     * is used when the row shows both files stored but the upload is not yet marked done. It
     * returns true only for status 200; every other case, including another status without one of
     * the two listed error codes, falls through to false. No retry is made here.
     */
    private boolean doQniu_callbackNotupload(String scid) {

        String url = "https://api.upload.example/open/video/qiniu_callback.json";
        HttpPost request = new HttpPost(url);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("scid", scid));
        list.add(new BasicNameValuePair("vesion", VUpload.getAppVersionName()));
        list.add(new BasicNameValuePair("firstUpload", String
                .valueOf(putObjectRequest.getUploadFirst())));
        list.add(new BasicNameValuePair("channel", VUpload.getUmengChannel()));
        list.add(new BasicNameValuePair("os", YixiaS3Client.getOs()));
        list.add(new BasicNameValuePair("token", VUpload.getUserToken()));
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list,
                    HTTP.UTF_8);
            request.setEntity(entity);
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(response.getEntity());
                SimpleDateFormat sDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd-HH:mm:ss");
                String date = sDateFormat.format(new Date());
                JSONObject jo;
                try {
                    jo = new JSONObject(result);

                    int code;
                    if (!jo.isNull("status")) {
                        code = jo.getInt("status");
                    } else {
                        code = 0;
                    }

                    int err_code;
                    if (!jo.isNull("error_code")) {
                        err_code = jo.getInt("error_code");
                    } else {
                        err_code = 0;
                    }
                    if (mLogHelper != null)
                        mLogHelper
                                .log("[UploadRunnable] qiniu_callback.json onSuccess.code="
                                        + code + ",err_code=" + err_code);
                    if (code == 200) {
                        if (mLogHelper != null)
                            mLogHelper.log("qiniu_callback成功");
                        return true;
                    } else if (err_code == 26910 || err_code == 26904) {
                        if (mLogHelper != null)
                            mLogHelper
                                    .log("qiniu_callback失败 else if(err_code==26910 || err_code==26904");
                        return false;
                    }
                } catch (JSONException e1) {
                    if (mLogHelper != null)
                        mLogHelper.log("qiniu_callback异常");
                    e1.printStackTrace();
                }
            } else {
                if (mLogHelper != null)
                    mLogHelper.log("qiniu_callback失败.status="
                            + response.getStatusLine().getStatusCode());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both reporters do nothing when the request or its listener is null.
     */
    private void onError(int errorCode, long time) {
        if (putObjectRequest != null
                && putObjectRequest.getOnErrorListener() != null) {
            putObjectRequest.getOnErrorListener().onError(errorCode, time);
        }
    }

    /**
     * obj and obj2 carry the request for INF_STARTING and INF_COMPLETE_PART, and the cover and
     * media URLs for INF_COMPLETE.
     */
    private void onInfo(int infoCode, long time, Object obj, Object obj2) {
        if (putObjectRequest != null
                && putObjectRequest.getOnInfoListener() != null) {
            putObjectRequest.getOnInfoListener().onInfo(infoCode, time, obj,
                    obj2);
        }
    }

    /**
     * Asks the server for a new upload session through the static YixiaS3Client.createUploadId,
     * then copies the reply into putObjectRequest and the row. On a retry reply or an exception it
     * calls itself with double the delay: started with 3000 it sleeps 6000 ms, then 12000, 24000
     * and so on, until the timeout check, an interrupt or a lost network stops it. An error reply
     * that is not retryable returns null at once.
     */
    private UploadIdResult tryGetUploadId(long timeDelay) {
        try {
            UploadIdResult result = YixiaS3Client.createUploadId(
                    putObjectRequest, contentType);
            if (checkRequestTimeoutFaild("tryGetUploadId", result))
                return null;
            if (result != null) {

                if (mLogHelper != null)
                    mLogHelper.log(result.buildLog());
                Log.e("[UploadRunnable]", "tryGetUploadId... == ok ? "
                        + result.ok());
                if (result.ok()) {
                    // These setters feed later steps: the storage kind chooses the client just
                    // below, and the part size drives UploadPartRequestFactory in
                    // tryUploadPartAll.
                    putObjectRequest.setBaseStorage(result.base_storage);
                    putObjectRequest.setServer(result.server);
                    putObjectRequest.setScid(result.scid);
                    putObjectRequest.setUploadId(result.uploadId);
                    putObjectRequest.setPartSize(result.getChunkSize());
                    // The client is created only once; a later call keeps the existing one.
                    if (s3 == null) {
                        if (putObjectRequest.isWeiboStorage()) {
                            s3 = new SinaS3Client();
                        } else if (putObjectRequest.isQiniuStorage()) {
                            s3 = new QiniuUploadClient();
                        } else {
                            s3 = new YixiaS3Client();
                        }
                    }
                    onInfo(UploaderService.INF_STARTING, 0,
                            putObjectRequest, null);
                    // Persisting the session lets a later run resume, because uploadPartsInSeries
                    // reads these columns back.
                    ContentValues values = new ContentValues();
                    values.put("upload_part_size",
                            result.getChunkSize());
                    values.put("upload_id",
                            result.uploadId);
                    values.put("upload_scid",
                            result.scid);
                    values.put("upload_server",
                            result.server);
                    values.put(
                            "upload_base_storage",
                            result.base_storage);
                    values.put("status", UploaderProvider.STATUS_ING);

                    // The four Qiniu credentials are stored only when an image key came back, so
                    // an empty key leaves any older saved values in place.
                    if (result.imageKey != null && !result.imageKey.equals("")) {
                        values.put("imagekey",
                                result.imageKey);
                        values.put("mediakey",
                                result.mediaKey);
                        values.put("imagetoken",
                                result.imageToken);
                        values.put("mediatoken",
                                result.mediaToken);
                    }
                    if (mResolver != null) {
                        int i = mResolver.update(UploaderProvider.CONTENT_URI,
                                values, pWhere, pArgs);
                        if (mLogHelper != null)
                            mLogHelper.log("插入数据库返回值i=" + i);
                    } else {
                        // Without a resolver the session cannot be saved, so the call is treated
                        // as a failure.
                        return null;
                    }
                    return result;
                } else if (result.retry()) {
                    // A retryable reply is retried only while the thread is not interrupted and
                    // the network is up; otherwise control falls to the final return null.
                    if (!Thread.currentThread().isInterrupted() && mContext != null &&
                            UploaderService.isNetworkAvailable(mContext)) {
                        long t = 2 * timeDelay;
                        SystemClock.sleep(t);
                        return tryGetUploadId(t);
                    }
                }
            }
        } catch (Exception e) {
            if (mLogHelper != null)
                mLogHelper.log(String
                        .format("method=tryGetUploadId&errorMessage=%s",
                                e.getMessage()));
            e.printStackTrace();
            // With a null result, the timeout check looks only at elapsed time.
            if (checkRequestTimeoutFaild("tryGetUploadId", null))
                return null;
            if (!Thread.currentThread().isInterrupted() && mContext != null &&
                    UploaderService.isNetworkAvailable(mContext)) {
                long t = 2 * timeDelay;
                SystemClock.sleep(t);
                return tryGetUploadId(t);
            }
        }
        return null;
    }

    /**
     * Asks the chosen client where and how to send one part, retrying the same way as
     * tryGetUploadId. The part's MD5 is copied into the reply so tryUploadPart can pass it on and
     * compare it with the returned ETag. partCount appears only in the error log.
     */
    private UploadPartRequestResult tryGetUploadPartInfo(
            UploadPartRequest uploadPartRequest, int partNumber, long t,
            int partCount) {
        try {
            UploadPartRequestResult info = s3.getUploadPartInfo(
                    uploadPartRequest, putObjectRequest.getScid(), partNumber);
            info.md5 = uploadPartRequest.getMd5();
            if (checkRequestTimeoutFaild("tryGetUploadPartInfo." + partNumber,
                    info))
                return null;
            if (info != null) {
                if (mLogHelper != null)
                    mLogHelper.log(info.buildLog());
                if (info.ok()) {
                    return info;
                } else if (info.retry()) {
                    if (!Thread.currentThread().isInterrupted() && mContext != null
                            && UploaderService.isNetworkAvailable(mContext)) {
                        long timeDelay = 2 * t;
                        SystemClock.sleep(timeDelay);
                        return tryGetUploadPartInfo(uploadPartRequest,
                                partNumber, timeDelay, partCount);
                    }
                }
            }
        } catch (Exception e) {
            if (mLogHelper != null)
                mLogHelper
                        .log(String
                                .format(
                                        "method=tryGetUploadPartInfo&errorMessage=%s&scid=%s&partNumber=%d&partCount=%d",
                                        e.getMessage(),
                                        putObjectRequest.getScid(), partNumber,
                                        partCount));
            e.printStackTrace();
            if (checkRequestTimeoutFaild("tryGetUploadPartInfo." + partNumber,
                    null))
                return null;
            if (!Thread.currentThread().isInterrupted() && mContext != null &&
                    UploaderService.isNetworkAvailable(mContext)) {
                long timeDelay = 2 * t;
                SystemClock.sleep(timeDelay);
                return tryGetUploadPartInfo(uploadPartRequest, partNumber,
                        timeDelay, partCount);
            }
        }
        return null;
    }

    /**
     * Asks the client to join the uploaded parts, passing the file size and the seconds since the
     * request's start time. Example: a start time 95500 ms before now gives an upload_time of
     * 95.5. A retryable reply or an exception repeats with a doubled delay. An ok reply is
     * returned, and anything else becomes null.
     */
    private UploadPartMergeResult tryMergeUploader(long timeDelay) {
        UploadPartMergeResult mergeInfo = null;

        long now = System.currentTimeMillis();
        float upload_time = ((float) (now - putObjectRequest.getStartTime())) / 1000;
        try {
            // The size is read from the file on disk at merge time.
            long fileSize = new File(putObjectRequest.getFile()).length();
            mergeInfo = s3.mergeUploadParts(putObjectRequest.getScid(), 1,
                    fileSize, upload_time, putObjectRequest);

            if (checkRequestTimeoutFaild("tryMergeUploader", mergeInfo))
                return null;
            if (mergeInfo != null) {
                if (mLogHelper != null)
                    mLogHelper.log(mergeInfo.buildLog());
                if (mergeInfo.ok()) {
                    return mergeInfo;
                } else if (mergeInfo.retry()) {
                    if (!Thread.currentThread().isInterrupted() && mContext != null &&
                            UploaderService.isNetworkAvailable(mContext)) {
                        long t = 2 * timeDelay;
                        SystemClock.sleep(t);
                        return tryMergeUploader(t);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mLogHelper != null)
                mLogHelper.log(String.format(
                        "method=tryMergeUploader&errorMessage=%s&scid=%s&trans=1&upload_time=%s",
                        e.getMessage(),
                        putObjectRequest.getScid(),
                        upload_time + ""));
            if (checkRequestTimeoutFaild("tryMergeUploader", null))
                return null;
            if (mContext != null && UploaderService.isNetworkAvailable(mContext) &&
                    !Thread.currentThread().isInterrupted()) {
                long t = 2 * timeDelay;
                SystemClock.sleep(t);
                return tryMergeUploader(t);
            }
        }
        return null;
    }

    /**
     * Static, so it can run without an UploadRunnable; it changes the server-side status and
     * metadata of a scid. It has no timeout check, so it keeps retrying with doubling delays for
     * as long as the thread is not interrupted and the network is up. Each log write opens and
     * closes its own UploadLogHelper on log_upload.log.
     */
    public static UploadModifyResult tryModifyStatus(long timeDelay,
                                                     Context context, String scid, int status, String title,
                                                     String ll, String address, String cityCode) {
        try {
            UploadModifyResult result = YixiaS3Client.modifyUploaderVideoStatus(
                    scid, status, title, ll, address, cityCode);
            if (result != null) {
                UploadLogHelper logHelper = new UploadLogHelper(
                        "log_upload.log");
                logHelper.start();
                logHelper.log(result.buildLog());
                logHelper.stop();

                if (result.ok()) {
                    return result;
                } else if (result.retry()) {
                    if (!Thread.currentThread().isInterrupted() && context != null &&
                            UploaderService.isNetworkAvailable(context)) {
                        long t = 2 * timeDelay;
                        SystemClock.sleep(t);
                        return tryModifyStatus(t, context, scid, status, title,
                                ll, address, cityCode);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            UploadLogHelper logHelper = new UploadLogHelper(
                    "log_upload.log");
            logHelper.start();
            logHelper
                    .log(String
                            .format("method=tryModifyStatus&errorMessage=%s&scid=%s&status=%d&title=%s&location=%s&locationText=%s",
                                    e.getMessage(), scid, status, title,
                                    ll, address));
            logHelper.stop();

            if (context != null && UploaderService.isNetworkAvailable(context)
                    && !Thread.currentThread().isInterrupted()) {
                long t = 2 * timeDelay;
                SystemClock.sleep(t);
                return tryModifyStatus(t, context, scid, status, title, ll,
                        address, cityCode);
            }
        }
        return null;
    }

    /**
     * Fetches fresh Qiniu keys and tokens for a scid. Unlike the other try* methods it tests
     * status == 200 rather than ok(). A reply with another status is logged and returns null with
     * no retry, and only an exception leads to a retry with a doubled delay. Its timeout checks
     * are logged under the tryGetUploadId label.
     */
    private UploadIdResult tryRefreshQiniuUploadToken(String scid,
                                                      long timeDelay) {
        try {
            UploadIdResult result = YixiaS3Client.refreshQiniuUploadToken(scid);
            if (mLogHelper != null)
                mLogHelper.log("tryRefreshQiniuUploadToken 刷新token.scid=  "
                        + scid);
            if (checkRequestTimeoutFaild("tryGetUploadId", result)) {
                if (mLogHelper != null)
                    mLogHelper.log("tryRefreshQiniuUploadToken 刷新token 超时");
                return null;
            }
            if (result != null) {
                if (mLogHelper != null)
                    mLogHelper.log(result.buildLog());
                Log.e("[UploadRunnable]", "tryGetUploadId... == ok ? "
                        + result.ok());
                if (result.status == 200) {
                    putObjectRequest.setServer(result.server);
                    putObjectRequest.setScid(result.scid);
                    // This refresh is called only from the Qiniu wait loops, so a missing client
                    // is filled with a QiniuUploadClient.
                    if (s3 == null) {
                        s3 = new QiniuUploadClient();
                    }
                    if (mLogHelper != null) {
                        if (result.imageKey == null) {
                            mLogHelper.log("tryRefreshQiniuUploadToken 刷新token 成功但是uploadId.imageKey==null(刷新token失败) ");
                        } else {
                            mLogHelper.log("tryRefreshQiniuUploadToken 刷新token 成功但是uploadId.imageKey="
                                    + result.imageKey + ",mediaKey="
                                    + result.mediaKey);
                        }
                    }
                    onInfo(UploaderService.INF_STARTING, 0,
                            putObjectRequest, null);
                    ContentValues values = new ContentValues();
                    // scid and server are written only when non-empty, so an empty reply field
                    // does not erase the saved value. The storage kind is fixed to qiniu.
                    if (result.scid != null && !result.scid.equals("")) {
                        values.put("upload_scid",
                                result.scid);
                    }
                    if (result.server != null && !result.server.equals("")) {
                        values.put("upload_server",
                                result.server);
                    }
                    values.put("upload_base_storage",
                            "qiniu");
                    values.put("status", UploaderProvider.STATUS_ING);

                    if (result.imageKey != null && !result.imageKey.equals("")) {
                        values.put("imagekey",
                                result.imageKey);
                        values.put("mediakey",
                                result.mediaKey);
                        values.put("imagetoken",
                                result.imageToken);
                        values.put("mediatoken",
                                result.mediaToken);
                    }
                    if (mResolver != null) {
                        mResolver.update(UploaderProvider.CONTENT_URI, values,
                                pWhere, pArgs);
                    } else {
                        if (mLogHelper != null)
                            mLogHelper
                                    .log("tryRefreshQiniuUploadToken 刷新token 数据库操作异常");
                        return null;
                    }
                    // A 200 without keys is still returned; callers decide whether it is usable by
                    // checking its imageKey.
                    return result;
                } else {
                    if (mLogHelper != null)
                        mLogHelper.log("tryRefreshQiniuUploadToken 刷新token失败,status="
                                + result.status);
                }

            }
        } catch (Exception e) {
            if (mLogHelper != null)
                mLogHelper.log(String
                        .format("method=tryGetUploadId&errorMessage=%s",
                                e.getMessage()));
            e.printStackTrace();
            if (checkRequestTimeoutFaild("tryGetUploadId", null)) {
                if (mLogHelper != null)
                    mLogHelper.log("tryRefreshQiniuUploadToken 刷新token 超时");
                return null;
            }
            if (!Thread.currentThread().isInterrupted() && mContext != null &&
                    UploaderService.isNetworkAvailable(mContext)) {
                long t = 2 * timeDelay;
                SystemClock.sleep(t);
                return tryRefreshQiniuUploadToken(scid, t);
            }
        }
        return null;
    }

    /**
     * Asks the current client for a new upload id for the same scid; it is used when a part-info
     * reply has restart set to 1. With no client set yet it returns null without any request. An
     * ok reply updates the id, scid and server on the request and in the row, and leaves the part
     * size and keys unchanged.
     */
    private UploadIdResult tryRefreshUploadId(long timeDelay) {
        try {
            if (s3 == null)
                return null;
            UploadIdResult result = s3.refreshUploadId(putObjectRequest
                    .getScid());
            if (checkRequestTimeoutFaild("tryRefreshUploadId", result))
                return null;
            if (result != null) {
                if (mLogHelper != null)
                    mLogHelper.log(result.buildLog());
                if (result.ok()) {
                    putObjectRequest.setServer(result.server);
                    putObjectRequest.setScid(result.scid);
                    putObjectRequest.setUploadId(result.uploadId);
                    if (s3 == null) {
                        if (putObjectRequest.isWeiboStorage()) {
                            s3 = new SinaS3Client();
                        } else if (putObjectRequest.isQiniuStorage()) {
                            s3 = new QiniuUploadClient();
                        } else {
                            s3 = new YixiaS3Client();
                        }
                    }
                    onInfo(UploaderService.INF_STARTING, 0,
                            putObjectRequest, null);
                    ContentValues values = new ContentValues();
                    values.put("upload_id",
                            result.uploadId);
                    values.put("upload_scid",
                            result.scid);
                    values.put("upload_server",
                            result.server);
                    values.put("status", UploaderProvider.STATUS_ING);
                    if (mResolver != null) {
                        mResolver.update(UploaderProvider.CONTENT_URI, values,
                                pWhere, pArgs);
                    } else {
                        return null;
                    }
                    return result;
                } else if (result.retry()) {
                    if (!Thread.currentThread().isInterrupted() && mContext != null &&
                            UploaderService.isNetworkAvailable(mContext)) {
                        // Doubles the delay in place, so 3000 becomes 6000 before both the sleep
                        // and the recursive call.
                        timeDelay *= 2;
                        SystemClock.sleep(timeDelay);
                        return tryRefreshUploadId(timeDelay);
                    }
                }
            }
        } catch (Exception e) {
            if (mLogHelper != null)
                mLogHelper.log(String.format(
                        "method=tryRefreshUploadId&errorMessage=%s",
                        e.getMessage()));
            e.printStackTrace();
            if (checkRequestTimeoutFaild("tryRefreshUploadId", null))
                return null;
            if (!Thread.currentThread().isInterrupted() && mContext != null &&
                    UploaderService.isNetworkAvailable(mContext)) {
                long t = 2 * timeDelay;
                SystemClock.sleep(t);
                return tryRefreshUploadId(t);
            }
        }
        return null;
    }

    /**
     * Static companion to tryModifyStatus that asks the server to remove the video for a scid. It
     * follows the same retry rules and has no timeout: it repeats while the thread is not
     * interrupted and the network is up.
     */
    public static UploadRemoveResult tryRemoveUploader(long timeDelay,
                                                       Context context, String scid, int status, long startTime,
                                                       long preTaskUid) {
        try {
            UploadRemoveResult result = YixiaS3Client.removeUploadVideo(scid,
                    status, startTime, preTaskUid);
            if (result != null) {
                UploadLogHelper logHelper = new UploadLogHelper(
                        "log_upload.log");
                logHelper.start();
                logHelper.log(result.buildLog());
                logHelper.stop();
                if (result.ok()) {
                    return result;
                } else if (result.retry()) {
                    if (!Thread.currentThread().isInterrupted() && context != null &&
                            UploaderService.isNetworkAvailable(context)) {
                        long t = 2 * timeDelay;
                        SystemClock.sleep(t);
                        return tryRemoveUploader(t, context, scid, status,
                                startTime, preTaskUid);
                    }
                }
            }
        } catch (Exception e) {
            UploadLogHelper logHelper = new UploadLogHelper(
                    "log_upload.log");
            logHelper.start();
            logHelper.log(String.format(
                    "method=tryRemoveUploader&errorMessage=%s&scid=%s&upload_time=%d",
                    e.getMessage(), scid, status));
            logHelper.stop();
            e.printStackTrace();
            if (!Thread.currentThread().isInterrupted() && context != null &&
                    UploaderService.isNetworkAvailable(context)) {
                long t = 2 * timeDelay;
                SystemClock.sleep(t);
                return tryRemoveUploader(t, context, scid, status, startTime,
                        preTaskUid);
            }
        }
        return null;
    }

    /**
     * Sends one video part through the client. The reply is returned at once when the thread is
     * not interrupted, it is ok and its ETag matches the part's MD5. Any other reply is returned
     * as is when retry() is false, so the caller can test ok(), and is retried with a doubled
     * delay when retry() is true. An interrupt or a lost network ends in null.
     */
    private UploadPartResult tryUploadPart(UploadPartRequestResult info,
                                           UploadPartRequest req, long t, int partCount) {
        try {
            UploadPartResult pr = s3.putUploadPart(info, req, contentType, info.md5);
            if (checkRequestTimeoutFaild("tryUploadPart", pr))
                return null;
            if (pr != null) {
                if (mLogHelper != null) {
                    mLogHelper.log(pr.buildLog());
                }
                if (!Thread.currentThread().isInterrupted()
                        && pr.ok() && pr.isEtag(info.md5)) {
                    return pr;
                } else if (!Thread.currentThread().isInterrupted()) {
                    if (!pr.retry()) {
                        return pr;
                    } else if (!Thread.currentThread().isInterrupted() && mContext != null &&
                            UploaderService.isNetworkAvailable(mContext)) {
                        long timeDelay = 2 * t;
                        SystemClock.sleep(timeDelay);
                        return tryUploadPart(info, req, timeDelay, partCount);
                    }
                } else {
                    mLogHelper
                            .log(String
                                    .format("method=tryUploadPart&message=currentThread interrupted&partNumber=%d",
                                            req.getPartNumber()));
                }
            }
        } catch (Exception e) {
            if (mLogHelper != null)
                mLogHelper.log(String.format(
                        "method=tryUploadPart&errorMessage=%s&partNumber=%d",
                        e.getMessage(), req.getPartNumber()));
            e.printStackTrace();
            if (checkRequestTimeoutFaild("tryUploadPart", null))
                return null;
            if (!Thread.currentThread().isInterrupted() && mContext != null &&
                    UploaderService.isNetworkAvailable(mContext)) {
                long timeDelay = 2 * t;
                SystemClock.sleep(timeDelay);
                return tryUploadPart(info, req, timeDelay, partCount);
            }
        }
        return null;
    }

    /**
     * Uploads the cover as part 0, then the video parts in order, saving the part number to the
     * row after each so a later run resumes from it. When both statuses are 200 it does nothing. A
     * part-info reply with restart set to 1 refreshes the upload id, rewinds the factory and
     * starts again from part 0. Any null or failing step returns false. The loop ends with true
     * once the factory has no more requests, or with false if the thread was interrupted.
     */
    private boolean tryUploadPartAll(long partSize, long timeDelay) {
        if (image_upload_status == UPLOAD_OK_200
                && video_upload_status == UPLOAD_OK_200) {
            return true;
        }

        UploadPartRequestFactory factory = new UploadPartRequestFactory(
                putObjectRequest, partSize);
        if (VUpload.isLog()) {
            Log.e("[sampleapp]UploadRunnable",
                    "[tryUploadPartAll]part count:" + factory.getPartCount()
                            + " partNumber:"
                            + putObjectRequest.getPartNumber() + " offset:"
                            + factory.getOffset() + " partSize:"
                            + factory.getPartSize());
        }
        // The count is fixed before the loop and is only passed through to log messages.
        final int partCount = factory.getPartCount();
        while (factory.hasMoreRequests()
                && !Thread.currentThread().isInterrupted()) {
            UploadPartRequest uploadPartRequest;
            // Part 0 is the cover image, sent only when the saved part number is 0 and the row did
            // not already mark the image stored. Because image_upload_status is never refreshed in
            // memory, a restart sends the cover again if it was 0 when the run began.
            if (putObjectRequest.getPartNumber() == 0
                    && image_upload_status == 0) {
                Log.e("[sampleapp][UploadRunnable]",
                        "------------------------------\nbegin upload cover:"
                                + putObjectRequest.getCoverPath());
                uploadPartRequest = new UploadPartRequest();
                uploadPartRequest.withFile(putObjectRequest.getCoverPath());
                // The cover's whole size is its part size, so it goes as one piece.
                uploadPartRequest.withPartSize(
                        new File(putObjectRequest.getCoverPath()).length());
                uploadPartRequest.withPartNumber(0);
                String coverMd5 = FileUtils
                        .calculateMD5(new File(uploadPartRequest.getFile()));
                uploadPartRequest.setMd5(coverMd5);
                UploadPartRequestResult info = this.tryGetUploadPartInfo(
                        uploadPartRequest, 0, 3 * 1000, partCount);
                if (info == null)
                    return false;
                else if (info.restart == 1) {
                    UploadIdResult idResult = tryRefreshUploadId(3 * 1000);
                    if (idResult == null)
                        return false;
                    factory.reset();
                    putObjectRequest.setPartNumber(0);
                    continue;
                } else {
                    // Calls the four-argument overload, which sends the cover file itself; here t
                    // is 3000 and cur is 0.
                    UploadPartResult pr = tryUploadPart(info, 3 * 1000, 0,
                            partCount);
                    UploadPartResult result = pr;
                    if (result == null || !result.ok()) {
                        return false;
                    } else {
                        // After the cover, the part number becomes 1, and the factory is set to
                        // the same number below before the loop continues.
                        putObjectRequest.setPartNumber(1);
                        onInfo(UploaderService.INF_COMPLETE_PART, 0,
                                putObjectRequest, null);

                        ContentValues values = new ContentValues();
                        values.put(
                                "upload_number",
                                putObjectRequest.getPartNumber());
                        // Status 1 is written with each part; uploadPartsInSeries treats a status
                        // of 0 as an already finished upload.
                        values.put("status",
                                1);
                        if (result.ok()) {
                            values.put(
                                    "image_upload_status",
                                    200);
                        }
                        if (mResolver != null) {
                            mResolver.update(UploaderProvider.CONTENT_URI,
                                    values, pWhere, pArgs);
                            factory.setPartNumber(1);
                            continue;
                        } else {
                            return false;
                        }
                    }
                }
            } else if (video_upload_status == 200) {
                // A video already stored means only the cover was pending, so the video parts are
                // skipped.
                return true;
            } else if (video_upload_status == 0) {
                // Each part's MD5 is computed from the file its request names and is later
                // compared with the ETag.
                uploadPartRequest = factory.getNextUploadPartRequest();
                String md5 = FileUtils.calculateMD5(new File(uploadPartRequest
                        .getFile()));
                uploadPartRequest.setMd5(md5);
                UploadPartRequestResult info = this.tryGetUploadPartInfo(
                        uploadPartRequest, uploadPartRequest.getPartNumber(),
                        3 * 1000, partCount);
                if (info == null) {
                    return false;
                } else if (info.restart == 1) {
                    if (VUpload.isLog())
                        Log.e("[sampleapp][UploadRunnable]", "restart...");
                    UploadIdResult idResult = tryRefreshUploadId(3 * 1000);
                    if (idResult == null)
                        return false;
                    factory.reset();
                    putObjectRequest.setPartNumber(0);
                    continue;
                } else {
                    Log.e("[sampleapp]UploadResult", "info.md5" + info.md5);
                    UploadPartResult pr = tryUploadPart(info, uploadPartRequest,
                            3 * 1000, partCount);
                    UploadPartResult result = pr;
                    if (result == null) {
                        return false;
                    } else {
                        if (!result.ok()) {
                            return false;
                        } else {
                            // The saved part number is the last one confirmed, so a resumed run
                            // continues after it.
                            putObjectRequest.setPartNumber(uploadPartRequest
                                    .getPartNumber());
                            onInfo(UploaderService.INF_COMPLETE_PART,
                                    uploadPartRequest.getPartNumber(),
                                    putObjectRequest, null);
                            ContentValues values = new ContentValues();
                            values.put(
                                    "upload_number",
                                    putObjectRequest.getPartNumber());
                            values.put("status",
                                    1);
                            if (mResolver != null) {
                                mResolver.update(UploaderProvider.CONTENT_URI,
                                        values, pWhere, pArgs);
                            } else {
                                return false;
                            }

                        }
                    }
                }
            }

            // Once the last part is stored, the row is marked with video_upload_status 200, and
            // continue re-tests the loop condition, which is now false.
            if (!factory.hasMoreRequests()) {
                ContentValues values = new ContentValues();
                values.put(
                        "video_upload_status",
                        200);
                if (mResolver != null) {
                    mResolver.update(UploaderProvider.CONTENT_URI, values,
                            pWhere, pArgs);
                    continue;
                } else {
                    return false;
                }
            }
        }

        if (Thread.currentThread().isInterrupted())
            return false;
        return true;
    }

    /**
     * Uploads the cover through the Qiniu SDK and blocks until the completion handler reports. On
     * success it marks image_upload_status 200 in the row. On a 401 the wait loop refreshes the
     * token and reruns the whole image-and-video sequence through uploadByQiniuForVideo; that
     * nested run sets the same flags, so its outcome also ends this wait. After LIMIT refreshes,
     * or when a refresh yields no image key, it marks the row failed and returns false.
     */
    private boolean uploadByQiniuForImage(String scid, String imageKey,
                                          String imageToken) {
        Log.e("MM", "uploadByQiniuForImage()");
        // These x: entries are passed to the SDK as custom parameters of the upload, carrying the
        // scid, version, first-upload flag, channel and OS.
        Map<String, String> params = new HashMap<String, String>();
        params.put("x:scid", scid);
        params.put("x:version", VUpload.getAppVersionName());
        params.put("x:firstUpload", String.valueOf(putObjectRequest.getUploadFirst()));
        params.put("x:channel", VUpload.getUmengChannel());
        params.put("x:os", YixiaS3Client.getOs());

        // No MIME type and no CRC check are set. The cancellation signal always answers false, so
        // only the completion handler ends the wait.
        UploadOptions uploadOptions = new UploadOptions(params, null, false,
                new UpProgressHandler() {

                    @Override
                    public void progress(String key, double percent) {
                        Log.e("[sampleapp]UploadRunnable", "qiniu image progress "
                                + percent);
                        Log.e("MM", "qiniu image progress " + percent);
                    }
                }, new UpCancellationSignal() {

            @Override
            public boolean isCancelled() {
                return false;
            }
        });

        UploadManager uploadManager = null;

        uploadManager = new UploadManager();
        if (mLogHelper != null)
            mLogHelper
                    .log("qiniu upload image start !");
        uploadManager.put(putObjectRequest.getCoverPath(), imageKey, imageToken,
                new UpCompletionHandler() {

                    @Override
                    public void complete(String key, ResponseInfo info,
                                         JSONObject response) {
                        Log.e("[sampleapp]UploadRunnable", "complete");
                        Log.e("MM", "complete()");
                        // Success needs both the SDK's isOK() and status 200 in the JSON body. A
                        // 401 asks the wait loop below to refresh the token. Any other result
                        // ends the image upload as failed.
                        if (response != null
                                && response.optInt("status") == 200
                                && info.isOK()) {
                            Log.e("MM", "info=" + info.toString());
                            Log.e("MM", "response=" + response.toString());
                            uploadImageSuccess = true;
                            uploadImageComplete = true;
                            isimagetoken = false;
                            imgcount = 0;
                        } else if (info.statusCode == 401) {
                            // uploadImageComplete stays false so the wait loop below sees
                            // isimagetoken and refreshes the token.
                            uploadImageSuccess = false;
                            uploadImageComplete = false;
                            isimagetoken = true;
                        } else {
                            uploadImageSuccess = false;
                            uploadImageComplete = true;
                        }
                        if (mLogHelper != null)
                            mLogHelper.log(String.format(
                                    "qiniu upload image end ! info=%s&key=%s&response=%s&tatusCode=%s",
                                    info, key, response, info.statusCode));

                    }
                }, uploadOptions);

        // 等待异步上传结束,401 时刷新 token 后重试
        while (!uploadImageComplete) {
            // Polls the volatile flags with no sleep until the handler, or one of the branches
            // below, sets uploadImageComplete.
            if (isimagetoken) {
                // Cleared first so that one 401 triggers exactly one refresh.
                isimagetoken = false;
                imgcount += 1;
                // imgcount counts refreshes across the run: with LIMIT 3, the first, second and
                // third 401 each refresh, and the fourth fails.
                if (imgcount <= LIMIT) {
                    uploadId = tryRefreshQiniuUploadToken(scid, 3 * 1000);

                    if (uploadId != null && uploadId.imageKey != null
                            && !uploadId.imageKey.equals("")) {
                        imageKey = uploadId.imageKey;
                        imageToken = uploadId.imageToken;
                        String mediaKey = uploadId.mediaKey;
                        String mediaToken = uploadId.mediaToken;
                        // The refreshed scid and keys restart the full sequence. Its return value
                        // is ignored, and the shared flags carry the result back to this loop.
                        uploadByQiniuForVideo(uploadId.scid, imageKey,
                                imageToken, mediaKey,
                                mediaToken);
                    } else {
                        if (mLogHelper != null)
                            mLogHelper.log("图片上传tryRefreshQiniuUploadToken刷新失败,退出");
                        // uploadedSendErr marks the row failed and sends INF_COMPLETE; the flags
                        // set after it end the loop with a false result.
                        uploadedSendErr();
                        uploadImageComplete = true;
                        uploadImageSuccess = false;
                    }

                } else {
                    if (mLogHelper != null)
                        mLogHelper.log("次数限制,结束循环,发送失败广播");
                    uploadedSendErr();
                    uploadImageComplete = true;
                    uploadImageSuccess = false;
                    isimagetoken = false;
                }
            }
        }

        // Only a success is saved; a failure leaves the column as it was.
        if (uploadImageSuccess) {
            ContentValues values = new ContentValues();
            values.put(
                    "image_upload_status",
                    200);
            if (mResolver != null) {
                mResolver.update(UploaderProvider.CONTENT_URI, values, pWhere,
                        pArgs);
            }

        }

        return uploadImageSuccess;

    }

    /**
     * Uploads the cover, unless the row already had it, then the video through the Qiniu SDK, and
     * blocks until the completion handler or the server callback settles the shared flags. It
     * returns true only when both the image step and the video step succeed. After a token refresh
     * it may call itself, and uploadByQiniuForImage may call it. Because the flags are fields, the
     * innermost run decides the outer results.
     */
    private boolean uploadByQiniuForVideo(String scid, String imageKey,
                                          String imageToken, String mediaKey, String mediaToken) {
        Log.e("MM", "uploadByQiniuForVideo()");
        boolean ret = false;
        // Uses the status read from the row at start. It is not updated after an image upload in
        // this run, so a nested call after a 401 uploads the cover again.
        if (image_upload_status != UPLOAD_OK_200) {
            ret = uploadByQiniuForImage(scid, imageKey, imageToken);
        } else {
            if (mLogHelper != null)
                mLogHelper.log("图片上次就上传成功 ,这次不用再次上传");
            ret = true;
        }

        if (ret) {
            if (mLogHelper != null)
                mLogHelper.log("图片上传成功 ");
            Log.e("[sampleapp]UploadRunnable", "图片上传成功");
            if (mLogHelper != null)
                mLogHelper.log("qiniu upload video token ="
                        + (mediaToken != null ? "***" : null));

            // Same custom parameters as the image upload.
            Map<String, String> params = new HashMap<String, String>();
            params.put("x:scid", scid);
            params.put("x:version", VUpload.getAppVersionName());
            params.put("x:firstUpload", String.valueOf(putObjectRequest.getUploadFirst()));
            params.put("x:channel", VUpload.getUmengChannel());
            params.put("x:os", YixiaS3Client.getOs());
            UploadOptions uploadOptions = new UploadOptions(params, null, false,
                    new UpProgressHandler() {

                        @Override
                        public void progress(String key, double percent) {
                            if (mLogHelper != null)
                                mLogHelper
                                        .log("qiniu upload video progress "
                                                + percent);
                            Log.e("[sampleapp]UploadRunnable",
                                    "qiniu upload video progress "
                                            + percent);
                            // percent is a fraction, scaled to 0–100 and rounded: 0.456 becomes
                            // 46. The report goes through the client, whose info listener
                            // uploadPartsInSeries set to the request's listener.
                            s3.onInfo(UploaderService.INF_PROGRESS,
                                    Math.round((percent * 100)));
                        }
                    }, new UpCancellationSignal() {

                @Override
                public boolean isCancelled() {
                    return false;
                }
            });
            UploadManager uploadManager = null;
            final File file = new File(putObjectRequest.getFile());
            // A missing video file fails before any SDK call.
            if (!file.exists()) {
                if (mLogHelper != null)
                    mLogHelper.log("视频文件不存在!");
                return false;
            }
            // The SDK's FileRecorder keeps resume records in a QiniuAndroid folder beside the
            // video. The key generator names each record by the URL-safe Base64 of the file's
            // absolute path, so a later upload of the same path can resume where the SDK stopped.
            String recodePath = file.getParentFile().getPath()
                    + "/QiniuAndroid";
            FileRecorder fileRecorder;
            try {
                fileRecorder = new FileRecorder(recodePath);
                uploadManager = new UploadManager(fileRecorder,
                        new KeyGenerator() {

                            @Override
                            public String gen(String key, File _file) {
                                return UrlSafeBase64.encodeToString(file
                                        .getAbsolutePath());
                            }
                        });
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (mLogHelper != null)
                mLogHelper.log("qiniu upload video start !");
            // If creating the recorder threw IOException, uploadManager is still null here and the
            // method fails.
            if (uploadManager == null) {
                return false;
            }
            // put starts an asynchronous upload; the wait loop below blocks this thread until the
            // handler sets the flags.
            uploadManager.put(file, mediaKey, mediaToken,
                    new UpCompletionHandler() {

                        @Override
                        public void complete(String key, ResponseInfo info,
                                             JSONObject response) {
                            if (response != null) {
                                Log.e("UploadRunnable", "status="
                                        + response.isNull("status"));
                                Log.e("UploadRunnable", "info.statusCode="
                                        + info.statusCode + "-info.isOK()="
                                        + info.isOK() + ","
                                        + "status=" + response.optInt("status")
                                        + ",response=" + response.toString());
                                Log.e("UploadRunnable", response
                                        .optInt("error_code") + "");
                                Log.e("UploadRunnable", (response
                                        .optInt("error_code") == 26910)
                                        + "");
                            }

                            // info.isOK() alone saves the URLs and marks the video stored in the
                            // row, even when the body's status checked below is not 200.
                            if (info.isOK()) {
                                // 视频上传成功
                                videoImageUrl = response.optString("img");
                                mediaUrl = response.optString("media_url");
                                ContentValues values = new ContentValues();
                                values.put(
                                        "video_upload_status",
                                        200);
                                if (mResolver != null) {
                                    mResolver.update(UploaderProvider.CONTENT_URI,
                                            values, pWhere, pArgs);
                                }
                            }
                            // Success needs status 200 in the body. Otherwise the SDK status and
                            // the error codes choose the next step: 401 refreshes the token, a
                            // missing body fails, 579 or 26910 or 26904 sends a server callback,
                            // and anything else fails.
                            if (response != null && !response.isNull("status")
                                    && response.optInt("status") == 200) {
                                uploadVideoSuccess = true;
                                isComplete = true;
                            } else {
                                int statusCode = info.statusCode;
                                if (statusCode == UPLOAD_ERROR_401) {
                                    if (mLogHelper != null)
                                        mLogHelper.log("[UploadRunnable] 401 -重试次数count="
                                                + count);
                                    uploadVideoSuccess = false;
                                    isComplete = false;
                                    // isComplete stays false so the wait loop refreshes the token
                                    // and uploads again.
                                    ismediatoken401 = true;
                                } else if (response == null) {
                                    if (mLogHelper != null)
                                        mLogHelper
                                                .log("[UploadRunnable] 异常response==null");
                                    uploadVideoSuccess = false;
                                    isComplete = true;
                                } else if (statusCode == UPLOAD_ERROR_579
                                        || response.optInt("error_code") == 26910
                                        || response.optInt("error_code") == 26904) {
                                    if (mLogHelper != null)
                                        mLogHelper
                                                .log("[UploadRunnable] 579特殊处理,新加26910和26904重试 response是否为null."
                                                        + (response == null)
                                                        + "info.statusCode="
                                                        + info.statusCode
                                                        + ",error_code="
                                                        + response.optInt("error_code"));
                                    uploadVideoSuccess = false;
                                    isComplete = false;
                                    // isComplete stays false so the wait loop schedules a server
                                    // callback.
                                    isothererrcode = true;
                                } else {
                                    uploadVideoSuccess = false;
                                    isComplete = true;
                                }
                            }
                            if (mLogHelper != null)
                                mLogHelper
                                        .log(String
                                                .format("qiniu upload video end ! info=%s&key=%s&response=%s&statusCode=%s",
                                                        info,
                                                        key,
                                                        response,
                                                        info.statusCode));
                        }
                    }, uploadOptions);

            // 等待异步上传结束,401 时刷新 token 重传,579 等错误码时调用回调接口
            while (!isComplete) {
                // Same scheme as the image loop, counted with count. Refreshed keys are used only
                // when an image key came back, otherwise the old ones are sent again. The
                // recursive call's result reaches this loop through the flags.
                if (ismediatoken401) {
                    ismediatoken401 = false;
                    count += 1;
                    if (count <= LIMIT) {
                        uploadId = tryRefreshQiniuUploadToken(scid, 3 * 1000);
                        if (uploadId != null && uploadId.imageKey != null
                                && !uploadId.imageKey.equals("")) {
                            imageKey = uploadId.imageKey;
                            imageToken = uploadId.imageToken;
                            mediaKey = uploadId.mediaKey;
                            mediaToken = uploadId.mediaToken;
                        }
                        uploadByQiniuForVideo(scid, imageKey, imageToken,
                                mediaKey, mediaToken);
                    } else {
                        if (mLogHelper != null)
                            mLogHelper.log("次数限制,结束循环,发送失败广播");
                        // Ending here leaves uploadVideoSuccess false, so the method returns
                        // false.
                        isComplete = true;
                        ismediatoken401 = false;
                        count = 0;
                    }
                }

                // Each callback round waits six seconds first. With LIMIT 3, rounds one to three
                // call doQniu_callback and a fourth request ends the wait as failed. A callback
                // that again sees 26910 or 26904 sets isothererrcode for the next round.
                if (isothererrcode) {
                    callbacksize += 1;
                    isothererrcode = false;
                    if (callbacksize <= LIMIT) {
                        SystemClock.sleep(6000);
                        doQniu_callback(scid);
                    } else {
                        isComplete = true;
                        ismediatoken401 = false;
                        isothererrcode = false;
                        count = 0;
                    }

                }
            }
        } else {
            // When the image step fails, the video is never sent.
            Log.e("[sampleapp]UploadRunnable", "图片上传失败");
            if (mLogHelper != null)
                mLogHelper.log("图片上传成失败 ");
            return false;
        }

        if (uploadVideoSuccess) {
            Log.e("[sampleapp]UploadRunnable", "视频上传成功");
            // 视频上传七牛成功
        }
        return ret && uploadVideoSuccess;
    }

    /**
     * Drives one whole upload: it checks both files, loads saved progress from the row, obtains or
     * refreshes credentials and picks a client. It then uploads by the Qiniu path or by parts and
     * merge, and finally marks the row done and sends INF_COMPLETE. A row already marked finished
     * returns true at once. A false return makes run mark the row failed.
     */
    private boolean uploadPartsInSeries() {
        // 判断封面文件是否合法
        if (!(new File(putObjectRequest.getCoverPath()).exists())) {
            if (mLogHelper != null)
                mLogHelper
                        .log(String
                                .format("errorCode=%d",
                                        11105));
            return false;
        }

        // 判断视频文件是否合法
        if (!new File(putObjectRequest.getFile()).exists()) {
            if (mLogHelper != null)
                mLogHelper.log(String.format("errorCode=%d",
                        11106));
            return false;
        }


        if (Thread.currentThread().isInterrupted())
            return false;

        if (mResolver != null) {
            Cursor cursor = null;
            // The row is found by the video path here, while every update below selects by the
            // scid in pArgs.
            cursor = mResolver.query(UploaderProvider.CONTENT_URI,
                    new String[]{"status",
                            "upload_first",
                            "image_upload_status",
                            "video_upload_status",
                            "upload_base_storage",
                            "imagekey",
                            "mediakey",
                            "imagetoken",
                            "mediatoken",
                            "upload_scid"},
                    pWhere, new String[]{putObjectRequest.getFile()}, null);

            // With no matching row, the defaults remain: upload_first from the request, both
            // statuses 0 and no saved keys.
            if (cursor.moveToFirst() == true) {
                // A status of 0 means an earlier run finished, and the method returns true without
                // uploading.
                boolean uploadsuccess = cursor.getInt(0) == 0 ? true : false;
                putObjectRequest.setUploadFirst(cursor.getInt(1));
                image_upload_status = cursor.getInt(2);
                video_upload_status = cursor.getInt(3);
                putObjectRequest.setBaseStorage(cursor.getString(4));
                String imageKey = cursor.getString(5);
                String mediaKey = cursor.getString(6);
                String imageToken = cursor.getString(7);
                String mediaToken = cursor.getString(8);
                String scid = cursor.getString(9);
                if (mLogHelper != null)
                    mLogHelper.log("不是第一次上传,查询数据库scid=" + scid + ",imagekey="
                            + imageKey + ",videokey=" + mediaKey);
                // Saved credentials go into uploadId so the Qiniu branches below can reuse or
                // refresh them. A scid already on the request takes precedence over the saved one.
                uploadId = new UploadIdResult();
                uploadId.scid = scid;

                if (putObjectRequest.getScid() == null
                        || putObjectRequest.getScid().equals("")) {
                    putObjectRequest.setScid(scid);
                }
                uploadId.imageKey = imageKey;
                uploadId.imageToken = imageToken;
                uploadId.mediaKey = mediaKey;
                uploadId.mediaToken = mediaToken;

                if (uploadsuccess) {
                    cursor.close();
                    if (VUpload.isLog())
                        Log.e("[sampleapp]UploadRunnable", "hasUploadComplate... true!!");
                    return true;
                }
            }
            cursor.close();
        }

        // The timeout clock starts here, just before the first request.
        mStartTime = System.currentTimeMillis();
        // An upload id already on the request skips the credential requests, and only a client is
        // picked.
        if (TextUtils.isEmpty(putObjectRequest.getUploadId())) {
            if (putObjectRequest.isQiniuStorage()) {
                // Qiniu credentials depend on the saved state: upload_first 0 asks for a new
                // session, both files stored calls only the server callback, saved keys are
                // refreshed by scid, and no saved keys asks for a new session.
                if (putObjectRequest.getUploadFirst() == 0) {
                    // 第一次上传情况
                    if (mLogHelper != null)
                        mLogHelper.log("第一次要去获取上传token");
                    uploadId = tryGetUploadId(3 * 1000);
                } else if (image_upload_status == 200
                        && video_upload_status == 200) {
                    // 不是第一次上传,但是已上传完成,需要通知回调服务器
                    if (mLogHelper != null)
                        mLogHelper
                                .log("不是第一次上传,但是上传成功了,需要qiniu_callback");
                    s3 = new QiniuUploadClient();
                    // On success the row is marked done. videoImageUrl and mediaUrl have not been
                    // set in this run, so upload_thumb and INF_COMPLETE carry their initial
                    // values.
                    if (doQniu_callbackNotupload(putObjectRequest.getScid())) {

                        ContentValues values = new ContentValues();
                        values.put("status",
                                0);
                        values.put(
                                "upload_thumb",
                                videoImageUrl);

                        if (mResolver != null) {
                            mResolver.update(UploaderProvider.CONTENT_URI,
                                    values, pWhere, pArgs);

                        }
                        onInfo(UploaderService.INF_COMPLETE, 0,
                                videoImageUrl, mediaUrl);
                        return mResolver != null;
                    } else {
                        if (mLogHelper != null)
                            mLogHelper.log("图片和视频已经上传成功,但是qiniu_callback失败");
                        return false;
                    }

                } else if (uploadId.imageKey != null &&
                        !uploadId.imageKey.equals("")) {
                    // 不是第一次上传,但是上传没成功成功了,需要刷新token
                    if (mLogHelper != null)
                        mLogHelper
                                .log("不是第一次上传,但是上传没成功成功了,需要刷新token  putObjectRequest.getScid()="
                                        + putObjectRequest.getScid());
                    s3 = new QiniuUploadClient();
                    try {
                        // A single request with no retry; if it throws, uploadId keeps the values
                        // read from the row.
                        uploadId = YixiaS3Client
                                .refreshQiniuUploadToken(putObjectRequest
                                        .getScid());
                    } catch (Exception e) {
                    }
                } else {
                    // 不是第一次上传,但是上传没成功成功了并且本地存储token为空,直接重新获取token
                    if (mLogHelper != null)
                        mLogHelper.log("不是第一次上传,但是上传没成功成功了并且本地存储token为空,直接重新获取token");
                    s3 = new QiniuUploadClient();
                    try {
                        uploadId = tryGetUploadId(3 * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                uploadId = tryGetUploadId(3 * 1000);
            }
            // A failed credential step ends the upload here.
            if (uploadId == null)
                return false;
        } else {
            if (s3 == null) {
                if (putObjectRequest.isWeiboStorage()) {
                    s3 = new SinaS3Client();
                } else if (putObjectRequest.isQiniuStorage()) {
                    s3 = new QiniuUploadClient();
                } else {
                    s3 = new YixiaS3Client();
                }
            }
        }

        if (s3 == null) {
            Log.e("[sampleapp]UploadRunnable", "s3 == null!!!");
            if (mLogHelper != null)
                mLogHelper.log("s3 == null!!!");
            return false;
        }

        // The client reports through the request's info listener, and reset is called before
        // either path starts.
        s3.setOnInfoListener(putObjectRequest.getOnInfoListener());
        s3.reset();

        if (putObjectRequest.isQiniuStorage()) {
            Log.e("MM", "使用七牛上传");
            if (mLogHelper != null)
                mLogHelper.log("使用七牛上传");
            // The Qiniu path needs credentials from uploadId; the multipart path uses the
            // request's upload id and part size instead.
            if (uploadId == null) {
                Log.e("[sampleapp]UploadRunnable", "qiniu uploadId == null!!!");
                return false;
            }
            if (!uploadByQiniuForVideo(uploadId.scid, uploadId.imageKey,
                    uploadId.imageToken, uploadId.mediaKey, uploadId.mediaToken)) {
                return false;
            }
        } else {
            Log.e("MM", "使用s3上传");
            if (mLogHelper != null)
                mLogHelper.log("使用s3上传");
            s3.beginUpload(putObjectRequest);
            if (VUpload.isLog())
                Log.e("[sampleapp]UploadRunnable",
                        "tryGetUploadId success! partNumber:"
                                + putObjectRequest.getPartNumber() + " partSize:"
                                + putObjectRequest.getPartSize());
            // The part size came from the upload-id reply or was already on the request.
            if (Thread.currentThread().isInterrupted() || !tryUploadPartAll(
                    putObjectRequest.getPartSize(), 3 * 1000))
                return false;
            if (VUpload.isLog())
                Log.e("[sampleapp]UploadRunnable", "tryUploadPartAll success!");
            if (Thread.currentThread().isInterrupted())
                return false;

            UploadPartMergeResult mergeResult = tryMergeUploader(3 * 1000);
            // When a merge fails and the network is still up, INF_REUPLOAD is sent and
            // upload_number is reset to 0 with an error status, so the next run starts the parts
            // over. Either way the method fails.
            if (mergeResult == null || !mergeResult.ok()) {
                if (!Thread.currentThread().isInterrupted() && mContext != null &&
                        UploaderService.isNetworkAvailable(mContext)) {
                    onInfo(UploaderService.INF_REUPLOAD, 0, null,
                            null);

                    ContentValues values = new ContentValues();
                    values.put("upload_number",
                            0);
                    Log.e("sampleupload",
                            "uploadrunnable.uploadPartsInSeries() status =3 必须入库");
                    values.put("status", UploaderProvider.STATUS_ERROR);
                    if (mResolver != null) {
                        mResolver.update(UploaderProvider.CONTENT_URI, values,
                                pWhere, pArgs);
                    } else {
                        return false;
                    }
                }
                return false;
            } else {
                if (VUpload.isLog())
                    Log.e("[sampleapp]UploadRunnable",
                            "tryMergeUploader success! img:" + mergeResult.img
                                    + " scid:" + mergeResult.scid);
                videoImageUrl = mergeResult.img;
                mediaUrl = mergeResult.media_url;
            }
        }

        // Both paths meet here. The row is marked done with the cover URL, and INF_COMPLETE
        // carries both URLs.
        ContentValues values = new ContentValues();
        values.put("status", UploaderProvider.STATUS_DONE);
        values.put("upload_thumb", videoImageUrl);

        if (mResolver != null) {
            mResolver.update(UploaderProvider.CONTENT_URI, values, pWhere, pArgs);

        }
        onInfo(UploaderService.INF_COMPLETE, 0, videoImageUrl,
                mediaUrl);
        return mResolver != null;
    }

    /**
     * Marks the row failed and sets upload_first to 1, so a later run takes the resume branches.
     * It then sends INF_COMPLETE with whatever URLs this run has set, which may still be null.
     */
    private void uploadedSendErr() {
        Log.e("sampleupload",
                "uploadrunnable.uploadedSendErr() status =3 标记错误");
        ContentValues values = new ContentValues();
        values.put("status", UploaderProvider.STATUS_ERROR);
        values.put("upload_first", 1);
        if (mResolver != null) {
            mResolver.update(UploaderProvider.CONTENT_URI, values, pWhere, pArgs);
        }
        onInfo(UploaderService.INF_COMPLETE, 0, videoImageUrl,
                mediaUrl);
    }

    String getMultipartUploadId() {
        return multipartUploadId;
    }

    /**
     * Thread entry point. A false result from uploadPartsInSeries marks the row failed with
     * upload_first 1, logs the last part number and scid, and reports ERR_IO_EXCEP. A timeout has
     * already reported ERR_TIME_OUT, so the listener can get both. In every case the client, if
     * any, is told the upload ended, and the log is stopped.
     */
    @Override
    public void run() {
        mLogHelper.start();
        if (!uploadPartsInSeries()) {
            ContentValues values = new ContentValues();
            Log.e("sampleupload", "uploadrunnable.run status =3 标记错误");
            values.put("status", UploaderProvider.STATUS_ERROR);
            values.put("upload_first", 1);
            if (mResolver != null) {
                mResolver.update(UploaderProvider.CONTENT_URI, values, pWhere, pArgs);

            }
            if (mLogHelper != null)
                mLogHelper
                        .log(String
                                .format("-----------------------upload faild !!! try faild !!! need reUpload !!! current PartNumber:%d scid:%s",
                                        putObjectRequest.getPartNumber(),
                                        putObjectRequest.getScid()));
            Log.e("[sampleapp]UploadRunnable", "run... uploadPartsInSeries faild!!   isInterrupted:"
                    + Thread.currentThread().isInterrupted());
            onError(UploaderService.ERR_IO_EXCEP, 0);
        }
        if (s3 != null)
            s3.endUpload();
        mLogHelper.stop();
    }

    /**
     * Sends the cover file whole to info.host plus info.uploadUrl under info.uploadId, with the
     * same accept, return and retry rules as the video-part version. cur is only the part number
     * shown in logs and timeout labels.
     */
    private UploadPartResult tryUploadPart(UploadPartRequestResult info, long t, int cur, int partCount) {
        try {
            UploadPartResult pr = s3.putUploadFile(info.uploadId, info.host + info.uploadUrl, putObjectRequest.getCoverPath(), info.md5);
            if (checkRequestTimeoutFaild("tryUploadPart." + cur, pr))
                return null;
            if (pr != null) {
                if (mLogHelper != null) mLogHelper.log(pr.buildLog());
                if (!Thread.currentThread().isInterrupted()) {
                    if (pr.ok() && pr.isEtag(info.md5)) {
                        return pr;
                    } else if (!pr.retry()) {
                        return pr;
                    } else if (!Thread.currentThread().isInterrupted() && mContext != null &&
                            UploaderService.isNetworkAvailable(mContext)) {
                        long timeDelay = 2 * t;
                        SystemClock.sleep(timeDelay);
                        return tryUploadPart(info, timeDelay, cur, partCount);
                    }
                } else {
                    mLogHelper.log(String.format("method=tryUploadPart&message=currentThread interrupted&partNumber=%d", cur));
                }
            } else {
                if (mLogHelper != null)
                    mLogHelper.log(String.format("method=tryUploadPart&putUploadFile=null&partNumber=%d", cur));
            }
        } catch (Exception e) {
            Log.e("[sampleapp]UploadRunnable", "[tryUploadPart]Exception..." + e);
            e.printStackTrace();
            if (mLogHelper != null)
                mLogHelper.log(String.format("method=tryUploadPart&errorMessage=%s&partNumber=%d", e.getMessage(), cur));
            if (checkRequestTimeoutFaild("tryUploadPart." + cur, null))
                return null;
            if (!Thread.currentThread().isInterrupted() && mContext != null &&
                    UploaderService.isNetworkAvailable(mContext)) {
                long timeDelay = 2 * t;
                SystemClock.sleep(timeDelay);
                return tryUploadPart(info, timeDelay, cur, partCount);
            }
        }
        return null;
    }
}

/*
 * Sends a picture file as a multipart form field named pic1 and reads the reply as DataPicUpload,
 * taking the status of its first picture. The callback methods enqueue the call and hand the
 * callback a Boolean, a pid, or the value DataPicUpload.UploadStatus.getIcon makes from the pid.
 * They switch to the main thread when the callback asks for it, and failures arrive as code
 * -21001. uploadFile(File, ...) and uploadImage instead block until the reply arrives and return a
 * string. Both paths share buildRequest, which wraps the body to count bytes when progress is
 * wanted, and parse, which always closes the response.
 */
package com.sina.sinablog.network;

import android.text.TextUtils;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.config.BlogConfig;
import com.sina.sinablog.models.jsondata.DataPicUpload;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 图片上传 (图床): the file goes up as a multipart form to the picture host, which answers with a
 * DataPicUpload. The callers get the picture's URL, its pid, or (for the avatar) whether it was
 * taken. A picture whose ret is -1 or -6 was refused because the login cookie expired.
 */
public class FileUploader {

    private static final String PIC_UPLOAD_URL = BlogConfig.ApiUrls.picUpload;
    /**
     * What the sync uploads return when the login cookie expired (ArticleUploadService.TASK_COOKIE_EXPIRE).
     */
    private static final String TASK_COOKIE_EXPIRE = "task-cookie-expire";

    /**
     * percent is a fraction from 0 to 1, not a percentage: after 250,000 of 1,000,000 bytes it is
     * 0.25, and when the length is unknown or zero each write reports 1.
     */
    interface UploadProgressCallback {
        void onProgress(float percent);
    }

    /**
     * Its URL decides where uploadFileWithName posts, and its isMainThread flag decides whether
     * succeed and fail post to the main handler.
     */
    public static abstract class PicUploadCallback extends RequestCallback<DataPicUpload> {
        public PicUploadCallback(Object tag, String pageName) {
            super(tag, pageName);
        }

        @Override
        public Class<DataPicUpload> getClassForJsonData() {
            return DataPicUpload.class;
        }
    }

    /**
     * Answers the picture's URL.
     */
    public static void uploadPic(PicUploadCallback callback, File file, String mimeType, String fileName) {
        // Neither flag is set, so a taken picture answers with getIcon applied to its pid.
        uploadFileWithName(callback, file, mimeType, fileName, false, false);
    }

    /**
     * Answers the picture's URL.
     */
    public static void uploadFile(PicUploadCallback callback, File file, String mimeType, String fileName) {
        // Same call as uploadPic.
        uploadFileWithName(callback, file, mimeType, fileName, false, false);
    }

    /**
     * @param returnPid answer the picture's pid instead of its URL
     */
    public static void uploadFileWithFlag(PicUploadCallback callback, File file, String mimeType, String fileName, boolean returnPid) {
        uploadFileWithName(callback, file, mimeType, fileName, false, returnPid);
    }

    /**
     * Uploads to the callback's URL when it has one (the avatar), else to the picture host.
     *
     * @param returnSucc answer only whether the upload was taken (Boolean), e.g. for the avatar
     * @param returnPid  answer the picture's pid instead of its URL
     */
    public static void uploadFileWithName(final PicUploadCallback callback, File file, String mimeType, String fileName,
                                          final boolean returnSucc, final boolean returnPid) {
        // A URL set on the callback beforehand is kept, and only a null or empty one falls back to
        // the picture host. The callback then keeps that URL for fail's message.
        if (TextUtils.isEmpty(callback.getUrl())) {
            callback.setUrl(PIC_UPLOAD_URL);
        }
        callback.setRequestTime(System.currentTimeMillis());
        // No progress listener is passed here, so the callback uploads report no progress.
        Request request = buildRequest(callback.getUrl(), file, mimeType, fileName, null, callback.getTag());
        OkHttpUtils.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp thread. Only a SocketTimeoutException gets the "timeout"
                // reason; any other I/O failure gets an empty one.
                fail(callback, e instanceof SocketTimeoutException ? "timeout" : "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DataPicUpload data = parse(response);
                DataPicUpload.UploadStatus status = firstPicture(data);
                // returnSucc wins over returnPid and never fails: a refused or unreadable reply
                // reaches onRequestSucc as Boolean.FALSE, not onRequestFail.
                if (returnSucc) {
                    succeed(callback, Boolean.valueOf(data != null && data.isSucc()));
                } else if (data != null && data.isSucc() && status != null && !TextUtils.isEmpty(status.getPid())) {
                    succeed(callback, returnPid ? status.getPid() : DataPicUpload.UploadStatus.getIcon(status.getPid()));
                } else {
                    // The reason is the picture's own ret only when that is negative, e.g. "-6"; a
                    // missing status, or a ret of zero or more, gives "".
                    fail(callback, status != null && status.getRet() < 0 ? String.valueOf(status.getRet()) : "");
                }
            }
        });
    }

    /**
     * Uploads and answers the picture's pid, TASK_COOKIE_EXPIRE when the login expired, or "" when
     * the host took nothing.
     */
    public static String uploadFile(File file, String mimeType, String fileName, Object tag) throws IOException {
        return uploadImage(file, mimeType, fileName, tag);
    }

    /**
     * The same as uploadFile; the progress is posted as MediaUploadProgress for the file's path.
     */
    public static String uploadImage(File file, String mimeType, String fileName, Object tag) throws IOException {
        // Blocks the calling thread on execute until the reply has been read. An I/O failure is
        // thrown to the caller rather than turned into "".
        Request request = buildRequest(PIC_UPLOAD_URL, file, mimeType, fileName, new FileUploadProgressListener(file), tag);
        DataPicUpload data = parse(OkHttpUtils.getClient().newCall(request).execute());
        DataPicUpload.UploadStatus status = firstPicture(data);
        // A null status covers a failed HTTP status, a body that did not parse, and a reply with
        // no pictures.
        if (status == null) {
            return "";
        }
        // This is checked before the success flag, so a ret of -1 or -6 yields TASK_COOKIE_EXPIRE
        // whatever isSucc says. data is not null here, because firstPicture answers null for a
        // null reply.
        if (status.getRet() == -1 || status.getRet() == -6) {
            return TASK_COOKIE_EXPIRE;
        }
        return data.isSucc() && !TextUtils.isEmpty(status.getPid()) ? status.getPid() : "";
    }

    private static Request buildRequest(String url, File file, String mimeType, String fileName,
                                        final UploadProgressCallback progress, Object tag) {
        // A null type is turned into an empty string so that MediaType.parse is never handed null.
        final RequestBody fileBody = RequestBody.create(MediaType.parse(mimeType == null ? "" : mimeType), file);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("pic1", fileName, progress == null ? fileBody : new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return fileBody.contentType();
                    }

                    @Override
                    public long contentLength() throws IOException {
                        return fileBody.contentLength();
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        // Each writeTo call makes a new counter, so a body written a second time
                        // starts its progress again from zero.
                        final long total = contentLength();
                        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                            long written;

                            @Override
                            public void write(Buffer source, long byteCount) throws IOException {
                                // Progress is reported after the bytes are passed on, so written
                                // counts only what the real sink has accepted.
                                super.write(source, byteCount);
                                written += byteCount;
                                progress.onProgress(total > 0 ? (float) written / total : 1f);
                            }
                        });
                        fileBody.writeTo(counting);
                        // The Okio buffer holds bytes until it is flushed. Without this, the tail
                        // of the file would not reach the request and the last progress step would
                        // never be reported.
                        counting.flush();
                    }
                })
                .build();
        // The tag goes onto the OkHttp request, so the call can later be matched by it.
        return new Request.Builder().url(url).post(body).tag(tag).build();
    }

    /**
     * Null for a failed status or a body that is no DataPicUpload.
     */
    private static DataPicUpload parse(Response response) throws IOException {
        try {
            // Any non-2xx status or missing body counts as no reply.
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return OkHttpUtils.createGson().fromJson(response.body().string(), DataPicUpload.class);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Closes the response on every path, including the early null return and a thrown
            // exception.
            response.close();
        }
    }

    private static DataPicUpload.UploadStatus firstPicture(DataPicUpload data) {
        if (data == null || data.getData() == null || data.getData().pictureResultMap == null) {
            return null;
        }
        // Answers the first entry in the map's iteration order and ignores the rest; an empty map
        // falls through to null.
        for (Map.Entry<String, DataPicUpload.UploadStatus> e : data.getData().pictureResultMap.entrySet()) {
            return e.getValue();
        }
        return null;
    }

    private static void succeed(final PicUploadCallback callback, final Object result) {
        // With the flag set, the callback runs later on the main thread. Otherwise it runs at once
        // on the calling thread, which for the enqueued upload is the OkHttp thread.
        if (callback.isMainThread()) {
            BlogApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRequestSucc(result);
                }
            });
        } else {
            callback.onRequestSucc(result);
        }
    }

    /**
     * Code -21001 with the reason in the tag: "timeout", the picture's negative ret, or "".
     */
    private static void fail(final PicUploadCallback callback, String reason) {
        final ResponseResult<DataPicUpload> result = new ResponseResult<DataPicUpload>();
        result.setCode(-21001);
        result.setTag(reason);
        // The message carries the URL the upload went to, whether that is the picture host or the
        // callback's own URL.
        result.setMessage(callback.getUrl());
        if (callback.isMainThread()) {
            BlogApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRequestFail(result);
                }
            });
        } else {
            callback.onRequestFail(result);
        }
    }
}

/*
 * Writes a text log of upload activity to a file and later uploads the rotated log files as
 * feedback. An instance is used in order: start() opens the file named by the constructor in
 * VUpload's log directory for appending, each log() call writes one pipe-separated line and
 * flushes it, and stop() closes the writers and moves the file into VUpload's temp directory once
 * it passes the size limit. The static sendUploadLog() then asks the server for an upload address
 * and posts every file in that temp directory, deleting each one once the server accepts it. All
 * paths, device fields and user credentials come from the static state in VUpload.
 */
package com.yixia.upload;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.yixia.upload.client.YixiaS3Client;
import com.yixia.upload.provider.UploaderProvider;
import com.yixia.upload.util.DeviceUtils;
import com.yixia.upload.util.FileUtils;
import com.yixia.upload.util.NetworkUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 日志帮助类
 */
public class UploadLogHelper {

    public final static String TAG = "LogHelper";
    public static final int LOG_CODE_ERROR_UPLOAD_GET_UPLOADID_FAILED = 11101;//开始上传，获取uploadid失败。
    public static final int LOG_CODE_ERROR_UPLOAD_COVER_FAILED = 11102;//上传封面失败。
    public static final int LOG_CODE_ERROR_UPLOAD_MERGER_FAILED = 11103;//合并分段失败。
    public static final int LOG_CODE_ERROR_COVER_EXIST = 11105;//上传封面后，发现已经存在封面了。
    public static final int LOG_CODE_ERROR_VIDEO_EXIST = 11106;//上传成功发现已经存在视频了。
    public static final int LOG_CODE_ERROR_UPLOAD_REFRESHID_FAILED = 11107;//刷新uploadid失败次数错误。
    public static final int LOG_CODE_ERROR_UPLOAD_REMOVE_FAILED = 11108;//删除分段失败次数错误。
    public static final int LOG_CODE_ERROR_UPLOAD_PART_FAILED = 11109;//上传分段失败次数错误。
    public static final int LOG_CODE_ERROR_UPLOAD_GET_PART_INFO_FAILED = 11110;//获取分段信息失败错误
    public static final int LOG_CODE_ERROR_UPLOAD_SERVER_ERROR = 26910;
    /**
     * 1024 * 512 = 524288 bytes; the check in stop() is strictly greater, so a file of exactly
     * 524288 bytes stays where it is.
     */
    private static final int MAX_FILE_SIZE = 1024 * 512;//日志文件超过这个长度时，stop()会把它复制到上传临时目录并删除原文件
    /**
     * File name only, resolved against VUpload.getUploadLogPath() when start() runs.
     */
    private String mLogName;
    public static final String UPLOAD_LOG = "Android_Upload_Log";
    private PrintWriter mLogPrintWriter;
    private FileWriter mLogFileWriter;
    /**
     * Set by start() and read by stop(), so stop() relies on start() having run first.
     */
    private File file;
    
    public UploadLogHelper(String logName) {
        mLogName = logName;
    }
    
    /**
     * 将日志文件复制到上传临时目录，复制成功后删除原文件。
     */
    public static void copyUploadLogToUploadTempDirecotry() {
        // Uses the fixed UPLOAD_LOG_FILENAME rather than an instance's log name, so it only moves
        // the log written under that name.
        File file = new File(VUpload.getUploadLogPath(), VUpload.UPLOAD_LOG_FILENAME); 
        // length() returns 0 for a missing file, so both a missing and an empty log are skipped;
        // unlike stop() there is no size threshold here.
        if (file.length() > 0) {
            // The current time in milliseconds becomes the file name, for example 1700000000000,
            // so each rotated log gets its own name in the temp directory.
            String date = String.valueOf(new Date().getTime());
            File saveFile = new File(VUpload.getUploadTempPath(), date);
            // The original is deleted only after the copy reports success, so a failed copy leaves
            // the log in place to be tried again.
            if (FileUtils.fileCopy(file, saveFile)) {
                file.delete();
            }
        }
    }
    
    /**
     * 获取该视频的scid，查不到时返回空字符串
     * @param videoPath 视频Path
     */
    public static String getScid(String videoPath) {
        String scid = "";
        // Without a Context from VUpload.initialize(), or after onDestory(), the query cannot run
        // and the empty string is returned.
        if(VUpload.getContext() == null) return scid;
        try {
            ContentResolver resolver = VUpload.getContext().getContentResolver();
            if(resolver == null) return scid;
            // Selects rows whose _data column equals videoPath and returns only the upload_scid
            // column.
            Cursor item = resolver.query(UploaderProvider.CONTENT_URI, new String[] {
                    "upload_scid"
            }, "_data=?", new String[] {
                videoPath
            }, null);
            // Only the first matching row is read; with no match scid stays empty.
            if (item.moveToFirst()) {
                scid = item.getString(item.getColumnIndex("upload_scid"));
            }
            item.close();
        } catch (Exception e) {
            
        }
        return scid;
    }
    
    /**
     * 发送log,发送成功后删除
     * @param context
     */
    public static void sendUploadLog(Context context) {
        try {
            // Without a network connection nothing is attempted, and the temp files stay for a
            // later call.
            if (!NetworkUtils.isNetworkAvailable(context))
                return;
            // Sends the whole temp directory, where stop() and
            // copyUploadLogToUploadTempDirecotry() place rotated logs.
            upload_feedback(context, UploadLogHelper.UPLOAD_LOG, new File(VUpload.getUploadTempPath()));
        } catch (Exception e) {
            Log.e("MM", e.toString());
        } catch (OutOfMemoryError e) {
            Log.e("MM", e.toString());
        }
    }
    
    /**
     * 上传log
     * 
     * @param contentName
     * @param file
     */
    public static void upload_feedback(final Context context, final String contentName, final File file) {
        Log.e("MM", "upload_feedback.file.p=" + file.getPath() + ",contentName=" + contentName);

        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        // token and package_name are added only when they are non-null and non-empty; the other
        // device fields are always sent.
        if (VUpload.getUserToken() != null && !"".equals(VUpload.getUserToken())) {
            params.put("token", VUpload.getUserToken());
        }
        if (context.getApplicationContext().getPackageName() != null && !"".equals(context.getApplicationContext().getPackageName())) {
            params.put("package_name", context.getApplicationContext().getPackageName());
        }

        params.put("model", DeviceUtils.getManufacturer() + "_" + DeviceUtils.getDeviceModel());
        params.put("ver", DeviceUtils.getVerName(context));
        params.put("os", YixiaS3Client.getOs());
        params.put("isuser", "0");
        // 先请求上传地址，再把临时目录里的每个日志文件传到该地址
        client.post("https://api.video-app.example/m/request_feedback.json", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseJSONObject) {
                // Both the HTTP status and the "status" field in the JSON body must be 200 before
                // any file is sent.
                if (statusCode == 200) {
                    if (responseJSONObject == null)
                        return;
                    try {
                        int status = responseJSONObject.optInt("status");
                        if (status == 200) {
                            String url = responseJSONObject.optString("url");
                            // Also rejects the literal text "null", which optString can return
                            // when the JSON value is null.
                            if (url == null || "".equals(url) || "null".equals(url))
                                return;
                            if (url == null || file == null) {
                                return;
                            }
                            // The target must be an existing directory; a plain file passed here
                            // is ignored.
                            if (!file.exists() || !file.isDirectory()) {
                                return;
                            }
                            for (final File logFile : file.listFiles()) {
                                // 1048576 bytes is 1 MiB; larger files are deleted without being
                                // uploaded, so they never reach the server.
                                if (logFile != null && logFile.exists() && logFile.length() > 1048576)
                                    logFile.delete();
                                else {
                                    try {
                                        // errlog, content and vend are put again on each pass, so
                                        // each request carries the current file under the same
                                        // keys.
                                        params.put("errlog", logFile);
                                        params.put("content", contentName);
                                        params.put("vend", VUpload.getVend());
                                        client.post(url, params, new AsyncHttpResponseHandler() {

                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                                                // A file is deleted only on an HTTP 200 reply; on
                                                // failure it stays in the temp directory for the
                                                // next sendUploadLog() call.
                                                if (statusCode == 200) {
                                                    try {
                                                        logFile.delete();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                                                error.printStackTrace();
                                            }

                                        });
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /***
     * 打开日志文件
     */
    public void start() {
        try {
            // The constructor's log name resolved against VUpload.getUploadLogPath().
            file = new File(VUpload.getUploadLogPath(), mLogName);
            // Opens in append mode, so lines from earlier sessions stay in the file until stop()
            // rotates it.
            mLogFileWriter = new FileWriter(file, true);
            mLogPrintWriter = new PrintWriter(mLogFileWriter);
        } catch (IOException e) {
            Log.e(TAG, "start", e);
        } catch (Exception e) {
            Log.e(TAG, "start", e);
        }
    }

    /***
     * 关闭日志文件，文件过大时复制到上传临时目录
     */
    public void stop() {
        // The PrintWriter is flushed and closed before the FileWriter beneath it, and both
        // references are cleared so a second stop() skips the closes.
        if (mLogPrintWriter != null) {
            try {
                mLogPrintWriter.flush();
                mLogPrintWriter.close();
                mLogPrintWriter = null;
            } catch (Exception e) {
                Log.e(TAG, "stop", e);
            }
        }
        if (mLogFileWriter != null) {
            try {
                mLogFileWriter.close();
                mLogFileWriter = null;
            } catch (IOException e) {
                Log.e(TAG, "stop", e);
            } catch (Exception e) {
                Log.e(TAG, "stop", e);
            }
        }
        // Runs after both writers are closed so the length read and the copy see every written
        // line.
        if (file.exists() && file.length() > MAX_FILE_SIZE) {
            String date = String.valueOf(new Date().getTime());
            File saveFile = new File(VUpload.getUploadTempPath() , date);
            if (FileUtils.fileCopy(file, saveFile)) {
                // As in copyUploadLogToUploadTempDirecotry(), the original is removed only after a
                // successful copy, and the next start() creates a fresh file.
                file.delete();
            }
        }
    }

    /**
     * 写上传日志
     * 
     * @param log
     */
    public void log(String log) {
        try {
            // The access token is the stored access token when set, otherwise the user token,
            // following VUpload.getSinaAccessTokenOrUserToken().
            String userInfo = String.format("suid=%s&accessToken=%s",
                    VUpload.getUserSuid(), VUpload.getSinaAccessTokenOrUserToken());
            // Line layout: time|appVersion(sdk sdkVersion;package)|model
            // release|networkType|ip|upload|suid=..&accessToken=..|message; this variant writes
            // the time in milliseconds.
            mLogPrintWriter.println(String.format(
                    "%s|%s(sdk %s;%s)|%s %s|%s|%s|upload|%s|%s",
                    System.currentTimeMillis() + "",
                    VUpload.getAppVersionName(),
                    VUpload.UPLOAD_SDK_VERSION, VUpload.getPackageName(),
                    DeviceUtils.getDeviceModel(),
                    DeviceUtils.getReleaseVersion(),
                    NetworkUtils.getNetworkTypeName(VUpload.getContext()),
                    NetworkUtils.getIPAddress(true), userInfo, log));
            // Flushed per line so the file length that stop() checks, and any copy, already holds
            // this line.
            mLogPrintWriter.flush();
            // Echo to logcat happens only when VUpload debug mode is on.
            if (VUpload.isLog()) {
                Log.e(TAG, log);
            }
        } catch (Exception e) {
            Log.e(TAG, "log", e);
        }
    }
    
    /**
     * 上传请求信息
     */
    public static class RequestInfo {
        public String requestIP = "";
        public String requestURL = "";
        public long requestTime;
        public long requestStartTime;
        public long requestEndTime;
        public long sendSize = 0L;
        public long receiveSize = 0L;
        public int httpCode;
        public String httpBody = "";
        public String extra = "";
        
        /**
         * Produces ten pipe-separated fields:
         * ip|url|0|0|requestTime|sendSize|receiveSize|httpCode|httpBody|extra. The third and
         * fourth are always 0, and requestStartTime and requestEndTime are not written.
         */
        public String format() {
            // A null extra is turned into "" so the last field reads empty instead of the text
            // "null".
            if (extra == null) 
                extra = "";
            return String.format("%s|%s|%s|%s|%s|%s|%s|%s|%s|%s", requestIP, requestURL, String.valueOf(0), String.valueOf(0), String.valueOf(requestTime), String.valueOf(sendSize), String.valueOf(receiveSize), String.valueOf(httpCode), httpBody, extra);
        }
        
        /**
         * Builds extra as a query-like string with every key prefixed by "&": {a=1, b=2} gives
         * "&a=1&b=2" in HashMap iteration order, which is not insertion order. A null map leaves
         * extra unchanged.
         */
        public void setRequestParams(HashMap<String, Object> params) {
            if (params != null) {
                StringBuffer buf = new StringBuffer();
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    buf.append("&");
                    buf.append(key);
                    buf.append("=");
                    buf.append(params.get(key));
                }
                extra = buf.toString();
            }
        }
    }
    
    /**
     * 写上传请求信息到日志
     * @param request
     */
    public void log(RequestInfo request) {
        try {
            String userInfo = String.format("suid=%s&accessToken=%s", VUpload.getUserSuid(), VUpload.getSinaAccessTokenOrUserToken());
            String requestInfo = request.format();
            // Dividing by 1000 gives whole seconds, for example 1700000000123 ms becomes
            // 1700000000.
            mLogPrintWriter.println(String.format("%s|%s(sdk %s;%s)|%s %s|%s|%s|upload|%s|%s", System.currentTimeMillis() / 1000l + "", VUpload.getAppVersionName(),
                VUpload.UPLOAD_SDK_VERSION, VUpload.getPackageName(), DeviceUtils.getDeviceModel(), DeviceUtils.getReleaseVersion(), NetworkUtils.getNetworkTypeName(VUpload.getContext()),
                NetworkUtils.getIPAddress(true), userInfo, requestInfo));
            mLogPrintWriter.flush();
            if (VUpload.isLog()) {
                Log.e(TAG, requestInfo);
            }
        } catch (Exception e) {
            Log.e(TAG, "log", e);
        }
    }
}

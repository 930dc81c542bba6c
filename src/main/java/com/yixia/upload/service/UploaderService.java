/*
 * Queues video uploads on one background thread and keeps each upload's state in a content
 * provider table, with one row per video file path. start looks up or inserts the row for a path,
 * puts failed or paused rows back into the queue, and passes the details to uploadS3. uploadS3
 * applies the network policy, builds a PutObjectRequest and submits an UploadRunnable to
 * ThreadPool. Listeners on the request write status, percent and rate back to the row and
 * broadcast them inside this app's package. stop, remove, deleteLocUploadRecord and errorAll
 * change or delete rows and cancel queued work, and the next upload after a stop creates a new
 * pool.
 */
package com.yixia.upload.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.yixia.upload.UploadLogHelper;
import com.yixia.upload.VUpload;
import com.yixia.upload.client.YixiaS3Client;
import com.yixia.upload.internal.UploadRunnable;
import com.yixia.upload.model.PutObjectRequest;
import com.yixia.upload.model.UploadRemoveResult;
import com.yixia.upload.provider.UploaderProvider;
import com.yixia.upload.util.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 后台处理上传服务
 *
 */
public class UploaderService extends Service {

    /**
     * Most log lines use this tag; stop, remove and errorAll log under "yixiaupload", and the pool
     * and completion steps log under "MM".
     */
    protected static final String TAG = "UploaderService";
    /**
     * Message code read by UploaderHandler: it clears mNeedStartAll and, when mNeedStopError is
     * set, runs errorAll.
     */
    private static final int HANDLE_STOP_ERROR = 1;
    /**
     * 网络或超时
     */
    public static final int ERR_TIME_OUT = -201;
    /**
     * IO异常
     */
    public static final int ERR_IO_EXCEP = -202;
    /**
     * 客户端中断
     */
    public static final int ERR_INTERUPT = -203;
    /**
     * 服务端上传参数异常
     */
    public static final int ERR_NET_EXCEP = -204;
    /**
     * 上传授权过期
     */
    public static final int ERR_UPLOAD_ACCESS_TOKEN_EXPIRES = -205;
    /**
     * 上传开始
     */
    public static final int INF_STARTING = 100;
    /**
     * 上传进度
     */
    public static final int INF_PROGRESS = 101;
    /**
     * 上传速率
     */
    public static final int INF_UPLOAD = 102;
    /**
     * 上传完成
     */
    public static final int INF_COMPLETE = 103;
    /**
     * 上传分块完成
     */
    public static final int INF_COMPLETE_PART = 104;
    /**
     * The info listener passes this type through with only the common extras (type, path, ext,
     * key, size) and sets no column.
     */
    public static final int INF_COMPLETE_SEND_WEIBO = 105;
    /**
     * 上传任务已删除
     */
    public static final int INF_REMOVE = 106;
    /**
     * Info type whose broadcast carries upload_number 0 and no status extra.
     */
    public static final int INF_REUPLOAD = 107;
    /**
     * 上传方式，任意网络
     */
    public static final int UPLOAD_TYPE_ALWAYS = 1;
    /**
     * 上传方式，WIFI
     */
    public static final int UPLOAD_TYPE_WIFI = 0;
    /**
     * Action of every broadcast sent here; each intent is limited to this app's package with
     * setPackage.
     */
    public static final String BROADCAST_UPLOAD_ACTION = "com.yixia.vcamera.upload.broadcast";
    /**
     * Returned by onBind, so clients in the same process call start, stop and remove directly on
     * this instance.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Assigned in onCreate before the first stop call; stop returns false and some listeners skip
     * table writes while it is null.
     */
    private ContentResolver mResolver;
    /**
     * True between onCreate and onDestroy.
     */
    private volatile boolean mCreated;
    /**
     * Built lazily by uploadS3 and set to null by stop; remove, deleteLocUploadRecord and the
     * listeners check it for null before using it.
     */
    private ThreadPool mThreadPool;
    /**
     * Writes to "log_upload.log"; start calls its start() before logging through it.
     */
    private UploadLogHelper mLogHelper;
    private volatile boolean mStartRemoveVideo;
    private long mTimeoutStart;
    private volatile boolean mStartAllProcess;
    /**
     * Read by UploaderHandler: errorAll runs for HANDLE_STOP_ERROR only while this is true, and
     * mNeedStartAll is cleared there.
     */
    private volatile boolean mNeedStopError;
    private volatile boolean mNeedStartAll;

    @Override
    public IBinder onBind(Intent intent) {
        // The same binder goes to every client, so all bindings reach one service object and its
        // one upload queue.
        return mBinder;
    }

    public class LocalBinder extends Binder {
        /**
         * Gives bound clients the outer service instance.
         */
        public UploaderService getService() {
            return UploaderService.this;
        }
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true when any network from getAllNetworkInfo is connected; a missing manager, a
        // null array or any exception gives false.
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conManager == null) {
            return false;
        }
        boolean retVal = false;
        try {
            // Every network type counts, so mobile data with wifi off still gives true here even
            // though uploadS3 may then hold the upload back.
            NetworkInfo[] infos = conManager.getAllNetworkInfo();
            if (infos == null)
                return false;
            for (NetworkInfo aInfo : infos) {
                if (aInfo.isConnected()) {
                    retVal = true;
                    break;
                }
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    /**
     * 判断wifi是否启动
     */
    private boolean isWifiAvailable() {
        // Looks only at the wifi network; uploadS3 uses the result to decide whether the
        // configured upload type must allow any network.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info.isConnected();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The resolver must be set before stop(true) below, or stop returns false without touching
        // the table.
        mResolver = getContentResolver();
        mLogHelper = new UploadLogHelper("log_upload.log");
        new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED").addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mCreated = true;
        // At creation no pool exists yet, so this only marks rows left with status 1, 4 or 2 as
        // error, which lets start resume them later.
        stop(true);
    }

    @Override
    public void onDestroy() {
        // Cleared before the shutdown so the flag is false while the pool is cancelled and running
        // rows are marked error.
        mCreated = false;
        stop(true);
        super.onDestroy();
    }

    /**
     * Returns false only when key, videoPath or thumbPath is empty; otherwise true, even when
     * nothing is queued (no network, or a row already done). Example: an existing row with status
     * DONE is neither updated nor uploaded, and the call still returns true.
     */
    public boolean start(String key, String videoPath, String thumbPath,
                         int duration, String suid, int targetStatus, String location,
                         String locationText, String theme, final String title, boolean uploadReally, String importFile) {
        mLogHelper.start();
        Log.e(TAG, "key=" + key + "-videoPath=" + videoPath + "-coverPath="
                + thumbPath + "-duration=" + duration + "-suid=" + suid
                + "-targetStatus=" + targetStatus + "-location=" + location
                + "-locationText=" + locationText + "-themeInfo=" + theme);
        // location, theme and the other arguments may be null; only these three are required.
        if (StringUtils.isEmpty(key) || StringUtils.isEmpty(videoPath)
                || StringUtils.isEmpty(thumbPath)
                ) {
            return false;
        } else {
            mLogHelper.log("start");
            Log.e(TAG, "start");
            // Same lock as stop, so a stop cannot shut down and drop mThreadPool in the middle of
            // this lookup, update and queueing.
            synchronized (this) {
                // Finds the row by _data equal to videoPath. Indexes 1, 2, 3, 6, 7 and 8 are read
                // by position, so the first nine projection entries must keep this order; later
                // columns are looked up by name.
                Cursor cursor = mResolver.query(UploaderProvider.CONTENT_URI, //
                        new String[]{"key", MediaStore.Video.Media.DATA, "upload_id", "thumb", "duration",
                                "created_time", "upload_scid", "upload_number", "_id",
                                "col_upload_target_status",
                                "col_upload_status", "status",
                                "upload_really",
                                "col_upload_suid",
                                "upload_part_size",
                                "upload_base_storage",
                                "video_upload_status",
                                "image_upload_status",
                                "upload_send_weibo_content"
                        }, //_data is uploadtable param
                        MediaStore.Video.Media.DATA + "=?", new String[]{videoPath},
                        null
                );
                // Only the first matching row is used when a path has several rows.
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(1);
                    String uploadId = cursor.getString(2);
                    String thumb = cursor.getString(3);
                    // The caller's duration is used; the stored duration column is not read.
                    int duration2 = duration;
                    // Becomes both the new created_time and the request's start time; remove later
                    // measures elapsed seconds from created_time.
                    long updateTime = System.currentTimeMillis();
                    String scid = cursor.getString(6);
                    int uploadNumber = cursor.getInt(7);
                    long id = cursor.getLong(8);
                    final int uploadTargetstatus = cursor.getInt(cursor.getColumnIndex("col_upload_target_status"));
                    final int uploaderStatus = cursor.getInt(cursor.getColumnIndex("status"));
                    final int uploadStatus = cursor.getInt(cursor.getColumnIndex("col_upload_status"));
                    final int realleyUpload = cursor.getInt(cursor.getColumnIndex("upload_really"));
                    int partSize = cursor.getInt(cursor.getColumnIndex("upload_part_size"));
                    final int videoUploadStatus = cursor.getInt(cursor.getColumnIndex("video_upload_status"));
                    final int imageUploadStatus = cursor.getInt(cursor.getColumnIndex("image_upload_status"));
                    final String suid1 = cursor.getString(cursor.getColumnIndex("col_upload_suid"));
                    String baseStorage = cursor.getString(cursor.getColumnIndex("upload_base_storage"));
                    cursor.close();
                    ContentValues values = new ContentValues();
                    values.put("created_time", updateTime);
                    values.put("col_upload_suid", suid);
                    // A restart clears col_upload_status and the failure-dialog flag.
                    values.put("col_upload_status", 0);
                    values.put("upload_faild_show_dialog", 0);
                    if (StringUtils.isNotEmpty(theme)) {
                        values.put("upload_theme", theme);
                    }
                    //保存原始地址的状态
                    if (videoUploadStatus == 200) {
                        values.put("video_upload_status", 200);
                    }
                    if (imageUploadStatus == 200) {
                        values.put("image_upload_status", 200);
                    }
                    // Error or paused rows go back to the init (queued) state; rows in other
                    // states keep their status.
                    if (uploaderStatus == UploaderProvider.STATUS_ERROR || uploaderStatus == UploaderProvider.STATUS_PAUSE) {
                        values.put("status", UploaderProvider.STATUS_INIT); //排队中 未开始
                    }
                    // Done rows are never updated, so a finished upload keeps its created_time and
                    // suid.
                    if (uploaderStatus != UploaderProvider.STATUS_DONE) {
                        mResolver.update(
                                ContentUris.withAppendedId(UploaderProvider.CONTENT_URI, id), //
                                values, null, null);
                        Log.e(TAG, "start..." + "status:" + uploaderStatus + " uploadStatus:" + uploadStatus + " uploadTargetStatus:" + uploadTargetstatus + " realleyUpload:" + realleyUpload + " suid:" + suid1 + " suid" + "1:" + suid);
                    }
                    // Rows marked for removal that were not in init state are uploaded again with
                    // isReupload true. uploaderStatus was read before the update above, so an
                    // ERROR row still takes this branch although the table now holds INIT for it.
                    if (uploadTargetstatus == UploaderProvider.UPLOAD_TARGET_STATUS_REMOVE && uploaderStatus != UploaderProvider.STATUS_INIT) {//补传
                        uploadS3(key, path, thumb, uploadId, duration2,
                                updateTime, scid, uploadNumber, true, partSize, baseStorage, uploadTargetstatus, title, uploadReally, importFile);
                    } else {
                        // Any other unfinished row resumes with its stored uploadId, scid, part
                        // count, part size and base storage; done rows queue nothing.
                        if (uploaderStatus != UploaderProvider.STATUS_DONE) {
                            uploadS3(key, path, thumb, uploadId, duration2,
                                    updateTime, scid, uploadNumber, partSize, baseStorage, uploadTargetstatus, title, uploadReally, importFile);
                        }
                    }
                } else {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    // A new row starts at upload_number 0, and the call below passes part size 0,
                    // empty base storage and null uploadId and scid, so the upload starts fresh.
                    ContentValues values = new ContentValues();
                    values.put("key", key);
                    values.put("duration", duration);
                    values.put(MediaStore.Video.Media.DATA, videoPath);
                    values.put("upload_location", location == null ? "" : location);
                    values.put("upload_location_text", locationText == null ? "" : locationText);
                    values.put("thumb", thumbPath);
                    values.put("col_upload_suid", suid);
                    // The access token is captured from VUpload at insert time.
                    values.put("access_token", VUpload.getSinaAccessToken());
                    values.put("upload_number", 0);
                    values.put("col_upload_status", 0);
                    values.put("upload_complate_show_dialog", 0);
                    values.put("upload_faild_show_dialog", 0);
                    values.put("col_upload_target_status", targetStatus);
                    values.put("upload_really", 0);
                    values.put("upload_theme", theme);
                    values.put("upload_first", 0);
                    values.put("image_upload_status", 0);
                    // An insert failure is ignored, and the upload below is still attempted.
                    try {
                        mResolver.insert(UploaderProvider.CONTENT_URI, values);
                    } catch (Exception e) {
                    }
                    // 检测当前网络，是否启用上传任务
                    if (!isNetworkAvailable(getApplicationContext())) {
                        return true;
                    }
                    mLogHelper.log("start.uploadS3=");
                    uploadS3(key, videoPath, thumbPath, null, duration, System
                            .currentTimeMillis(), null, 0, 0, "", targetStatus, title, uploadReally, importFile);
                }
                return true;
            }
        }
    }

    /**
     * Shuts the pool down, which cancels the running and pending uploads, and drops it. It then
     * marks every row with status 1, 4 or 2 as ERROR when error is true, or PAUSE when false.
     * Returns true only if at least one row changed; false when the resolver is null or the update
     * throws.
     */
    public boolean stop(boolean error) {
        synchronized (this) {
            if (mThreadPool != null) {
                mThreadPool.shutdown();
            }
            // The next uploadS3 call builds a fresh pool, because a shut-down executor cannot take
            // new tasks.
            mThreadPool = null;
            ContentValues v = new ContentValues();
            if (error) {
                Log.e("yixiaupload", "stop() 所有正在运行的任务都标记为ERROR");
                v.put("status", UploaderProvider.STATUS_ERROR);
            } else {
                Log.e("yixiaupload", "stop() 所有正在运行的任务都标记为暂停");
                v.put("status", UploaderProvider.STATUS_PAUSE);
            }

            try {
                if (mResolver == null) {
                    return false;
                }
                // Only these three status values are changed; rows in any other state, done ones
                // included, keep their status.
                String pWhere = "status in (1,4,2)";
                Log.e("yixiaupload", "pWhere=" + pWhere);
                return mResolver.update(UploaderProvider.CONTENT_URI, v,
                        pWhere, null) > 0;
            } catch (Exception e) {
                return false;
            }
        }

    }

    /**
     * Cancels the queued task for the path. A row with status 4 is deleted at once; otherwise the
     * row is marked REMOVE and, when a network is up, removal is asked of the server. The row is
     * deleted and INF_REMOVE broadcast only when the server answers ok. The return value reflects
     * only the local marking update.
     */
    public boolean remove(String path) {
        Log.e("yixiaupload", "remove:" + path);
        if (!StringUtils.isNotEmpty(path)) {
            return false;
        }
        Cursor cursor = mResolver.query(UploaderProvider.CONTENT_URI, //
                new String[]{"_id", "upload_scid", "created_time", "upload_number", "status"}, //_data is uploadtable param
                MediaStore.Video.Media.DATA + "=?", new String[]{path},
                null);
        if (cursor.moveToFirst()) {
            long id = cursor.getLong(0);
            String scid = cursor.getString(1);
            long createTime = cursor.getLong(2);
            int uploadNumber = cursor.getInt(3);
            int stats = cursor.getInt(4);
            // Turns created_time into elapsed whole seconds, e.g. a row created 90,500 ms ago
            // gives 90.
            createTime = System.currentTimeMillis() - createTime;
            createTime = createTime / 1000;
            // Estimates uploaded bytes at 131072 per part, e.g. 3 parts give 393216.
            long uploadedSize = uploadNumber * 131072;
            File file = new File(path);
            // File.length gives 0 when the file no longer exists.
            long fileLength = file.length();
            cursor.close();
            if (mThreadPool != null) {
                // Cancels this path's upload if it is still queued or running.
                mThreadPool.remove(path);//删除线程池中的任务
            }
            // Rows with status 4 are removed locally with no server call.
            if (stats == 4) {
                mResolver.delete(
                        ContentUris.withAppendedId(UploaderProvider.CONTENT_URI, id),
                        null, null);
                cursor.close();
                return true;
            }
            ContentValues values = new ContentValues();
            // This mark is what start checks to choose the reupload branch if the same path is
            // started again.
            values.put("col_upload_target_status", UploaderProvider.UPLOAD_TARGET_STATUS_REMOVE);
            values.put("upload_really", 0);
            boolean retult = mResolver == null ? false :
                    mResolver.update(
                            ContentUris.withAppendedId(
                                    UploaderProvider.CONTENT_URI, id),
                            values, null, null) > 0;
            // With no network the row stays marked REMOVE and no server call is made.
            if (isNetworkAvailable(getApplicationContext())) {
                // Sends the scid, elapsed seconds, estimated uploaded bytes and file length taken
                // from the row and the file.
                UploadRemoveResult remove = UploadRunnable.tryRemoveUploader(
                        1000L, getApplicationContext(), scid,
                        (int) createTime, uploadedSize, fileLength);
                // A null result counts as not removed, so the row is kept.
                boolean removed = remove != null && remove.ok();
                if (removed) {
                    if (mResolver != null) {
                        mResolver.delete(
                                ContentUris.withAppendedId(UploaderProvider.CONTENT_URI, id),
                                null, null);
                    }
                    Intent intent = new Intent(BROADCAST_UPLOAD_ACTION).setPackage(getPackageName());
                    intent.putExtra("type", INF_REMOVE);
                    intent.putExtra("path", path);
                    sendBroadcast(intent);
                }
            }
            // Reports only whether the local REMOVE mark was written, whatever the server
            // answered.
            return retult;
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return false;
    }

    /**
     * Deletes the local row and cancels its task without any server call. Returns the number of
     * deleted rows, or -1 when the path is empty, no row matches or the resolver is null.
     */
    public int deleteLocUploadRecord(String path) {
        if (StringUtils.isNotEmpty(path)) {
            Cursor query = mResolver.query(UploaderProvider.CONTENT_URI, //
                    new String[]{"_id", "upload_scid", "created_time", "upload_number", "status"}, //_data is uploadtable param
                    MediaStore.Video.Media.DATA + "=?", new String[]{path},
                    null);
            if (query.moveToFirst()) {
                long id = query.getLong(0);
                query.close();
                if (mThreadPool != null) {
                    mThreadPool.remove(path);//删除线程池中的任务
                }
                return mResolver == null ? -1 : mResolver.delete(
                        ContentUris.withAppendedId(UploaderProvider.CONTENT_URI, id),
                        null, null);
            }
            if (query != null && !query.isClosed()) {
                query.close();
            }
            return -1;
        }
        return -1;
    }

    /**
     * 单线程上传任务队列
     */
    private static class ThreadPool {

        /**
         * Maps a video path to its upload future. Queueing the same path again replaces the entry,
         * and the earlier future keeps its place in the executor.
         */
        private HashMap<String, Future<Runnable>> mTasks;

        /**
         * One worker thread, so uploads run one at a time in submission order.
         */
        private ExecutorService mQueue;

        /**
         * Makes shutdown run only once; a stopped pool is not reused because stop drops it.
         */
        private boolean mStopped = false;

        public ThreadPool() {
            mTasks = new HashMap<String, Future<Runnable>>(6);
            mQueue = Executors.newSingleThreadExecutor();
        }

        /**
         * submit(task, task) makes the future's result the runnable itself; the lock is the same
         * one shutdown uses.
         */
        public void queue(Runnable task, String url) {
            synchronized (this) {
                Future<Runnable> ft = mQueue.submit(task, task);
                mTasks.put(url, ft);
            }
        }

        /**
         * cancel(true) interrupts an upload that is running and keeps a queued one from starting.
         * Returns false for a path with no entry, e.g. after complete or an earlier remove.
         */
        public boolean remove(String url) {
            if (mTasks.containsKey(url)) {
                Future<Runnable> ft = mTasks.get(url);
                ft.cancel(true);
                mTasks.remove(url);
            } else {
                return false;
            }
            return true;
        }

        /**
         * Drops the finished path so the "size" extra on later broadcasts counts one task fewer;
         * the loop below only logs the remaining keys.
         */
        public void complete(String url) {
            Log.e("MM", "complete-----.url=" + url);
            if (mTasks.containsKey(url)) {
                Log.e("MM", "containsKey=");
                mTasks.remove(url);
            }
            Set<Map.Entry<String, Future<Runnable>>> entrys = mTasks.entrySet();
            Iterator<Map.Entry<String, Future<Runnable>>> it = mTasks.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Future<Runnable>> me = it.next();
                Log.e("MM", "key=" + me.getKey());
            }
        }

        /**
         * shutdownNow interrupts the running upload and discards queued ones; the map is cleared
         * first so no stale futures remain.
         */
        public void shutdown() {
            synchronized (this) {
                if (!mStopped) {
                    mTasks.clear();
                    mQueue.shutdownNow();
                    mStopped = true;
                }
            }

        }
    }

    /**
     * Entry point for a normal (non-reupload) upload; it forwards with isReupload false.
     */
    private void uploadS3(String key, final String videoPath, String coverPath,
                          String uploadId, int duration, long startTime, String scid, int number, int partSize, String baseStorage, int targetStatus, String title, boolean uploadReally, String importFile) {
        uploadS3(key, videoPath, coverPath, uploadId, duration, startTime, scid, number, false, partSize, baseStorage, targetStatus, title, uploadReally, importFile);
    }

    /**
     * 支持分片上传后的补传
     *
     * @param key
     * @param videoPath
     * @param coverPath
     * @param uploadId
     * @param duration
     * @param startTime
     * @param scid
     * @param number     已上传的分片数
     * @param isReupload 是否补传
     */
    private void uploadS3(final String key, final String videoPath, String coverPath,
                          String uploadId, int duration, long startTime, String scid, int number,
                          boolean isReupload, int partSize, String baseStorage, final int targetStatus, final String title, boolean uploadReally, String importFile) {

        // Without wifi the upload goes ahead only if VUpload's upload type is UPLOAD_TYPE_ALWAYS.
        // Example: mobile data with type UPLOAD_TYPE_WIFI (0) returns here, and the row keeps the
        // state start wrote.
        if (!isWifiAvailable()) {
            if (VUpload.getUploadTyper()!=UPLOAD_TYPE_ALWAYS)
            return;
        }
        // Selection arguments the listeners use to update this video's row by _data.
        final String[] pArgs = new String[]{videoPath};
        if (mThreadPool == null) {
            mThreadPool = new ThreadPool();
        }
        // Part number, part size, uploadId and scid let the upload resume after parts already
        // sent.
        PutObjectRequest request = new PutObjectRequest(key, videoPath, startTime, targetStatus, uploadReally);
        request.setDuration(duration);//上传时长
        request.setCoverPath(coverPath);//封面路径
        request.setPartNumber(number);//已上传快数
        request.setPartSize(partSize);//一个分片的大小
        request.setBaseStorage(baseStorage);//永久地址
        request.setTitle(title);
        request.setImportFile(importFile);
        // uploadId and scid are set only when known, i.e. when resuming a stored upload.
        if (uploadId != null) {
            request.setUploadId(uploadId);
        }
        if (scid != null && !scid.equals("")) {
            request.setScid(scid);
        }
        // Each call builds a broadcast with the common extras and a set of column values, fills
        // both according to type, broadcasts (except for part completion) and then updates the row
        // matching the video path.
        YixiaS3Client.OnInfoListener infoListener = new YixiaS3Client.OnInfoListener() {

            @Override
            public boolean onInfo(int type, long ext, Object arg3, Object arg4) {
                ContentValues values = new ContentValues();
                Intent intent = new Intent(BROADCAST_UPLOAD_ACTION).setPackage(getPackageName());
                intent.putExtra("type", type);
                intent.putExtra("path", videoPath);
                intent.putExtra("ext", ext);
                intent.putExtra("key", key);
                // Read once into a local, because stop may set the field to null from another
                // thread between the null check and the size call.
                ThreadPool pool = mThreadPool;
                intent.putExtra("size", pool != null ? pool.mTasks.size() : 0);

                switch (type) {
                    case INF_PROGRESS:
                        values.put("status", UploaderProvider.STATUS_ING);
                        // For progress, ext is the percent; e.g. ext 42 stores 42 in percent.
                        values.put("percent", (int) ext);
                        intent.putExtra("status", UploaderProvider.STATUS_ING);
                        break;
                    case INF_COMPLETE_SEND_WEIBO:
                        break;

                    case INF_COMPLETE:
                        Log.e("MM", "INF_COMPLETE");
                        // Reports 100 percent first, through this same listener, so a progress
                        // broadcast and a row update with percent 100 and status ING come before
                        // the DONE written here.
                        this.onInfo(INF_PROGRESS, 100, null, null);
                        Log.e("MM", "INF_COMPLETE 111");
                        values.put("status", UploaderProvider.STATUS_DONE);
                        Log.e("MM", "INF_COMPLETE 222");
                        intent.putExtra("status", UploaderProvider.STATUS_DONE);
                        Log.e("MM", "INF_COMPLETE 333");
                        // When a thumbnail argument is present, arg3 and arg4 are both added as
                        // strings for the thumbnail and media URL.
                        if (arg3 != null) {
                            Log.e("MM", "INF_COMPLETE 444");
                            intent.putExtra("upload_thumb", arg3.toString());
                            Log.e("MM", "INF_COMPLETE 555");
                            intent.putExtra("media_url", arg4.toString());
                            Log.e("MM", "INF_COMPLETE 666");
                        }
                        Log.e("MM", "INF_COMPLETE 777");
                        if (mThreadPool != null) {
                            Log.e("MM", "INF_COMPLETE 888");
                            // The finished path leaves the task map; the executor thread itself is
                            // kept for later uploads.
                            mThreadPool.complete(videoPath);
                        }
                        break;
                    case INF_COMPLETE_PART:
                        intent.putExtra("status", UploaderProvider.STATUS_ING);
                        break;
                    case INF_STARTING:
                        intent.putExtra("status", UploaderProvider.STATUS_ING);
                        break;
                    case INF_UPLOAD:
                        values.put("status", UploaderProvider.STATUS_ING);
                        // For rate reports, ext is stored and broadcast as an int rate.
                        values.put("upload_rate", (int) ext);
                        intent.putExtra("upload_rate", (int) ext);
                        intent.putExtra("status", UploaderProvider.STATUS_ING);

                        break;
                    case INF_REUPLOAD:
                        intent.putExtra("upload_number", 0);
                        break;
                    default:
                        break;
                }
                // Part completions are not broadcast; the table update below still runs for every
                // type.
                if (type != INF_COMPLETE_PART) {
                    sendBroadcast(intent);
                }
                // Types that set no column reach this update with empty values.
                if (mResolver != null) {
                    mResolver.update(UploaderProvider.CONTENT_URI, values,
                            MediaStore.MediaColumns.DATA + "=?", pArgs);
                }
                return true;
            }

        };
        // ERR_INTERUPT marks the row paused and any other code marks it error. Both reset the
        // failure-dialog flag, broadcast the status and take the path out of the pool.
        request.setOnErrorListener(new YixiaS3Client.OnErrorListener() {

            @Override
            public boolean onError(int type, long ext) {
                Log.e(TAG, "Uploader onError: " + type + ", " + ext + ", " + videoPath);
                Intent intent = new Intent(BROADCAST_UPLOAD_ACTION).setPackage(getPackageName());
                intent.putExtra("ext", ext);
                intent.putExtra("type", type);
                intent.putExtra("path", videoPath);
                intent.putExtra("key", key);
                ContentValues values = new ContentValues();
                if (type == ERR_INTERUPT) {//客户端终止
                    values.put("status", UploaderProvider.STATUS_PAUSE);
                    intent.putExtra("status", UploaderProvider.STATUS_PAUSE);
                } else {//其他都是失败的状态
                    Log.e("yixiaupload", "errorListener  status =3");
                    values.put("status", UploaderProvider.STATUS_ERROR);
                    intent.putExtra("status", UploaderProvider.STATUS_ERROR);
                }
                values.put("upload_faild_show_dialog", 0);
                if (mResolver != null) {
                    mResolver.update(UploaderProvider.CONTENT_URI, values, MediaStore.MediaColumns.DATA + "=?",
                            pArgs);
                }
                sendBroadcast(intent);
                if (mThreadPool != null) {
                    // Also cancels the future, so an interrupted or failed task is no longer
                    // tracked.
                    mThreadPool.remove(videoPath);
                }
                return true;
            }
        });
        request.setOnInfoListener(infoListener);


        Log.e("[UploaderService]", "uploadS3...submit.... ,startTime = " + startTime);
        Log.e("Thread", "S3.Thread.id=" + Thread.currentThread().getId());
        // Keyed by videoPath, so remove and complete can find this task; the runnable gets the
        // resolver, the path and the reupload flag.
        mThreadPool.queue(new UploadRunnable(request, getApplicationContext(), mResolver, videoPath, isReupload), videoPath);

    }

    /**
     * 更新上传列表数据库状态
     */
    public void errorAll() {
        // Marks the current user's rows with status 2 and upload_really 1 as ERROR and broadcasts
        // ERR_TIME_OUT with status ERROR for each path; nothing happens while the resolver is
        // null.
        if (mResolver != null) {
            String path = "";
            long id = -1;
            // upload_really =1 为“立即上传”
            Cursor cursor = mResolver.query(UploaderProvider.CONTENT_URI, //
                    new String[]{MediaStore.Video.Media.DATA, "_id"},
                    "col_upload_suid = ? AND status = 2 AND upload_really =1 ",
                    new String[]{VUpload.getUserSuid()}, null);
            if (cursor != null) {
                // Keyed by path, so when two matching rows share a path only the id read last is
                // updated.
                Map<String, Long> mediPaths = new HashMap<String, Long>();
                while (cursor.moveToNext()) {
                    path = cursor.getString(0);
                    id = cursor.getLong(1);
                    mediPaths.put(path, id);
                }
                // Rows are collected and the cursor closed before any update runs.
                cursor.close();
                Set<String> keys = mediPaths.keySet();
                for (String key : keys) {
                    ContentValues values = new ContentValues();
                    Log.e("yixiaupload", "errorAll() status =3 必须入库");
                    values.put("status", UploaderProvider.STATUS_ERROR);
                    if (mResolver != null) {
                        mResolver.update(//
                                ContentUris.withAppendedId(UploaderProvider.CONTENT_URI,
                                        mediPaths.get(key)),
                                values,
                                null, null);
                    }
                    Intent intent = new Intent(BROADCAST_UPLOAD_ACTION).setPackage(getPackageName());
                    intent.putExtra("ext", 0);
                    // Every row handled here is reported as a timeout error, with ext 0.
                    intent.putExtra("type", ERR_TIME_OUT);
                    intent.putExtra("path", key);
                    Log.e("yixiaupload", "errorAll() 通知下载失败 status =3");
                    intent.putExtra("status", UploaderProvider.STATUS_ERROR);
                    sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Runs errorAll on the main-thread side when a HANDLE_STOP_ERROR message arrives, through a
     * weak link to the service.
     */
    private static class UploaderHandler extends Handler {

        /**
         * Weak, so a pending message does not keep a destroyed service alive; handleMessage
         * returns early once it is gone.
         */
        private WeakReference<UploaderService> mService;

        private UploaderHandler(UploaderService service) {
            mService = new WeakReference<UploaderService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            UploaderService service = mService.get();
            if (service == null) {
                return;
            }
            // Other message codes fall through to Handler's default handling.
            if (msg.what == HANDLE_STOP_ERROR) {
                service.mNeedStartAll = false;
                if (service.mNeedStopError) {
                    service.errorAll();
                }
            }
            super.handleMessage(msg);
        }

    }
}

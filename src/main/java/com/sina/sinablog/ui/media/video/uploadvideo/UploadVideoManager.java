/*
 * Queues batches of videos, each a LoadStack tied to an Article, and uploads one batch at a time
 * through the upload SDK's bound UploaderService. startUpLoad queues a batch and, while isBusy is
 * false, binds or reuses the service and calls executeTask. executeTask pops the oldest batch,
 * makes it current, records it by article id, clears stale SDK records and starts each file.
 * Queue, current batch, service, maps and flags are static and shared, while token, MPID and uid
 * are cached on the singleton and stored in a PrefsStore. onCreate must run first, because it
 * saves the context and subscribes to the login events that refresh the token.
 */
package com.sina.sinablog.ui.media.video.uploadvideo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.text.TextUtils;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.database.ArticleTable;
import com.sina.sinablog.models.event.ArticleEvent;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsondata.DataMiaoPaiToken;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.models.jsonui.LoadStack;
import com.sina.sinablog.network.MiaoPaiRegisterRequest;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.ui.account.Account;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.article.service.ArticleUploadService;
import com.sina.sinablog.ui.media.video.VideoItem;
import com.sina.sinablog.util.PrefsStore;
import com.sina.sinablog.util.Logger;
import com.yixia.upload.VUpload;
import com.yixia.upload.client.YixiaS3Client;
import com.yixia.upload.provider.UploaderProvider;
import com.yixia.upload.service.UploaderService;
import com.yixia.upload.util.FileUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadVideoManager {
    /**
     * These two names become subdirectories of the cache directory, for the SDK's upload log and
     * temp files.
     */
    public static final String LOG_UPLOAD_PATH = "upload";
    public static final String LOG_UPLOAD_TEMP_PATH = "temp_upload";

    /**
     * Set once by onCreate, so later onCreate calls neither replace the context nor register with
     * EventBus again.
     */
    private static boolean isInit = false;

    /**
     * Pending batches in arrival order; getTask takes from index 0, so the oldest batch uploads
     * first.
     */
    private static volatile ArrayList<LoadStack> mTaskStack = new ArrayList<>();
    /**
     * The batch most recently handed to the service. addTask uses it to reject duplicates, and
     * removeTaskItem edits it.
     */
    private static volatile LoadStack mCurrentStack;
    /**
     * Set to true when executeTask starts a batch. While it is true, startUpLoad only queues.
     */
    public static volatile boolean isBusy = false;
    private Context mContext;

    /**
     * Returns false when no service is bound; otherwise returns true only if the SDK deleted at
     * least one record for the path.
     */
    public static boolean deleteFromSDK_DB(String path) {
        if (mUploadService == null) {
            return false;
        }
        int row = mUploadService.deleteLocUploadRecord(path);
        return row > 0;
    }

    /**
     * Empties only the two article-id maps; the queue and the current batch are left alone.
     */
    private static void clearData() {
        if (mUploadMap != null) {
            mUploadMap.clear();
        }

        if (mArticleMap != null) {
            mArticleMap.clear();
        }
    }

    /**
     * Assigned in onServiceConnected, and set back to null on disconnect and in stopUploadService.
     * executeTask relies on it being non-null.
     */
    private static UploaderService mUploadService = null;
    /**
     * Maps the article id, as a string, to the video list of the batch started for it; filled by
     * putData.
     */
    private static Map<String, List<VideoItem>> mUploadMap = new HashMap<>();

    public static Map<String, Article> getArticleMap() {
        return mArticleMap;
    }

    private static Map<String, Article> mArticleMap = new HashMap<>();

    /**
     * Tries the SDK's cache path first. If that fails, it uses dirName under the external cache
     * directory, or under the internal one when there is no external cache. The directory is
     * created when missing, and null is returned only when every source fails.
     */
    private static File getUploadCacheDir(Context context, String dirName) {
        File cacheDir = null;
        try {
            cacheDir = FileUtils.getCacheDiskPath(context, dirName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cacheDir == null) {
            try {
                File availableCacheDir = context.getExternalCacheDir();
                if (availableCacheDir == null) {
                    availableCacheDir = context.getCacheDir();
                }
                if (availableCacheDir != null) {
                    cacheDir = new File(availableCacheDir, dirName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    public static File getUploadTempLogDirectory(Context context) {
        return getUploadCacheDir(context, LOG_UPLOAD_TEMP_PATH);
    }

    public static File getUploadLogDirectory(Context context) {
        return getUploadCacheDir(context, LOG_UPLOAD_PATH);
    }

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile UploadVideoManager mInstance = null;

    public static UploadVideoManager getInstance() {

        if (mInstance == null) {
            synchronized (UploadVideoManager.class) {
                if (mInstance == null) {
                    mInstance = new UploadVideoManager();
                }
            }
        }

        return mInstance;

    }

    /**
     * Removes from the incoming batch every video whose path is already in a queued batch or in
     * the current batch, then queues the batch only if something is left. For example, with a, b
     * queued, an incoming a, c is queued as c alone. The caller's list is changed in place.
     */
    public static void addTask(LoadStack stack) {
        if (stack == null) {
            return;
        }

        if (mTaskStack == null) {
            mTaskStack = new ArrayList<>();
        }

        // Matches are gathered first and removed afterwards, so the list being scanned is never
        // changed during iteration.
        List<VideoItem> unableList = new ArrayList<>();
        for (LoadStack t : mTaskStack) {
            List<VideoItem> videoItems = t.getVideoList();
            for (VideoItem one : videoItems) {
                List<VideoItem> availableList = stack.getVideoList();
                for (VideoItem one1 : availableList) {
                    if (TextUtils.equals(one.path, one1.path)) {
                        unableList.add(one1);
                    }
                }
            }
        }

        if(mCurrentStack != null){
            List<VideoItem> videoItems = mCurrentStack.getVideoList();
            for(VideoItem one : videoItems){
                List<VideoItem> availableList = stack.getVideoList();
                for (VideoItem one1 : availableList) {
                    if (TextUtils.equals(one.path, one1.path)) {
                        unableList.add(one1);
                    }
                }
            }
        }

        for(VideoItem item : unableList){
            stack.getVideoList().remove(item);
        }

        if(stack.getVideoList().size() > 0){
            mTaskStack.add(stack);
        }
    }

    public static boolean isTaskEmpty() {
        return mTaskStack == null || mTaskStack.isEmpty();
    }

    /**
     * Runs only when the service is bound, either from onServiceConnected or when startUpLoad
     * already holds a service. An empty queue returns without setting isBusy.
     */
    private void executeTask(Context context) {
        LoadStack stack = getTask();

        if (stack == null) {
            return;
        }
        isBusy = true;
        setCurrentStack(stack);

        List<VideoItem> items = stack.getVideoList();

        // The batch is recorded under its article id before any file starts, so getUploadMap and
        // getArticleMap can resolve the article while its files upload.
        UploadVideoManager.getInstance().putData(stack.getArticle(), stack.getVideoList());

        // The article id doubles as the category id passed to the SDK and as the key in both maps.
        // The title is the fixed text "title" and the description is empty.
        String categoryID = String.valueOf(stack.getArticle().getId());
        String MPID = UploadVideoManager.getInstance().getMPID();
        String title = "title";
        String description = "";


        for (int i = 0; i < items.size(); i++) {
            VideoItem videoItem = items.get(i);
            Logger.debug("UploadVideoManager", "service 上传 " + videoItem.path);

            //上传之前，数据库中该文件记录的状态为0时，先清除旧数据
            Cursor cursor = context.getContentResolver().query(UploaderProvider.CONTENT_URI,
                    new String[]{"key", "_data",
                            "upload_id",
                            "thumb",
                            "duration",
                            "created_time",
                            "upload_scid",
                            "upload_number",
                            "_id",
                            "col_upload_target_status",
                            "col_upload_status", "status",
                            "upload_really",
                            "col_upload_suid",
                            "upload_part_size",
                            "upload_base_storage",
                            "video_upload_status",
                            "image_upload_status",
                            "upload_send_weibo_content"},
                    "_data=?", new String[]{videoItem.path},
                    null);
            // Looks up the SDK's own record for this path. A record whose status column is 0 is
            // deleted and removed from the service, so the following start call begins that file
            // from scratch.
            if (cursor != null && cursor.moveToFirst()) {
                int col_upload_status_index = cursor
                        .getColumnIndex("status");
                if (cursor.getInt(col_upload_status_index) == 0) {
                    deleteFromSDK_DB(videoItem.path);
                    // The removal finishes before start is called below.
                    mUploadService.remove(videoItem.path);
                }
            }
            // After the cursor is closed, start is called with the category id, the path, the
            // thumbnail, the duration cast to int and the MPID.
            if (cursor != null) {
                cursor.close();
            }


            //上传
            mUploadService.start(categoryID, videoItem.path, videoItem.thumbnail, (int) videoItem.duration, MPID, 2, "", "", "", title, false, description);
        }

        // Called once per batch, after every file has been passed to start.
        BlogApplication.getInstance().scheduleUploadTimeout(false);

    }

    /**
     * Takes the oldest batch off the queue, or returns null when the queue is null or empty.
     */
    public static LoadStack getTask() {
        if (mTaskStack == null || mTaskStack.isEmpty()) {
            return null;
        }

        return mTaskStack.remove(0);
    }

    public static Map<String, List<VideoItem>> getUploadMap() {
        return mUploadMap;
    }

    /**
     * A second batch for the same article id replaces the earlier entries in both maps.
     */
    private void putData(Article article, List<VideoItem> items) {
        mUploadMap.put(String.valueOf(article.getId()), items);
        mArticleMap.put(String.valueOf(article.getId()), article);
    }

    /**
     * Created lazily from mContext, which is set in onCreate, and bound to the "miaopai_token"
     * preference name that onCreate also uses.
     */
    private PrefsStore getSharePreferenceUtil() {
        if (mSharePreferenceUtil == null) {
            mSharePreferenceUtil = new PrefsStore(mContext, "miaopai_token");
        }
        return mSharePreferenceUtil;
    }

    private PrefsStore mSharePreferenceUtil;

    public UploadVideoManager() {

    }

    /**
     * Only the first call has any effect; it saves the context used by init and the PrefsStore,
     * and subscribes this instance to login events.
     */
    public void onCreate(Context context) {
        if (isInit) {
            return;
        }
        if (mSharePreferenceUtil == null) {
            mSharePreferenceUtil = new PrefsStore(context, "miaopai_token");
        }
        mContext = context;
        EventBus.getDefault().register(this);
        isInit = true;
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Configures the SDK with the context saved by onCreate; the argument is not read.
     */
    public void init(Context context) {
        initUpload(mContext);
    }

    /**
     * The order matters: type, log paths and debug mode are set before VUpload.initialize, and the
     * user token and uid are pushed afterwards. A log directory that could not be created is
     * skipped, not passed on.
     */
    public void initUpload(Context context) {// 初始化上传
        // 设置上传的类型，视频拍摄或视频上传
        int uploadType = 1;
        VUpload.setUploadType(uploadType);

        // 设置日志输出路径
        File file = getUploadLogDirectory(context);
        if (file != null) {
            VUpload.setUploadLogPath(file.getPath());
        }
        File tempfile = getUploadTempLogDirectory(context);
        if (tempfile != null) {
            VUpload.setUploadTempPath(tempfile.getPath());
        }
        VUpload.setDebugMode(false);
        // 初始化上传服务
        VUpload.initialize(context, SINACONSUMERKEY);

        YixiaS3Client.setOs("android");

        setUser();
    }

    /**
     * Only the stored copies are removed; the token and mpid fields keep whatever values they
     * hold.
     */
    public void clearToken() {
        getSharePreferenceUtil().remove("sp_key_miaopai_token");
        getSharePreferenceUtil().remove("sp_key_miaopai_MPID");
    }

    /**
     * Updates both the cached fields and the stored copies of token and MPID; uid is not touched.
     */
    public void setUserInfo(MiaoPaiTokenData data) {
        token = data.token;
        mpid = data.MPID;
        getSharePreferenceUtil().putString("sp_key_miaopai_token", token);
        getSharePreferenceUtil().putString("sp_key_miaopai_MPID", mpid);
    }

    private void setUser() {
        VUpload.setUserToken(getUserToken());
        VUpload.setUserSuid(getUserID());
    }

    /**
     * Consumer key passed to VUpload.initialize.
     */
    private final String SINACONSUMERKEY = "1005";
    private ServiceConnection mUploadConnection = null;
    /**
     * Holds the result of bindService, so stopUploadService unbinds only after a bind that
     * succeeded.
     */
    private boolean isBind = false;

    private String token = "";
    private String uid = "";
    private String mpid = "";

    /**
     * Falls back to the stored token only while the cached one is empty; it returns "" or the
     * stored value when nothing has been saved.
     */
    private String getUserToken() {
        if (TextUtils.isEmpty(token)) {
            token = getSharePreferenceUtil().getString("sp_key_miaopai_token");
        }
        return token;
    }

    /**
     * Copied from the logged-in account the first time it is needed; it stays empty while no one
     * is logged in.
     */
    private String getUserID() {
        if (TextUtils.isEmpty(uid)) {
            Account account = LoginManager.getInstance().getAccount();
            if (account != null) {
                uid = account.uid;
            }
        }

        return uid;
    }

    /**
     * 获取自己的MPID
     */
    public String getMPID() {
        // Same lazy fallback as getUserToken, using the stored MPID.
        if (TextUtils.isEmpty(mpid)) {
            mpid = getSharePreferenceUtil().getString("sp_key_miaopai_MPID");
        }
        return mpid;
    }

    /**
     * 判断Token和MPID是否都已获取
     */
    public boolean isValidToken() {
        // Checks the cached fields only, without the stored fallback. It is false until
        // setUserInfo, getUserToken and getMPID, or a token fetch has filled both fields.
        if (token == null || "".equals(token) || mpid == null || "".equals(mpid)) {
            return false;
        }

        return true;
    }

    /**
     * Hands the caller's callback to the request unchanged; nothing is stored here.
     */
    public void getMiaoPaiToken(MiaoPaiRegisterRequest.MiaoPaiRegisterCallback callback, boolean needCheckLogin) {
        MiaoPaiRegisterRequest miaoPaiRegisterRequest = new MiaoPaiRegisterRequest();
        miaoPaiRegisterRequest.register(callback, needCheckLogin);
    }

    /**
     * Does nothing when no account is logged in. A success reply with status 200 and msg "OK"
     * (case-insensitive) stores the token and reinitialises the SDK. Any other success reply
     * clears the stored token. A failure is only logged.
     */
    public void getMiaoPaiTokenInternal(boolean needCheckLogin) {
        Account account = LoginManager.getInstance().getAccount();
        if(account != null){
            UploadVideoManager.getInstance().uid = account.uid;
            MiaoPaiRegisterRequest miaoPaiRegisterRequest = new MiaoPaiRegisterRequest();
            miaoPaiRegisterRequest.register(new MiaoPaiRegisterRequest.MiaoPaiRegisterCallback(MiaoPaiRegisterRequest.class.getName(), "UploadVideoManager") {
                @Override
                public void onRequestFail(ResponseResult<DataMiaoPaiToken> result) {
                    Logger.error("UploadVideoManager", "getMiaoPaiTokenInternal onRequestFail " + result.getTag() );
                }

                @Override
                public void onRequestSucc(Object t) {
                    if(t != null){
                        // The result is cast to MiaoPaiTokenData, so any other type would throw
                        // ClassCastException here.
                        MiaoPaiTokenData miaoPaiTokenData = (MiaoPaiTokenData) t;
                        if(miaoPaiTokenData != null && miaoPaiTokenData.status == 200 && "OK".equalsIgnoreCase(miaoPaiTokenData.msg)){
                            UploadVideoManager.getInstance().setUserInfo(miaoPaiTokenData);
                            UploadVideoManager.this.init(BlogApplication.getInstance());
                        }else{
                            UploadVideoManager.getInstance().clearToken();
                        }
                    }else{
                        UploadVideoManager.getInstance().clearToken();
                    }
                }

            }, needCheckLogin);
        }
    }

    /**
     * Queues nothing, since addTask ignores null, but still bumps the pending count and tries to
     * dispatch the queue.
     */
    public void startUpLoad() {
        startUpLoad(null);
    }

    /**
     * 开始上传
     */
    public void startUpLoad(LoadStack loadStack) {
        //添加上传对象到队列
        addTask(loadStack);
        // The count rises on every call, even when addTask dropped the batch, and the new total is
        // posted to subscribers.
        ArticleUploadService.incrementPendingCount();
        EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_PUBLISH_COUNT, ArticleUploadService.getPendingPostCount()));

        // While a batch is running, the new batch only waits in the queue.
        if (isBusy) {
            Logger.error("UploadVideoManager:", "startUpLoad: is busy then wait...");

            return;
        }

        //队列已经没有任何待发表数据，重置
        if (isTaskEmpty()) {
            // With nothing to run, the maps are cleared and a bound service is stopped, though its
            // reference and binding are kept.
            Logger.error("UploadVideoManager:", "startUpLoad: queue list is empty");
            clearData();
            isBusy = false;

            if (mUploadService != null) {
                mUploadService.stopSelf();
            }
            return;
        }

        // The first upload binds the service, and executeTask then runs from onServiceConnected.
        // Later uploads reuse the bound service directly.
        if (mUploadService == null) {
            mUploadConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Keeps the service from the SDK's local binder, then starts the oldest batch.
                    mUploadService = ((UploaderService.LocalBinder) service).getService();
                    executeTask(BlogApplication.getInstance());
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Logger.error("UploadVideoManager:", "onServiceDisconnected");
                    // Dropping the reference makes the next startUpLoad bind again.
                    isBind = false;
                    mUploadService = null;
                }
            };

            Intent intent = new Intent(BlogApplication.getInstance(), UploaderService.class);
            isBind = BlogApplication.getInstance().bindService(intent, mUploadConnection, Context.BIND_AUTO_CREATE);
        } else {
            executeTask(BlogApplication.getInstance());
        }

    }

    /**
     * 停止上传队列，如果有待发表队列，自动开始下一批队列
     */
    public void stopAndTryNext() {
        //停止上传和清空数据
        stopUploadService();
        //尝试下一批文章
        if (mTaskStack != null) {
            // The queue is copied and cleared first, so startUpLoad can append to it while the
            // loop walks the copy. Each batch goes through addTask's duplicate check again and
            // adds one to the pending count; three waiting batches add 3.
            List<LoadStack> pending = new ArrayList<>(mTaskStack);
            mTaskStack.clear();
            for (LoadStack loadStack : pending) {
                if (loadStack != null) {
                    startUpLoad(loadStack);
                }
            }
        }

    }

    public static LoadStack getCurrentStack() {
        return mCurrentStack;
    }

    public static void setCurrentStack(LoadStack stack){
        mCurrentStack = stack;
    }

    /**
     * 删除上传任务队列中正在上传的一个视频文件
     * @param path
     * @return true 删除后队列为空
     *          false 删除后队列不为空
     */
    public static boolean removeTaskItem(String path){
        // Removes the first video with the given path from the current batch. It returns true when
        // the batch is now empty, when there is no current batch, or when anything throws.
        try {
            if (mCurrentStack != null) {
                VideoItem item = null;
                List<VideoItem> items = mCurrentStack.getVideoList();
                for(VideoItem one : items){
                    if(TextUtils.equals(one.path, path)){
                        item = one;
                        break;
                    }
                }

                mCurrentStack.getVideoList().remove(item);

                return mCurrentStack.getVideoList().size() == 0;
            }
        }catch (Exception e){
            return true;
        }
        return true;
    }

    /**
     * Runs on a new thread: each path in the batch is removed from the service, then the service
     * is stopped. The field is read on each use, so if the service goes away mid-loop the
     * remaining paths are skipped.
     */
    public void stopCurrentTask(final LoadStack loadStack) {
        if (loadStack != null) {
            final List<VideoItem> items = loadStack.getVideoList();
            Thread removeAndStopThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (VideoItem item : items) {
                        if (mUploadService != null) {
                            mUploadService.remove(item.path);
                        }
                    }

                    try {
                        if (mUploadService != null) {
                            mUploadService.stop(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            removeAndStopThread.start();
        }
    }

    /**
     * For every queued batch, its files are stopped and its article is marked as cookie-expired or
     * cancelled. Then the queue is emptied; the current batch is left alone.
     */
    public void clearTask(boolean cookieExpired) {
        clearData();

        if (mTaskStack != null) {
            for (LoadStack t : mTaskStack) {
                if (t != null) {
                    stopCurrentTask(t);
                    StringBuilder builder = new StringBuilder();
                    // The builder yields the id followed by a comma, and the substring drops that
                    // comma: id 42 gives "42," and then "42".
                    builder.append(t.getArticle().getId() + ",");
                    if (cookieExpired) {
                        ArticleTable.markCookieExpired(builder.substring(0, builder.length() - 1));
                    } else {
                        ArticleTable.markUploadCancelled(builder.substring(0, builder.length() - 1));
                    }
                }
            }
            mTaskStack.clear();
        }

    }



    /**
     * 停止上传service
     */
    public void stopUploadService() {
        // Clears the maps, stops the service and drops the reference, then unbinds. isBind is
        // reset before unbinding, so a second call does not unbind again.
        Logger.debug("UploadVideoManager:", "stopUploadService()");
        clearData();

        if (mUploadService != null) {
            Logger.error("UploadVideoManager:", "step1: stop mUploadService");
            mUploadService.stopSelf();
            mUploadService = null;
        }

        if (mUploadConnection != null && isBind) {
            isBind = false;
            Logger.error("UploadVideoManager:", "step2: unbind service");
            BlogApplication.getInstance().unbindService(mUploadConnection);
        }

    }

    /**
     * Under EventBus's naming convention this method receives BlogEvent on the main thread. Both
     * login and phone binding trigger a token fetch without a login check.
     */
    public void onEventMainThread(BlogEvent event) {
        if (event != null) {
            EventType eventType = event.eventType;
            if (eventType == null) {
                return;
            }

            switch (eventType) {
                case TYPE_LOGIN_BIND_PHONE:
                case TYPE_LOGIN://登录完成之后获取秒拍Token
                    Logger.debug("UploadVideoManager", "登录后获取秒拍Token");
                    getInstance().getMiaoPaiTokenInternal(false);
                    break;
            }
        }
    }

    /**
     * The service is read once into a local, so the background removal still uses it if the field
     * is set to null in the meantime.
     */
    public void removeFromUploadService(final String path) {
        final UploaderService service = mUploadService;
        if (service != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    service.remove(path);
                }
            }).start();
        }
    }
}

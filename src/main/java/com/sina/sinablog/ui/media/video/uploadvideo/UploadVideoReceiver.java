/*
 * Turns broadcasts from the video upload service into article and task state: a failure, a start,
 * a progress fraction, a completion or a removal. onReceive hands each intent to showProgress.
 * showProgress first checks the "status" extra through handleIfUploadFailed, which may call
 * handleAfterError, and then switches on the "type" extra. State shared with UploadVideoManager
 * (the current LoadStack, the upload and article maps, the isBusy flag) is changed here, and
 * checkTaskStack either starts the next queued task or stops the upload service. The VideoItem for
 * the path being uploaded is cached in mTarget. In the start, progress, completion and error
 * branches, an empty login uid clears the whole queue and stops the service.
 */
package com.sina.sinablog.ui.media.video.uploadvideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.database.ArticleTable;
import com.sina.sinablog.database.MediaTable;
import com.sina.sinablog.models.event.ArticleEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.event.MediaUploadProgress;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.models.jsonui.LoadStack;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.article.service.ArticleUploadService;
import com.sina.sinablog.ui.media.video.VideoItem;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.utils.ToastUtils;
import com.yixia.upload.UploadLogHelper;
import com.yixia.upload.service.UploaderService;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class UploadVideoReceiver extends BroadcastReceiver {
    private static String TAG = "UploadVideoReceiver";

    /**
     * Holds the list most recently fetched from the upload map by getVideoTarget; it is only read
     * inside that method.
     */
    private List<VideoItem> mTmpUploadList;
    /**
     * Set to true after each completion, so that the next cacheTarget call discards mTarget and
     * looks the item up again instead of reusing the finished video's item.
     */
    private boolean mIsNextVideo = false;
    /**
     * Last VideoItem resolved by cacheTarget; it is reset to null once every video of an article
     * has finished.
     */
    private VideoItem mTarget = null;

    /**
     * Returns the cached VideoItem when its path matches path. A new lookup happens when nothing
     * is cached, the cached path differs or mIsNextVideo was set. When the lookup finds no match
     * the result is null and nothing is cached.
     */
    private VideoItem cacheTarget(int tempArticleId, String path) {
        if (!mIsNextVideo) {
            if (mTarget == null || !mTarget.path.equalsIgnoreCase(path)) {
                mTarget = getVideoTarget(tempArticleId, path);
            }
        } else {
            // Dropping the cache here means the fallback below always does a fresh lookup, even
            // when the new path matches the cached one.
            mTarget = null;
            mIsNextVideo = false;
        }
        // Reached after the reset above, or when the first branch's lookup found nothing; in the
        // second case the lookup is repeated and the result may still be null.
        if (mTarget == null) {
            mTarget = getVideoTarget(tempArticleId, path);
        }
        return mTarget;
    }

    /**
     * Runs when an article's videos are done or a task item was removed. With no queued tasks it
     * clears isBusy and the current stack and stops the upload service. Otherwise it clears isBusy
     * and calls startUpLoad for the next task. The context argument is not read.
     */
    private void checkTaskStack(Context context) {
        if (UploadVideoManager.isTaskEmpty()) {
            Logger.debug(TAG, "all upload task is executed");
            UploadVideoManager.isBusy = false;
            UploadVideoManager.setCurrentStack(null);
            UploadVideoManager.getInstance().stopUploadService();
        } else {
            UploadVideoManager.isBusy = false;
            Logger.debug(TAG, "checkTaskStack: task stack is not empty");
            UploadVideoManager.getInstance().startUpLoad();
        }
    }

    /**
     * The upload map is keyed by the article id as a string, so id 42 reads key "42". The first
     * item whose path equals path, ignoring case, is returned. The result is null when the article
     * has no list or no item matches.
     */
    private VideoItem getVideoTarget(int tempArticleId, String path) {
        mTmpUploadList = UploadVideoManager.getUploadMap().get(String.valueOf(tempArticleId));
        if (mTmpUploadList != null) {
            for (VideoItem video : mTmpUploadList) {
                if (video.path.equalsIgnoreCase(path)) {
                    return video;
                }
            }
        }
        return null;
    }


    /**
     * Handles one failed video. The SDK record is deleted first, even when no article matches. The
     * article is found in the article map by the string id from the intent's "key" extra. The
     * article then either keeps waiting for its other videos, or is marked failed and the queue
     * advances. The ext argument is not read.
     */
    private void handleAfterError(Context context, String path, String tempArticleId, int type, long ext) {
        boolean deleteResult = UploadVideoManager.deleteFromSDK_DB(path);
        Logger.error(TAG, "\u89c6\u9891" + path + "\u4e0a\u4f20\u5931\u8d25\u540e\u4ece\u79d2\u62cd\u8bb0\u5f55\u5220\u9664 " + deleteResult);
        Article article = UploadVideoManager.getArticleMap().get(tempArticleId);
        if (article != null) {
            // This upload has ended, so the timeout scheduled on start and progress is cancelled
            // before anything else.
            BlogApplication.mainHandler.removeCallbacks(BlogApplication.getInstance().uploadTimeoutTask);
            article.mVideoUploadCode = type;
            // With no logged-in user the whole queue is dropped: the record and the service entry
            // are removed, the current stack is cleared, clearTask(true) runs and the service
            // stops. The article is not updated.
            if (TextUtils.isEmpty(BlogApplication.getInstance().getLoginUid())) {
                UploadVideoManager.isBusy = false;
                UploadVideoManager.deleteFromSDK_DB(path);
                UploadVideoManager.getInstance().removeFromUploadService(path);
                UploadVideoManager.setCurrentStack(null);
                UploadVideoManager.getInstance().clearTask(true);
                UploadVideoManager.getInstance().stopUploadService();
            } else {
                // A progress of -2.0f marks this path as failed. Completion posts -1.0f, and
                // progress events never post less than 0.01f.
                EventBus.getDefault().post(new MediaUploadProgress(1, path, -2.0f));
                switch (type) {
                    case UploaderService.ERR_IO_EXCEP:  //文件读写异常
                        if (new File(path).exists()) {
                            // Replacing the SDK code with 701 when the file still exists lets the
                            // second switch below tell a read error (701) from a lost file
                            // (ERR_IO_EXCEP left in place).
                            article.mVideoUploadCode = 701; //自行定义的字段 表示本地文件存在, 正常的上传错误
                            article.setUploadErrorMsg(context.getString(R.string.upload_error_io_exception));
                        } else { //如果文件丢失了, 只能删掉
                            // mVideoUploadCode stays ERR_IO_EXCEP on this path, so the later
                            // switch treats the case as a lost file.
                            article.setUploadErrorMsg(context.getString(R.string.upload_error_file_lost_exception));
                            ToastUtils.makeShortToast(context, R.string.video_file_lost_article_failed);
                        }
                        break;
                    case UploaderService.ERR_TIME_OUT:  //超时
                        article.setUploadErrorMsg(context.getString(R.string.upload_error_time_out));
                        break;
                    case UploaderService.ERR_NET_EXCEP:  //网络异常
                    case UploaderService.ERR_INTERUPT: //中断
                        if (type == UploaderService.ERR_INTERUPT) {
                            Logger.error(TAG, "\u4ec0\u4e48\u9b3c\u79d2\u62cdSDK\uff0c\u5c45\u7136\u6709\u4e2d\u65ad\u9519\u8bef");
                        }
                        article.setUploadErrorMsg(context.getString(R.string.upload_error_net_error));
                        break;
                    case UploaderService.ERR_UPLOAD_ACCESS_TOKEN_EXPIRES:  //令牌过期
                        article.setUploadErrorMsg(context.getString(R.string.upload_error_miaopai_token_expire));
                        break;
                }
                // Takes the article's int id, which getVideoTarget turns back into the string map
                // key. If no VideoItem matches, the article is neither saved nor moved on.
                VideoItem videoItem = cacheTarget(article.getId(), path);
                if (videoItem != null) {
                    // The media row is marked failed before loadDraftVideoItems is called, so that
                    // query runs after this video's state has changed.
                    MediaTable.updateUploadState(article.getId(), videoItem.mediaId, "failed");
                    Logger.error(TAG, "\u6587\u7ae0" + article.getRealTitle() + " Id:" + article.getId() + " target.mediaId:" + videoItem.mediaId + "\u4e0a\u4f20\u5931\u8d25");
                    List<VideoItem> draftVideos = ArticleUploadService.loadDraftVideoItems(article.getId());
                    // A null or empty list is treated as no videos left pending for this article.
                    if (draftVideos == null || draftVideos.isEmpty()) {
                        Logger.error(TAG, "\u89c6\u9891\u4e0a\u4f20\u5931\u8d25\u7684\u6587\u7ae0\u4e2d \u6240\u6709\u89c6\u9891\u4e0a\u4f20\u90fd\u7ed3\u675f\u4e86");
                        // For module-written articles the status is not set to failed, nothing is
                        // saved and no failure event is posted; only the queue advances.
                        if (article.isModuleWrite()) {
                            Logger.error(TAG, "\u5f53\u524d\u6587\u7ae0" + article.getRealTitle() + "\u867d\u7136\u6709\u89c6\u9891\u4e0a\u4f20\u5931\u8d25\uff0c\u4f46\u662f\u89c6\u9891\u4efb\u52a1\u90fd\u7ed3\u675f\u4e86\uff0c\u68c0\u7d22\u4e0b\u4e00\u4e2a\u6587\u7ae0\u4efb\u52a1");
                            checkTaskStack(context);
                            return;
                        }
                        article.setEditStatus(Article.STATUS_FAIL); // 上传失败
                        // Sets the final message from the stored code. Example: type ERR_IO_EXCEP
                        // with the file present became 701 above, so here the read-error message
                        // and toast are used. If the file is missing, ERR_IO_EXCEP remains and the
                        // lost-file toast is shown only if the file is still absent.
                        switch (article.mVideoUploadCode) {
                            case UploaderService.ERR_IO_EXCEP:  //文件读写异常
                                if (!new File(path).exists()) {
                                    article.setUploadErrorMsg(context.getString(R.string.upload_error_file_lost_exception));
                                    ToastUtils.makeShortToast(context, R.string.video_file_lost_article_failed);
                                }
                                break;
                            case 701: //自行定义的字段 表示本地文件存在, 正常的上传错误
                                article.setUploadErrorMsg(context.getString(R.string.upload_error_io_exception));
                                ToastUtils.makeShortToast(context, R.string.video_file_read_error_article_failed);
                                break;
                            case UploaderService.ERR_TIME_OUT:  //超时
                                article.setUploadErrorMsg(context.getString(R.string.upload_error_time_out));
                                break;
                            case UploaderService.ERR_NET_EXCEP:  //网络异常
                            case UploaderService.ERR_INTERUPT: //中断
                                if (article.mVideoUploadCode == UploaderService.ERR_INTERUPT) {
                                    Logger.error(TAG, "\u4ec0\u4e48\u9b3c\u79d2\u62cdSDK\uff0c\u5c45\u7136\u6709\u4e2d\u65ad\u9519\u8bef");
                                }
                                article.setUploadErrorMsg(context.getString(R.string.upload_error_net_error));
                                break;
                            case UploaderService.ERR_UPLOAD_ACCESS_TOKEN_EXPIRES:  //令牌过期
                                article.setUploadErrorMsg(context.getString(R.string.upload_error_miaopai_token_expire));
                                break;
                        }
                        // The failed article is saved and TYPE_ARTICLE_PUBLISH_FAIL is posted with
                        // it before the queue moves to the next task.
                        ArticleTable.updateArticle(article);
                        ArticleEvent event = new ArticleEvent(EventType.TYPE_ARTICLE_PUBLISH_FAIL, article);
                        EventBus.getDefault().post(event);
                        Logger.error(TAG, "\u5f53\u524d\u6587\u7ae0" + article.getRealTitle() + "\u867d\u7136\u6709\u89c6\u9891\u4e0a\u4f20\u5931\u8d25\uff0c\u4f46\u662f\u89c6\u9891\u4efb\u52a1\u90fd\u7ed3\u675f\u4e86\uff0c\u68c0\u7d22\u4e0b\u4e00\u4e2a\u6587\u7ae0\u4efb\u52a1");
                        checkTaskStack(context);
                    } else { //文章中还有视频未上传完, 只需保存文章
                        Logger.error(TAG, "\u6587\u7ae0\u4e2d\u8fd8\u6709\u89c6\u9891\u4e0a\u4f20\u672a\u7ed3\u675f, \u79d2\u62cdSDK\u5185\u90e8\u4f1a\u7ee7\u7eed\u4f20");
                        // Other videos of this article are still pending, so only the error code
                        // and message are saved; the queue is not advanced and the status is left
                        // as it was.
                        ArticleTable.updateArticle(article);
                    }
                }
            }
        }
    }

    /**
     * Acts only when the intent carries a "status" extra. Status 2 is ignored and status 3 is
     * always a failure. For any other status, a negative type counts as a failure. Example: status
     * 5 with type -3 calls handleAfterError with -3, while status 5 with type 4 does nothing. If
     * status is 3 and no type is sent, -201 is passed as the code.
     */
    private void handleIfUploadFailed(Context context, Intent intent, String path, String tempArticleId, long ext) {

        if (intent.hasExtra("status")) {
            int status = intent.getIntExtra("status", 3);
            int uploadTyper = intent.getIntExtra("type", -201);
            Logger.debug(TAG, "\u5f53\u524d\u4efb\u52a1" + path + " \u72b6\u6001 status : " + status + " type : " + uploadTyper);
            switch (status) {
                case 2:
                    break;
                case 3:
                    handleAfterError(context, path, tempArticleId, uploadTyper, ext);
                    break;
                default:
                    // 其他状态下, 类型为负数表示出错
                    if (uploadTyper < 0) {
                        handleAfterError(context, path, tempArticleId, uploadTyper, ext);
                    }
                    break;
            }
        }
    }

    /**
     * The "key" extra holds the temporary article id as a string, "ext" holds the percent for
     * progress events, and "path" names the local video file.
     */
    private void showProgress(Context context, Intent intent) {
        int type = intent.getIntExtra("type", 0);
        int size = intent.getIntExtra("size", 0);
        long ext = intent.getLongExtra("ext", 0);
        String key = intent.getStringExtra("key");
        String path = intent.getStringExtra("path");
        Logger.debug(TAG, "video size=" + size + " , path = " + path + " type= " + type);
        // The failure check runs before the type switch, so an intent whose type also matches a
        // case below goes through that case as well.
        handleIfUploadFailed(context, intent, path, key, ext);
        switch (type) {
            case UploaderService.INF_STARTING:
                Logger.debug(TAG, "\u89c6\u9891 " + path + " \u5f00\u59cb\u4e0a\u4f20\uff0c\u5176\u5b9e\u662f\u5f00\u59cb\u4e0a\u4f20\u7f29\u7565\u56fe\uff0c\u6b64\u65f6\u5e94\u8be5\u8ba1\u65f6\u64cd\u4f5c");
                // All three main cases act on the article of the manager's current stack, not on
                // the article named by "key"; they do nothing when there is no stack or article.
                LoadStack taskStack = UploadVideoManager.getCurrentStack();
                if (taskStack != null) {
                    final Article article = taskStack.mArticle;
                    if (article != null) {
                        // Start events schedule the upload timeout with true, and progress events
                        // with false; completion and failure cancel it.
                        BlogApplication.getInstance().scheduleUploadTimeout(true);
                        if (TextUtils.isEmpty(BlogApplication.getInstance().getLoginUid())) {
                            UploadVideoManager.isBusy = false;
                            UploadVideoManager.deleteFromSDK_DB(path);
                            UploadVideoManager.getInstance().removeFromUploadService(path);
                            UploadVideoManager.setCurrentStack(null);
                            UploadVideoManager.getInstance().clearTask(true);
                            UploadVideoManager.getInstance().stopUploadService();
                        } else {
                            article.setEditStatus(Article.STATUS_POSTING); // 上传中
                            // When no earlier video has added progress, 0.009f keeps the article's
                            // shown progress above zero from the start.
                            if (article.getUploadTempProgress() == 0) {
                                article.mUploadProgress = 0.009f;
                            }
                            ArticleTable.updateArticle(article);
                            EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_PUBLISH_PROGRESS, article));
                        }
                    }
                }
                break;
            case UploaderService.INF_COMPLETE:
                String thumb = intent.getStringExtra("upload_thumb");
                String videoUrl = intent.getStringExtra("media_url");
                // -1.0f marks completion, and the event carries the remote video URL and thumbnail
                // for this path.
                EventBus.getDefault().post(new MediaUploadProgress(1, path, -1.0f, videoUrl, thumb));
                LoadStack taskStackUpdateThumb = UploadVideoManager.getCurrentStack();
                if (taskStackUpdateThumb != null) {
                    final Article article = taskStackUpdateThumb.mArticle;
                    if (article != null) {
                        BlogApplication.mainHandler.removeCallbacks(BlogApplication.getInstance().uploadTimeoutTask);
                        if (TextUtils.isEmpty(BlogApplication.getInstance().getLoginUid())) {
                            UploadVideoManager.isBusy = false;
                            UploadVideoManager.deleteFromSDK_DB(path);
                            UploadVideoManager.getInstance().removeFromUploadService(path);
                            UploadVideoManager.setCurrentStack(null);
                            UploadVideoManager.getInstance().clearTask(true);
                            UploadVideoManager.getInstance().stopUploadService();
                        } else {
                            // The item is resolved before mIsNextVideo is set, so this lookup may
                            // still use the cache, but the next event for any path will look it up
                            // again.
                            VideoItem videoItem = cacheTarget(article.getId(), path);
                            mIsNextVideo = true;
                            String body = article.getLocal_body();
                            // If no item matches or the body is empty, the completion stops here:
                            // nothing is saved, the media row keeps its state and the queue does
                            // not advance.
                            if (videoItem != null && !TextUtils.isEmpty(body)) {
                                //将本地路径替换为上传后的地址
                                body = body.replace(videoItem.path, videoUrl);
                                if (article.isModuleWrite()) {
                                    // Module-written bodies also hold JSON-escaped paths with "/"
                                    // written as "\/", for example \/sdcard\/a.mp4, so the escaped
                                    // form is replaced as well.
                                    body = body.replace(videoItem.path.replace("/", "\\/"), videoUrl.replace("/", "\\/"));
                                }
                                if (body != null) {
                                    body = body.replace(videoItem.thumbnail, thumb);
                                    if (article.isModuleWrite())
                                        body = body.replace(videoItem.thumbnail.replace("/", "\\/"), thumb.replace("/", "\\/"));
                                }
                                article.setLocal_body(body);
                                // The summary key joins path and size with "@", for example
                                // "/sdcard/a.mp4@1024".
                                article.removeUploadMediaSummary(videoItem.path + "@" + videoItem.size);
                                // The progress reached so far becomes the base that INF_PROGRESS
                                // adds the next video's share to.
                                article.setUploadTempProgress(article.mUploadProgress);
                                ArticleTable.updateArticle(article);
                                Logger.debug(TAG, "------------" + article.getRealTitle() + "------------");
                                // The local thumbnail is deleted only after the body and summary
                                // have been updated to point at the uploaded thumbnail.
                                File videoThumb = new File(videoItem.thumbnail);
                                if (videoThumb.exists()) {
                                    Logger.debug(TAG, "\u89c6\u9891\u7f29\u7565\u56fe " + videoItem.thumbnail + " \u5220\u9664");
                                    videoThumb.delete();
                                }

                                boolean deleted = UploadVideoManager.deleteFromSDK_DB(path);
                                Logger.debug(TAG, "\u89c6\u9891" + path + "\u4e0a\u4f20\u6210\u529f\u540e\u4ece\u79d2\u62cd\u8bb0\u5f55\u5220\u9664 " + deleted);
                                // For module-written articles the stored thumbnail value joins
                                // local and remote with "&#&#&"; otherwise only the remote
                                // thumbnail is stored.
                                MediaTable.updateUrls(article.getId(), videoItem.mediaId, videoUrl, article.isModuleWrite() ? videoItem.thumbnail + "&#&#&" + thumb : thumb);
                                MediaTable.updateUploadState(article.getId(), videoItem.mediaId, "uploaded");
                                Logger.debug(TAG, "\u6587\u7ae0 \"" + article.getRealTitle() + "\" target.mediaId " + videoItem.mediaId + " \u4e0a\u4f20\u6210\u529f");
                                List<VideoItem> draftVideos = ArticleUploadService.loadDraftVideoItems(article.getId());
                                // Other videos are still pending. The queue advances only if
                                // removeTaskItem reports that it removed this path's task item.
                                if (draftVideos != null && !draftVideos.isEmpty()) {
                                    if (UploadVideoManager.removeTaskItem(path)) {
                                        checkTaskStack(context);
                                    }
                                    Logger.debug(TAG, "\u89c6\u9891" + path + "\u4e0a\u4f20\u6210\u529f\u4e86\uff0c\u4f46\u662f\u8be5\u6587\u7ae0\u4e2d\u8fd8\u6709\u89c6\u9891\u4e0a\u4f20\u672a\u7ed3\u675f, \u79d2\u62cdSDK\u5185\u90e8\u4f1a\u7ee7\u7eed\u4f20");
                                } else {
                                    // No pending videos remain, so the cache is cleared before
                                    // deciding between failure and publication.
                                    mIsNextVideo = false;
                                    mTarget = null;
                                    List<VideoItem> failedVideos = ArticleUploadService.loadFailedVideoItems(article.getId());
                                    // An earlier video of this article failed, so the article
                                    // fails with the code handleAfterError last stored in
                                    // mVideoUploadCode, even though this video succeeded.
                                    if (failedVideos != null && !failedVideos.isEmpty()) {
                                        if (article.isModuleWrite()) {
                                            checkTaskStack(context);
                                            return;
                                        }
                                        article.setEditStatus(Article.STATUS_FAIL); // 上传失败
                                        switch (article.mVideoUploadCode) {
                                            case UploaderService.ERR_IO_EXCEP:  //文件读写异常
                                                if (!new File(path).exists()) {
                                                    article.setUploadErrorMsg(context.getString(R.string.upload_error_file_lost_exception));
                                                    ToastUtils.makeShortToast(context, R.string.video_file_lost_article_failed);
                                                }
                                                break;
                                            case 701: //自行定义的字段 表示本地文件存在, 正常的上传错误
                                                article.setUploadErrorMsg(context.getString(R.string.upload_error_io_exception));
                                                ToastUtils.makeShortToast(context, R.string.video_file_read_error_article_failed);
                                                break;
                                            case UploaderService.ERR_TIME_OUT:  //超时
                                                article.setUploadErrorMsg(context.getString(R.string.upload_error_time_out));
                                                break;
                                            case UploaderService.ERR_NET_EXCEP:  //网络异常
                                            case UploaderService.ERR_INTERUPT: //中断
                                                if (article.mVideoUploadCode == UploaderService.ERR_INTERUPT) {
                                                    Logger.error(TAG, "\u4ec0\u4e48\u9b3c\u79d2\u62cdSDK\uff0c\u5c45\u7136\u6709\u4e2d\u65ad\u9519\u8bef");
                                                }
                                                article.setUploadErrorMsg(context.getString(R.string.upload_error_net_error));
                                                break;
                                            case UploaderService.ERR_UPLOAD_ACCESS_TOKEN_EXPIRES:  //令牌过期
                                                article.setUploadErrorMsg(context.getString(R.string.upload_error_miaopai_token_expire));
                                                break;
                                        }
                                        ArticleTable.updateArticle(article);
                                        ArticleEvent event = new ArticleEvent(EventType.TYPE_ARTICLE_PUBLISH_FAIL, article);
                                        EventBus.getDefault().post(event);
                                        checkTaskStack(context);
                                    } else {
                                        // Every video has been uploaded. Articles that are not
                                        // module-written are passed to uploadArticleInBackground;
                                        // module-written ones only let the queue advance.
                                        if (!article.isModuleWrite()) {
                                            ActivityNavigator.uploadArticleInBackground(context, article);
                                        }
                                        Logger.debug(TAG, "\u5f53\u524d\u6587\u7ae0 \"" + article.getRealTitle() + "\" \u89c6\u9891\u53d1\u5e03\u6210\u529f\uff0c\u68c0\u7d22\u4e0b\u4e00\u4e2a\u4efb\u52a1");
                                        checkTaskStack(context);
                                        UploadLogHelper.copyUploadLogToUploadTempDirecotry();
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case UploaderService.INF_PROGRESS:
                // ext is a percent, so 45 gives 0.45. A value of 0 or less is posted as 0.01f.
                float progress = (float) ext / 100;
                EventBus.getDefault().post(new MediaUploadProgress(1, path, progress > 0 ? progress : 0.01f));
                LoadStack taskStack2 = UploadVideoManager.getCurrentStack();
                if (taskStack2 != null) {
                    final Article article = taskStack2.mArticle;
                    if (article != null) {
                        // Each progress event reschedules the timeout, so it only fires after the
                        // events stop.
                        BlogApplication.getInstance().scheduleUploadTimeout(false);
                        if (TextUtils.isEmpty(BlogApplication.getInstance().getLoginUid())) {
                            UploadVideoManager.isBusy = false;
                            UploadVideoManager.deleteFromSDK_DB(path);
                            UploadVideoManager.getInstance().removeFromUploadService(path);
                            UploadVideoManager.setCurrentStack(null);
                            UploadVideoManager.getInstance().clearTask(true);
                            UploadVideoManager.getInstance().stopUploadService();
                        } else {
                            article.setEditStatus(Article.STATUS_POSTING); // 上传中
                            VideoItem videoItem = cacheTarget(article.getId(), path);
                            if (videoItem != null) {
                                float newProgress = (float) ext / 100;
                                Logger.debug(TAG, "\u89c6\u9891 " + path + " \u5927\u5c0f\uff1a" + videoItem.size + " \u4e0a\u4f20\u8fdb\u5ea6\uff1a" + newProgress);
                                // Article progress is the saved base plus this video's share of
                                // the article's total file size. Example: base 0.25, size 300,
                                // fraction 0.5 and total 1000 give 0.25 + 300 × 0.5 / 1000 = 0.40.
                                article.mUploadProgress = article.getUploadTempProgress() + videoItem.size * newProgress / article.getArticleFileTotalSize();
                                Logger.error(TAG, "\u6587\u7ae0 \"" + article.getRealTitle() + "\" \u603b\u957f\u5ea6\uff1a" + article.getArticleFileTotalSize() + " \u603b\u4e0a\u4f20\u8fdb\u5ea6\uff1a" + article.mUploadProgress);
                                ArticleTable.updateArticle(article);
                                EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_PUBLISH_PROGRESS, article));
                            }
                        }

                    }
                }
                break;
            case UploaderService.INF_REMOVE:
                // A removal only drops the path from the upload service; the article and the task
                // queue are left unchanged.
                UploadVideoManager.getInstance().removeFromUploadService(path);
                //移除秒拍任务
                break;

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with a null context or intent are ignored.
        if (context != null && intent != null) {
            showProgress(context, intent);
        }
    }

}

/*
 * Queues articles for publishing and sends them one at a time from a background task. Static
 * helpers record an article's images and videos in the media table, keep a running "path@length;"
 * summary on the article, and append it to a shared static queue. Starting the service pulls the
 * next queued article and runs an ArticleUploadTask, which checks network and login, uploads local
 * images and video covers, swaps local paths in the body for returned addresses, then posts the
 * article and reports each stage through ArticleTable updates and EventBus events. When a task
 * ends it clears the shared current task and article, then starts the next upload or stops the
 * service. onDestroy marks any articles still queued as cookie-expired or failed, depending on
 * flags the task set; pendingArticles is also the lock guarding the queue, currentArticle and
 * currentTask.
 */
package com.sina.sinablog.ui.article.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.database.ArticleTable;
import com.sina.sinablog.database.MediaTable;
import com.sina.sinablog.models.event.ArticleEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsondata.DataArticleID;
import com.sina.sinablog.models.jsondata.DataPicUpload;
import com.sina.sinablog.models.jsondata.Parseable;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.models.jsonui.ArticleID;
import com.sina.sinablog.network.ArticleRequest;
import com.sina.sinablog.network.FileUploader;
import com.sina.sinablog.network.OkHttpUtils;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.article.IdErrorActivity;
import com.sina.sinablog.ui.media.photo.ImageUtils;
import com.sina.sinablog.ui.media.video.VideoItem;
import com.sina.sinablog.ui.media.video.uploadvideo.UploadVideoManager;
import com.sina.sinablog.util.AppForegroundUtil;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.util.VideoThumbnailUtils;
import com.sina.sinablog.utils.AppLog;
import com.sina.sinablog.utils.ToastUtils;
import com.sina.sinablog.utils.MimeUtils;
import com.sina.sinablog.utils.helpers.MediaFile;
import com.sina.sinablog.utils.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 发博文上传服务
 */
public class ArticleUploadService extends Service {

    /**
     * Also passed as the tag argument to FileUploader.uploadImage and ArticleRequest.saveArticle.
     */
    private static final String LOG_TAG = ArticleUploadService.class.getSimpleName();

    /**
     * 发博文失败 ：网络连接不上
     */
    public static final String TAG_TASK_NETWORK_ERROR = "tag_task_network_error";
    /**
     * uploadFile returns this only when a SocketTimeoutException is thrown on the attempt with
     * index 2, the third one. doInBackground maps it to errorType 2 and the time-out message.
     */
    public static final String TAG_TASK_TIME_OUT = "tag_task_time_out";
    /**
     * Used in two places: FileUploader can return this exact string as an upload result, and
     * uploadFile then passes it on for non-thumbnail uploads. doInBackground maps it to errorType
     * 1, which sets cookieExpired and requeues the article so onDestroy can mark it.
     */
    public static final String TASK_COOKIE_EXPIRE = "task-cookie-expire";

    /**
     * 发博文失败 ：图片文件已经不存在
     */
    public static final String TAG_TASK_FILE_LOST = "tag_task_file_lost";
    /**
     * 发博文失败:取消
     */
    public static final String TASK_CANCEL = "task-cancel";

    private static final String DATA_WPID_ATTR = "data-wpid";

    //待发送的文章队列
    private static final ArrayList<Article> pendingArticles = new ArrayList<>();

    // 当前正在发送的文章
    private static Article currentArticle = null;

    // 当前正在执行的任务
    private static ArticleUploadTask currentTask = null;

    // Cookie过期
    private boolean cookieExpired;
    // 当前队列中post比当前允许能发的数量多
    private boolean postLimitReached;

    // 待发布文章计数
    private static int pendingPostCount;

    /**
     * Set in onCreate. onStartCommand stops the service while it is still null. The task uses it
     * for string resources, network checks and the content resolver.
     */
    private Context appContext;

    /**
     * 读取草稿视频item的信息
     */
    public static List<VideoItem> loadDraftVideoItems(int articleId){
        // Builds VideoItems from fixed cursor column indexes: 2 path, 8 and 9 width and height, 14
        // thumbnail, 15 file URL, 16 media id and 21 size. The list stays null when the cursor has
        // no rows, so callers get null rather than an empty list.
        Cursor media = MediaTable.queryDraftVideos(articleId);
        List<VideoItem> list = null;
        try {
            if (media != null && media.getCount() > 0) {
                list = new ArrayList<>();
            }
            while (media.moveToNext()) {
                VideoItem item = new VideoItem();
                item.path = media.getString(2);
                item.width = media.getInt(8);
                item.height = media.getInt(9);
                item.thumbnail = media.getString(14);
                // Column 16 fills both title and mediaId, so the two fields always hold the same
                // string.
                item.title = item.mediaId = media.getString(16);
                item.fileUrl = media.getString(15);
                // Size is stored as text. A value Long.parseLong cannot read throws into the catch
                // below, and the items read before it are still returned.
                item.size = Long.parseLong(media.getString(21));
                list.add(item);
            }
        } catch (Exception e) {
            // Any read error is only printed, never rethrown, and the cursor is closed in finally.
            e.printStackTrace();
        } finally {
            media.close();
        }
        return list;
    }

    /**
     * 读取排队视频item的信息
     */
    public static List<VideoItem> loadQueuedVideoItems(int articleId) {
        // Same column layout and null-on-empty result as loadDraftVideoItems, but reads the rows
        // returned by queryQueuedVideos.
        Cursor media = MediaTable.queryQueuedVideos(articleId);
        List<VideoItem> list = null;
        try {
            if (media != null && media.getCount() > 0) {
                list = new ArrayList<>();
            }
            while (media.moveToNext()) {
                VideoItem item = new VideoItem();
                item.path = media.getString(2);
                item.thumbnail = media.getString(14);
                item.title = item.mediaId = media.getString(16);
                item.fileUrl = media.getString(15);
                item.width = media.getInt(8);
                item.height = media.getInt(9);
                item.size = Long.parseLong(media.getString(21));
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            media.close();
        }
        return list;
    }

    /**
     * 根据文章id判断队列中是否存在文章
     */
    public static boolean isArticleQueued(long articleId) {
        // Copies the static field to a local, so the null check and getId use the same object even
        // if the upload thread changes currentArticle in between.
        Article current = currentArticle;
        if (current != null && current.getId() == articleId) {
            return true;
        }
        // The size check runs without the lock and only skips the scan when the list is empty. The
        // id comparison itself runs under the lock.
        if (pendingArticles.size() > 0) {
            synchronized (pendingArticles) {
                for (Article article : pendingArticles) {
                    if (article.getId() == articleId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 保存文章中的图片到media表和需要上传的总大小中
     */
    public static void saveMediaFiles(Article article, List<MediaFile> mediaFiles) {
        // Inserts each file that is not yet recorded for this article id and path, and appends
        // "path@length;" to mUploadMediaSummary. For example, a 2048-byte "/sdcard/a.jpg" adds
        // "/sdcard/a.jpg@2048;". File.length gives 0 for a missing file, so such an entry ends in
        // "@0;".
        for (MediaFile mediaFile : mediaFiles) {
            //根据发文的localarcicleid和图片地址判断media表中是否已存在
            if (!MediaTable.hasMediaItem(article.getId(), mediaFile.getFilePath())) {
                MediaTable.insertMedia(mediaFile);
                article.mUploadMediaSummary.append(mediaFile.getFilePath()).append("@")
                        .append(new File(mediaFile.getFilePath()).length()).append(";");
            } else {
                Logger.debug(LOG_TAG, "saveMedia hasMediaItemsExist "
                        + article.getId() + "@" + mediaFile.getFilePath());
            }
        }
        // Runs once after the loop and also when nothing new was inserted, so the article row
        // always takes the current summary.
        ArticleTable.persistArticle(article);
    }

    /**
     * 保存文章中的视频的item到media表和需要上传的总大小中
     */
    public static void saveVideoItems(Article article, List<VideoItem> videoItems) {
        // Unlike saveMediaFiles, an empty list skips both the inserts and the persistArticle call.
        if (!videoItems.isEmpty()){
            for (VideoItem videoItem : videoItems) {
                // 根据发文的localarcicleid判断media表中是否已存在该视频
                if (!MediaTable.hasMediaItem(article.getId(), videoItem.path)) {
                    // One timestamp per video. The media id comes from the VideoItem rather than
                    // from this time.
                    long dateGMT = System.currentTimeMillis();
                    MediaFile mediaFile = new MediaFile();
                    mediaFile.setArticleLocalID(article.getId());
                    mediaFile.setBlogId(article.getBlog_uid());
                    mediaFile.setFilePath(videoItem.path);
                    mediaFile.setFileLength(String.valueOf(videoItem.size));
                    mediaFile.setThumbnailURL(videoItem.thumbnail);
                    //视频状态的时候状态为queued
                    mediaFile.setUploadState("queued");
                    mediaFile.setDateCreatedGMT(dateGMT);
                    mediaFile.setMediaId(videoItem.mediaId);

                    // The video flag routes this row to the cover-upload branch in
                    // replaceMediaUrlsInBody, instead of the image upload.
                    mediaFile.setVideo(true);
                    mediaFile.setWidth(videoItem.width);
                    mediaFile.setHeight(videoItem.height);
                    MediaTable.insertMedia(mediaFile);
                    // Uses the same "path@length;" entry format as image files, so video sizes
                    // count toward the article's upload summary.
                    article.mUploadMediaSummary.append(videoItem.path).append("@")
                            .append(new File(videoItem.path).length()).append(";");
                } else {
                    Logger.debug(LOG_TAG, "saveVideo hasMediaItemsExist "
                            + article.getId() + "@" + videoItem.path);
                }
            }
            ArticleTable.persistArticle(article);
        }
    }
    /**
     * 登出前主动取消所有正在执行的文章发布任务并更新文章数据
     */
    public static void cancelUploadsOnLogout() {
        // Runs entirely under the queue lock, so startNextUpload cannot pull an article while the
        // queue is being cancelled.
        synchronized (pendingArticles) {
            //  取消正在执行的任务
            if (currentArticle != null) {
                try {
                    if (currentTask != null) {
                        Logger.debug(LOG_TAG, "cancel current upload task when logout");
                        // cancel(true) interrupts the worker. Its isCancelled checks stop further
                        // uploads, and AsyncTask then calls onCancelled instead of onPostExecute.
                        // The queue is cleared just below, so no next upload remains to be
                        // started.
                        currentTask.cancel(true);
                        currentTask = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The in-flight article is put back into the queue only so its id goes into the
                // cancelled list built below.
                pendingArticles.add(currentArticle);
            }
            if (pendingArticles.size() != 0) {
                StringBuilder builder = new StringBuilder();
                for (Article pendingArticle : pendingArticles) {
                    builder.append(pendingArticle.getId() + ",");
                }
                // The substring drops the trailing comma. Ids 3 and 7 produce "3,7".
                ArticleTable.markUploadCancelled(builder.substring(0, builder.length() - 1));
                pendingArticles.clear();
            }
        }
    }

    /**
     * 更新发博文失败后的文章的状态到本地数据库
     */
    private static void savePendingArticles() {
        // Called from onDestroy when postLimitReached is set. Every still-queued article is marked
        // failed in one call, and the queue is emptied. An empty queue returns before any id
        // string is built.
        synchronized (pendingArticles) {
            if (pendingArticles.size() == 0) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            for (Article pendingArticle : pendingArticles) {
                builder.append(pendingArticle.getId() + ",");
            }

            ArticleTable.markUploadFailed(builder.substring(0, builder.length() - 1));
            // 清空
            pendingArticles.clear();
        }
    }

    /**
     * 发博文途中发现cookie过期，更新文章信息和清空发博文任务队列
     */
    private static void saveAndClearUploads() {
        // Called from onDestroy when cookieExpired is set. On the upload-side cookie path,
        // doInBackground put the failing article back into the queue, so its id is included here
        // too.
        synchronized (pendingArticles) {
            if (pendingArticles.size() == 0) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            for (Article pendingArticle : pendingArticles) {
                builder.append(pendingArticle.getId() + ",");
            }
            ArticleTable.markCookieExpired(builder.substring(0, builder.length() - 1));
            // 清空
            pendingArticles.clear();
        }
        // 清空视频上传任务
        UploadVideoManager.getInstance().clearTask(true);
    }

    /**
     * 发博文队列中取出文章，并发表文章
     */
    private void startNextUpload() {
        // The currentTask check under the lock keeps at most one upload task running, however many
        // times onStartCommand or onTaskFinished call this.
        synchronized (pendingArticles) {
            if (currentTask != null) {
                return;
            }
            currentArticle = null;
            if (pendingArticles.size() > 0) {
                // 取下一个Article
                currentArticle = pendingArticles.remove(0);
                // 取出文章后减去计数
                ArticleUploadService.decrementPendingCount();

                // 跳过已发布的文章
                while (Article.STATUS_SUCC == currentArticle.getEditStatus()) {
                    Logger.debug(LOG_TAG, "uploadNextPost:  "
                            + currentArticle.getRealTitle());
                    if (pendingArticles.size() > 0) {
                        currentArticle = pendingArticles.remove(0);
                    } else {
                        // 如果没有则停止服务
                        stopSelf();
                        return;
                    }
                }
                // doInBackground runs on a worker thread. onPostExecute or onCancelled later runs
                // on the main thread, where onTaskFinished leads back into this method.
                currentTask = new ArticleUploadTask();
                currentTask.execute(currentArticle);
            } else {
                stopSelf();
            }
            // Posted whether a task started or the queue was empty, so listeners receive the
            // counter's value after each pull.
            EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_PUBLISH_COUNT, getPendingPostCount()));
        }
    }

    /**
     * Changes only the counter, not the queue, and takes no lock.
     */
    public static void incrementPendingCount() {
        pendingPostCount++;
    }

    /**
     * 把文章加入发博文队列
     */
    public static void addArticle(Article article) {
        // A null article is ignored. Adding does not start anything; the article waits until
        // onStartCommand or a finished task calls startNextUpload.
        if (article == null) {
            return;
        }
        synchronized (pendingArticles) {
            if (article.getIs_video() == 0) {
                // Only articles with getIs_video() equal to 0 are counted, so video articles are
                // queued without changing pendingPostCount.
                pendingPostCount++;
            }
            pendingArticles.add(article);
            Logger.debug(LOG_TAG, "添加任务：" + article.getRealTitle());
        }
    }

    /**
     * 根据正文中是否有图片设置文章的图片标记
     */
    public static void checkHasPic(Article article) {
        // Sets the flag to 1 when the local body has any img tag with a quoted src. For example,
        // "<img src='a.jpg'>" gives 1, while an unquoted "<img src=a.jpg>" gives 0.
        String localBody = article.getLocal_body();
        article.setIs_pic(Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>").matcher(localBody).find()
                ? 1 : 0);
    }

    /**
     * 把正文中带data-wpid的图片保存到media表和需要上传的总大小中，第一张图片作为文章配图
     */
    public static void checkImageAndSave(Article article) {
        // Collects the full text of each img tag that carries a quoted data-wpid, in document
        // order, then reads each tag's src separately.
        String localBody = article.getLocal_body();
        Matcher m = Pattern.compile("<img[^>]+data-wpid\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>").matcher(localBody);
        List<String> imgList = new ArrayList<>();
        while (m.find()) {
            imgList.add(m.group());
        }
        int imageCount = 0;
        for (String imgText : imgList) {
            Matcher matcherImg = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>").matcher(imgText);
            if (matcherImg.find()) {
                // htmlToText decodes the src as HTML, and the decoded text is what gets stored and
                // compared as the media path.
                String imageUri = htmlToText(matcherImg.group(1));
                Logger.debug(LOG_TAG, "checkImageAndSave imageUri = " + imageUri);
                // The first data-wpid image with a src becomes the article picture URL. The
                // counter rises before the video filter, so a video cover can also take that
                // place.
                if (imageCount < 1) {
                    article.setArticle_picurl(imageUri);
                }
                imageCount++;
                // A tag counts as a video cover only if it contains both the exact text
                // type="vdvideo" and ".mp4". Such tags get no media row here.
                if (imgText.contains("type=\"vdvideo\"") && imgText.contains(".mp4")) {
                    Logger.debug(LOG_TAG, "checkImageAndSave 过滤视频对应的图片: " + imgText);
                    continue;
                }
                // A path already recorded for this article is not inserted again, and it adds
                // nothing to the summary.
                if (MediaTable.hasMediaItem(article.getId(), imageUri)) {
                    continue;
                }
                MediaFile mediaFile = new MediaFile();
                mediaFile.setArticleLocalID(article.getId());
                mediaFile.setBlogId(article.getBlog_uid());
                mediaFile.setFilePath(imageUri);
                long length;
                if (imageUri.startsWith("file://")) {
                    length = new File(imageUri.replaceFirst("file://", "")).length();
                } else {
                    length = new File(imageUri).length();
                }
                mediaFile.setFileLength(String.valueOf(length));
                mediaFile.setUploadState("queued");
                long dateGMT = System.currentTimeMillis();
                mediaFile.setDateCreatedGMT(dateGMT);
                // The creation time also serves as the media id, and updateUploadResult later uses
                // that id to mark this row as failed.
                mediaFile.setMediaId(String.valueOf(dateGMT));
                MediaTable.insertMedia(mediaFile);
                article.mUploadMediaSummary.append(imageUri).append("@").append(length).append(";");
            }
        }
    }

    private static boolean containsWpidImage(String body) {
        return Pattern.compile("<img[^>]+data-wpid\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>").matcher(body).find();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onStartCommand checks this value, so the service does not start uploads before onCreate
        // has run.
        appContext = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        // Cancels the running task so no upload continues after the service is gone. Any exception
        // from the cancel is only printed.
        try {
            if (currentTask != null) {
                Logger.debug(LOG_TAG, "upload service destroy cancel current upload task");
                currentTask.cancel(true);
                currentTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The cookie flag takes precedence: when both flags are set, only the cookie branch runs.
        if (cookieExpired) {
            // 更新文章信息 清空发博文任务队列
            saveAndClearUploads();
            // Logout and the toast are posted to the main handler 1500 ms later. That call runs
            // after this service has finished tearing down.
            BlogApplication.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.error(LOG_TAG, "Service发博文遇Code S10002， 主动退出，弹出登录");
                    LoginManager.getInstance().logout(true);
                    ToastUtils.makeShortToast(BlogApplication.getInstance(), R.string.result_code_S10002);
                }
            }, 1500);
        } else if (postLimitReached) {
            // Marks the rest of the queue failed, then posts a progress event with a null article
            // in place of a specific one.
            savePendingArticles();
            EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_PUBLISH_PROGRESS, null));
        }
        super.onDestroy();
    }

    /**
     * An inner class, so it reads appContext and sets the enclosing service's cookieExpired and
     * postLimitReached flags. The result is TRUE only when the server accepted the article and
     * returned an article id.
     */
    private class ArticleUploadTask extends AsyncTask<Article, Boolean, Boolean> {
        /**
         * Kept so onCancelled and onPostExecute can reach the article after doInBackground
         * returns.
         */
        private Article article;

        //目前内容中是否包含单独的图片
        private boolean hasPlainImage;

        //目前内容中是否包含视频
        private boolean hasVideo;

        // 目前执行出错，是否是图片上传失败，还是其它原因导致的
        private boolean mediaError = false;

        //发博文过程中,遇到失败的步骤时，都会return Boolean.FALSE,然后执行onPostExecuted方法
        //在onPostExecute里面执行检查能不能再次执行任务
        private void onTaskFinished() {
            //重置当前任务和现实执行的文章
            synchronized (pendingArticles) {
                // Clearing currentTask under the lock lets the guard in startNextUpload pass
                // again. The flags are then read outside the lock.
                currentTask = null;
                currentArticle = null;
            }
            // Stopping while articles are still queued leaves them for onDestroy, which marks them
            // cookie-expired or failed.
            if (cookieExpired || postLimitReached) {
                stopSelf();
            } else {
                startNextUpload();
            }
        }

        /**
         * 根据media表中的记录上传图片和视频封面，并替换正文中的本地地址
         */
        private String replaceMediaUrlsInBody(String body, Article article) {
            //获得发博文的图片地址，本地图片，已经上传的图片，视频等
            List<MediaFile> media = MediaTable.getMediaList(article.getId());
            // Used for articles where isModuleWrite() is true. An article with no media rows posts
            // its body unchanged.
            if (media == null || media.isEmpty()) {
                return body;
            }
            for (MediaFile mediaFile : media) {
                File file = new File(mediaFile.getFilePath());
                // A missing file is only logged here. For an image, the upload step below then
                // returns TAG_TASK_FILE_LOST.
                if (!file.exists()) {
                    Logger.debug(LOG_TAG, "[MA] file not exists: " + mediaFile.getFilePath());
                }
                // For an uploaded video with both URLs, only the slash-escaped form of the path is
                // replaced ("/" becomes "\/"). Images below replace both the plain and the escaped
                // form.
                if (mediaFile.isVideo()) {
                    if ("uploaded".equalsIgnoreCase(mediaFile.getUploadState())
                            && !TextUtils.isEmpty(mediaFile.getFileURL()) && !TextUtils.isEmpty(mediaFile.getThumbnailURL())) {
                        body = body.replace(mediaFile.getFilePath().replace("/", "\\/"),
                                mediaFile.getFileURL().replace("/", "\\/"));
                        // A thumbnail URL holding the "&#&#&" separator is split in two, and every
                        // occurrence of the first part, plain or escaped, becomes the second part.
                        // For example, "a&#&#&b" rewrites "a" to "b".
                        if(mediaFile.getThumbnailURL().contains("&#&#&")){
                            String urls[] = mediaFile.getThumbnailURL().split("&#&#&");
                            body = body.replace(urls[0], urls[1])
                                    .replace(urls[0].replace("/","\\/"),urls[1].replace("/","\\/"));
                        }
                    }
                    // 上传视频封面
                    String thumbnail = DataPicUpload.UploadStatus.getIcon(uploadVideoThumbnail(mediaFile, article, true));
                    Logger.debug(LOG_TAG, "[MA] 视频略缩图图床地址: " + thumbnail);
                    MediaTable.updateMedia(article.getId(), mediaFile);
                    continue;
                }
                // Images uploaded on an earlier attempt are swapped in from the stored URL without
                // uploading again, so a retried article reuses earlier uploads.
                if ("uploaded".equalsIgnoreCase(mediaFile.getUploadState())
                        && !TextUtils.isEmpty(mediaFile.getFileURL())) {
                    body = body.replace(mediaFile.getFilePath(), mediaFile.getFileURL())
                            .replace(mediaFile.getFilePath().replace("/", "\\/"),
                                    mediaFile.getFileURL().replace("/", "\\/"));
                    Logger.debug(LOG_TAG, "[MA] 图片上传过直接替换: "
                            + mediaFile.getFilePath() + ",  " + mediaFile.getFileURL());
                    continue;
                }
                // 正常图片上传
                String imageUrl = uploadFile(file.getName(), "", mediaFile.getFilePath(), false);
                //发博文过程中图片上传失败，then更新状态再停止发博文，让系统重发该篇文章
                if (TextUtils.isEmpty(imageUrl) || mediaError) {
                    MediaTable.updateUploadResult(mediaFile.getMediaId(), imageUrl, "failed");
                    Logger.debug(LOG_TAG, "[MA] 图片上传失败: "
                            + mediaFile.getFilePath() + ",  " + imageUrl);
                    body = imageUrl;
                    break;
                }
                Logger.debug(LOG_TAG, "[MA] 图片上传成功: " + mediaFile.getFilePath() + ",  " + imageUrl);
                // The address from getIcon is what goes into the body and what is stored as the
                // row's file URL.
                String icon = DataPicUpload.UploadStatus.getIcon(imageUrl);
                body = body.replace(mediaFile.getFilePath(), icon)
                        .replace(mediaFile.getFilePath().replace("/", "\\/"), icon.replace("/", "\\/"));

                mediaFile.setFileURL(icon);
                mediaFile.setUploadState("uploaded");

                MediaTable.updateMedia(article.getId(), mediaFile);

                //计算 上传的文本和图片的总进度
                long fileLength = TextUtils.isEmpty(mediaFile.getFileLength()) ? 0
                        : Long.parseLong(mediaFile.getFileLength());

                if (fileLength == 0) {
                    String realFilePath = mediaFile.getFilePath();
                    if (realFilePath.startsWith("file://")) {
                        realFilePath = realFilePath.replaceFirst("file://", "");
                    }
                    File localFile = new File(realFilePath);
                    if (localFile.exists()) {
                        fileLength = localFile.length();
                    }
                }
                Logger.error(LOG_TAG, "[MA] 文章 " + article.getRealTitle() + " 发送图片以前的进度" + article.mUploadProgress);
                //上传图片图床获取图片短链之后更新需上传的总文件大小
                article.mUploadProgress += (float) fileLength / article.getArticleFileTotalSize();
                //将map中以更新进度的图片信息删掉
                article.removeUploadMediaSummary(mediaFile.getFilePath() + "@" + fileLength);

                Logger.error(LOG_TAG, "[MA] 文章 " + article.getRealTitle() + " 发送图片上传进度：" + article.mUploadProgress);
                // The article row is saved before the event, so listeners reading the table see
                // the new progress.
                ArticleTable.updateArticle(article);
                //如果有数据更改,就更新文章表中的信息之后，重新呼唤状态栏的progress
                EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_PUBLISH_PROGRESS,
                        article));
            }
            Logger.debug(LOG_TAG, "[MA] mIsMediaError: " + mediaError);
            Logger.debug(LOG_TAG, "[MA] upload over body: " + body);
            return body;
        }

        /**
         * 此处处理正文中图片img标签+视频vdvideo标签
         * 替换body中的data-wpid存在图片标签
         */
        private String processPostMedia(String body, Article article) {
            // Used for articles that are not module-written. Tags are collected from the original
            // body, and replacements are applied to the newBody copy, so each whole tag text is
            // swapped once it has been uploaded.
            Pattern wpid = Pattern.compile("<img[^>]+data-wpid\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
            String newBody = body;
            Matcher m = wpid.matcher(body);
            ArrayList<String> imgList = new ArrayList<>();
            while (m.find()) {
                //拿到<img  （.*?）  data-wpid\\s*=\\s*['\"]（任意多）['\"]  （.*?） >的group0
                imgList.add(m.group());
            }
            // 最近一次上传得到的结果
            String uploadResult = null;
            int imageCount = 0;
            // 文章中的第一张图片是否是视频封面
            boolean isFirstImage = false;
            for (String imgText : imgList) {
                Matcher matcherImg = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>").matcher(imgText);
                //拿到<img  （.*?）  src\\s*=\\s*['\"]（任意多）['\"]  （.*?） >的group1
                if (matcherImg.find()) {
                    // Only the first tag with a src decides this flag, which is passed on to every
                    // cover upload below.
                    if (imageCount < 1) {
                        isFirstImage = imgText.contains("type=\"vdvideo\"");
                    }
                    imageCount++;
                    String imgUrl = matcherImg.group(1);
                    //查看img的type属性(vdvideo为视频标签)
                    Matcher imgTypeMatcher = Pattern.compile("<img[^>]+type\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>").matcher(imgText);
                    // Any tag with a quoted type attribute skips the plain-image path. A vdvideo
                    // type has its cover uploaded, and any other type is skipped, with the tag
                    // left unchanged in the body.
                    if (imgTypeMatcher.find()) {
                        if ("vdvideo".equals(imgTypeMatcher.group(1))) {
                            Logger.debug(LOG_TAG, "processPostMedia找到的视频标签："+imgTypeMatcher.group());
                            Logger.debug(LOG_TAG, "processPostMedia找到的视频缩略图网络地址："+imgUrl);
                            hasVideo = true;
                            //通过视频缩略图地址，从media表中找到media file
                            MediaFile mediaFile = MediaTable.findMediaByThumbnail(article.getId(), imgUrl);
                            if (mediaFile != null) {
                                Logger.debug(LOG_TAG, "processPostMedia 通过秒拍视频缩略图地址找到本地视频：" + mediaFile.getFilePath());
                                // 上传封面图片
                                uploadResult = uploadVideoThumbnail(mediaFile, article, isFirstImage);
                                continue;
                            }
                            Logger.error(LOG_TAG, "processPostMedia 通过秒拍视频缩略图地址找不到本地视频：");
                        }
                        continue;
                    }
                    //普通图片<img>处理
                    //过滤一下图片的格式
                    String imagePath = htmlToText(imgUrl);
                    Logger.debug(LOG_TAG, "上传普通图片 imagePath = " + imagePath);
                    // imagePath has HTML entities decoded, e.g. "&amp;" becomes "&", before it is
                    // looked up in the media table. An empty result skips the tag.
                    if (!"".equals(imagePath)) {
                        // The row is looked up by the decoded path, the same value
                        // checkImageAndSave stored.
                        MediaFile mediaFile = MediaTable.findMediaByPath(article.getId(), imagePath);
                        //通过图片本地地址，从media表中找到media file
                        if (mediaFile != null) {
                            AppLog.debug(AppLog.T.MEDIA, "uploadState() === "
                                    + mediaFile.getUploadState()
                                    + " -- fileUrl = " + mediaFile.getFileURL());
                            // Reuses a URL recorded on an earlier attempt, so a retried post does
                            // not upload the same image twice.
                            if ("uploaded".equals(mediaFile.getUploadState())
                                    && !TextUtils.isEmpty(mediaFile.getFileURL())) {
                                //如果已经上传过图片,而且也获得到了图片地址,那么直接替换
                                uploadResult = mediaFile.getImageHtmlForUrls(DataPicUpload.UploadStatus.getIcon(
                                        mediaFile.getFileURL()), null, false);
                                newBody = newBody.replace(imgText, uploadResult);
                                continue;
                            }
                            //媒体文件的上传状态不是已经上传过的，
                            if (mediaFile.isVideo()) {
                                hasVideo = true;
                            } else {
                                // Only rows not flagged as video are uploaded here.
                                // uploadArticleImage marks the row itself, as uploaded or failed.
                                hasPlainImage = true;
                                uploadResult = uploadArticleImage(mediaFile, article);
                            }

                            // On success the whole tag is swapped for the HTML that
                            // uploadArticleImage built from the returned address. The progress
                            // math matches replaceMediaUrlsInBody, with a 0 length falling back to
                            // the file size on disk.
                            if (!TextUtils.isEmpty(uploadResult) && !mediaError) {
                                //上传完更新新的url
                                newBody = newBody.replace(imgText, uploadResult);

                                //计算 上传的文本和图片的总进度
                                long fileLength = TextUtils.isEmpty(mediaFile.getFileLength()) ? 0
                                        : Long.parseLong(mediaFile.getFileLength());
                                if (fileLength == 0) {
                                    if (imagePath.startsWith("file://")) {
                                        imagePath = imagePath.replaceFirst("file://", "");
                                    }
                                    File localFile = new File(imagePath);
                                    if (localFile.exists()) {
                                        fileLength = localFile.length();
                                    }
                                }
                                Logger.error(LOG_TAG, "文章 " + article.getRealTitle() + " 发送图片以前的进度" + article.mUploadProgress);
                                //上传图片图床获取图片短链之后更新需上传的总文件大小
                                article.mUploadProgress += (float) fileLength / article.getArticleFileTotalSize();
                                //将map中以更新进度的图片信息删掉
                                article.removeUploadMediaSummary(imgText + "@" + fileLength);

                                Logger.error(LOG_TAG, "文章 " + article.getRealTitle() + " 发送图片上传进度：" + article.mUploadProgress);
                                // Saving the article before the event lets listeners read the new
                                // progress from the table.
                                ArticleTable.updateArticle(article);
                                //如果有数据更改,就更新文章表中的信息之后，重新呼唤状态栏的progress
                                EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_PUBLISH_PROGRESS,
                                        article));
                                continue;
                            }
                            // 如果上传图片失败了，那么停止发博文
                            return uploadResult;
                        }
                        // A tag with no matching row stays in the body as it is, and uploads
                        // continue with the next tag.
                        Logger.error(LOG_TAG, "processPostMedia 通过图片本地地址，从media表中找不到media file");
                    }
                }
            }
            // Reached when no upload returned early. Tags that failed to match, or were skipped,
            // remain in their original form.
            return newBody;
        }

        /**
         * 上传文章中的图片
         */
        private String uploadArticleImage(MediaFile mediaFile, Article article) {
            // Turns the stored path into a real file, MIME type and file name, uploads the file,
            // and returns either an HTML fragment for the body or the raw error result from
            // uploadFile.
            String callbackResult;
            AppLog.debug(AppLog.T.POSTS, "uploadImage: " + mediaFile.getFilePath());
            Uri imageUri = Uri.parse(mediaFile.getFilePath());
            File file = null;
            String mimeType = "";
            String filename = "";
            //通过content协议读取
            if (imageUri.toString().contains("content:")) {
                String[] Image_projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.ImageColumns.MIME_TYPE};
                Cursor cursor = appContext.getContentResolver().query(imageUri, Image_projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int colIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int typeColIndex = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
                    String imagePath = cursor.getString(colIndex);
                    mimeType = cursor.getString(typeColIndex);
                    file = new File(imagePath);
                    mediaFile.setFilePath(file.getPath());
                    cursor.close();
                }
            } else {
                //如果filepath含有file://的前缀
                String filePath = imageUri.toString().replace("file://", "");
                file = new File(filePath);
                mediaFile.setFilePath(filePath);
                mimeType = mediaFile.getMimeType();
                filename = mediaFile.getFileName();
            }

            // An empty MIME type or file name is filled in from the file through MimeUtils and
            // written back to the row, so later attempts reuse it.
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = MimeUtils.getMimeType(file);
                mediaFile.setMimeType(mimeType);
            }
            if (TextUtils.isEmpty(filename)) {
                filename = MimeUtils.getFileName(file, mimeType);
                mediaFile.setFileName(filename);
            }

            String result = uploadFile(filename, mimeType, mediaFile.getFilePath(), false);
            // On failure the row is marked failed and the raw result, an error tag or null, is
            // handed back, which makes processPostMedia stop at this tag.
            if (TextUtils.isEmpty(result) || mediaError) {
                MediaTable.updateUploadResult(mediaFile.getMediaId(), result, "failed");
                callbackResult = result;
            } else {
                Logger.debug(LOG_TAG, "uploadArticleImage上传文章图片到图床：" + result);

                mediaFile.setFileURL(result);
                mediaFile.setUploadState("uploaded");

                MediaTable.updateMedia(article.getId(), mediaFile);
                // The row is stored with the raw upload result, while the returned HTML uses the
                // getIcon form of it.
                callbackResult = mediaFile.getImageHtmlForUrls(DataPicUpload.UploadStatus.getIcon(result), null, false);
            }
            return callbackResult;
        }

        /**
         * 把图片上传到图床，返回图床地址或错误标记
         */
        private String uploadFile(String fileName, String mimeType, String filePath, boolean isThumbnail) {
            // Returns a host address on success. Otherwise it returns one of the tag constants, or
            // null after three attempts without a usable result. mediaError always reflects the
            // latest call: every failure path sets it and success clears it.
            File callbackFile = new File(filePath);
            if (!callbackFile.exists()) {
                mediaError = true;
                // A missing thumbnail file does not return here. It goes on to the attempts below,
                // which end in null unless compression or the upload still succeeds.
                if (!isThumbnail) {
                    return TAG_TASK_FILE_LOST;
                }
            }
            //根据文件名取图片格式
            String[] fileSubName = fileName.split("\\.");
            String fileType = "jpeg";
            if (fileSubName != null && fileSubName.length > 0) {
                fileType = fileSubName[fileSubName.length - 1];
            }

            // The compressed copy lives in the cache directory under the upload name. If it
            // already exists it is reused as is, without compressing again.
            File resizedFile = new File(getApplication().getCacheDir(), fileName);
            // 上传3次
            for (int i = 0; i < 3; i++) {
                String callbackResult = null;
                // Checked before each attempt, so a cancel stops the retries with TASK_CANCEL.
                if (isCancelled()) {
                    mediaError = true;
                    return TASK_CANCEL;
                }

                // 上传成功后要删除的文件，使用原图时为null
                File tempFile = resizedFile;
                // 本次实际上传的文件
                File uploadSource = resizedFile;
                if (!resizedFile.exists()) {
                    boolean resized = false;
                    try {
                        // If compression fails, throws OutOfMemoryError, or leaves no file, the
                        // original is uploaded instead. tempFile is then set to null, so the
                        // original is never deleted after success.
                        resized = ImageUtils.compressImageFile(callbackFile, fileType, resizedFile) && resizedFile.exists();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        deleteFileQuietly(resizedFile);
                    }
                    if (!resized) {
                        uploadSource = callbackFile;
                        tempFile = null;
                    }
                }

                try {
                    // 返回的是图床的地址
                    callbackResult = FileUploader.uploadImage(uploadSource, mimeType, fileName, LOG_TAG);
                } catch (IOException e) {
                    e.printStackTrace();
                    mediaError = true;
                    // A non-thumbnail upload returns at the first IOException, so
                    // TAG_TASK_TIME_OUT comes back only if the third attempt times out. Thumbnail
                    // uploads move on to the next attempt.
                    if (!isThumbnail) {
                        if (e instanceof SocketTimeoutException && i == 2) {
                            return TAG_TASK_TIME_OUT;
                        }
                        return TAG_TASK_NETWORK_ERROR;
                    }
                }

                if (TextUtils.isEmpty(callbackResult)) {
                    mediaError = true;
                } else {
                    // The cookie-expiry string counts as a failure, not as an address. Any other
                    // non-empty result deletes the compressed copy and is returned.
                    if (!TASK_COOKIE_EXPIRE.equals(callbackResult)) {
                        deleteFileQuietly(tempFile);
                        mediaError = false;
                        return callbackResult;
                    }
                    mediaError = true;
                    if (!isThumbnail) {
                        return TASK_COOKIE_EXPIRE;
                    }
                }
            }
            // Reached after three attempts that returned empty, or, for thumbnails, that hit an
            // error.
            mediaError = true;
            return null;
        }

        /**
         * 上传视频封面到图床
         *
         * @param mediaFile
         * @param article
         * @return 上传的URL
         */
        private String uploadVideoThumbnail(MediaFile mediaFile, Article article, boolean isVdVideo) {
            // Produces a PNG cover for the video row and uploads it with the thumbnail flag, so
            // errors retry quietly and end in null. Returns the upload result, or null when no
            // cover file could be found or made.
            String callbackResult;

            String filePath = mediaFile.getFilePath();
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }

            File vdVideoImage = null;
            // For an .mp4 path, a MINI_KIND frame is taken from the video, its size goes onto the
            // row, and the bitmap is saved to the cache and then recycled. A .png path is used as
            // is, and any other extension yields no cover.
            if (filePath.toLowerCase().endsWith(".mp4")) {
                // 获取本地视频的缩略图
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath,
                        MediaStore.Images.Thumbnails.MINI_KIND);
                if (bitmap != null) {
                    // 设置视频大小
                    mediaFile.setWidth(bitmap.getWidth());
                    mediaFile.setHeight(bitmap.getHeight());
                    filePath = VideoThumbnailUtils.saveBitmapToCache(appContext, bitmap);
                    vdVideoImage = new File(filePath);
                    bitmap.recycle();
                } else {
                    filePath = null;
                }
            } else if (filePath.toLowerCase().endsWith(".png")) {
                vdVideoImage = new File(filePath);
            } else {
                filePath = null;
            }

            Logger.debug(LOG_TAG, "uploadVideoImage本地视频缩略图：" + filePath);

            if (vdVideoImage != null && vdVideoImage.exists()) {
                String imageName = mediaFile.getFileName();
                if (TextUtils.isEmpty(imageName)) {
                    imageName = MimeUtils.getFileName(vdVideoImage, "image/png");
                    mediaFile.setFileName(imageName);
                }
                // The upload is always sent as "image/png", whatever format the cover file is in.
                callbackResult = uploadFile(imageName, "image/png", vdVideoImage.getAbsolutePath(), true);
                if (TextUtils.isEmpty(callbackResult) || mediaError) {
                    MediaTable.updateUploadResult(mediaFile.getMediaId(), callbackResult, "failed");
                } else {

                    Logger.debug(LOG_TAG, "uploadVideoImage上传视频缩略图到图床：" + callbackResult);
                    // After a successful upload the cover file is deleted. For a .png row this is
                    // the file named by the row's own path.
                    vdVideoImage.delete();
                    // An existing file URL, such as a video's address, is kept. The cover address
                    // is stored only when the field is empty.
                    if (TextUtils.isEmpty(mediaFile.getFileURL())) {
                        mediaFile.setFileURL(callbackResult);
                    }
                    mediaFile.setUploadState("uploaded");
                    MediaTable.updateMedia(article.getId(), mediaFile);
                }
            } else {
                Logger.debug(LOG_TAG, "uploadVideoImage本地视频缩略图不存在");
                callbackResult = null;
            }
            return callbackResult;
        }


        @Override
        protected Boolean doInBackground(Article... params) {
            // Flow: check network and login, mark the article as posting, upload the media in its
            // body, then post the article. Each failure records a message and a status and returns
            // FALSE, which onPostExecute turns into the next upload.
            article = params[0];
            //判断网络连接
            if (!NetworkUtils.isNetworkAvailable(appContext)) {
                article.setUploadErrorMsg(appContext.getString(R.string.upload_error_net_error));
                article.setEditStatus(Article.STATUS_FAIL);
                ArticleTable.updateArticle(article);

                //发送现在有文章发布失败了，让主界面更新状态栏和adapter的数据
                EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_PUBLISH_PROGRESS,
                        article));

                return Boolean.FALSE;
            }
            //登录失效,跳出
            if (TextUtils.isEmpty(BlogApplication.getInstance().getLoginUid())) {
                article.setUploadErrorMsg(appContext
                        .getString(R.string.upload_error_sina_cookie_expire));
                article.setEditStatus(Article.STATUS_FAIL);
                ArticleTable.updateArticle(article);

                //发送现在有文章发布失败了，让主界面更新状态栏和adapter的数据
                EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_PUBLISH_PROGRESS,
                        article));

                return Boolean.FALSE;
            }
            //设置任务状态
            article.setEditStatus(Article.STATUS_POSTING);
            //更新文章数据库信息,并显示到视图adapter中
            ArticleTable.persistArticle(article);
            //发送博文刚开始时，让主界面更新标题栏的进度条和界面列表的发文状态
            EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_PUBLISH_PROGRESS,
                    article));

            String body;
            // The local body is preferred because it holds the local media paths that the upload
            // step rewrites.
            if (TextUtils.isEmpty(article.getLocal_body())){
                // 本地正文为空时使用文章正文
                body = article.getArticle_body();
            } else {
                body = article.getLocal_body();
            }

            String newBody;
            if (article.isModuleWrite()){
                newBody = replaceMediaUrlsInBody(body, article);
            } else {
                newBody = processPostMedia(body, article);
            }

            // 如果上传图片失败了，中止发文
            int errorType = 0;
            // mediaError decides the outcome, not the returned text. A returned tag only picks the
            // message. For example, TAG_TASK_TIME_OUT gives errorType 2 and the time-out text, an
            // unknown non-empty text gives -1 and keeps any earlier message, and TASK_CANCEL gives
            // the cancel text.
            if (mediaError) {
                if (!TextUtils.isEmpty(newBody)) {
                    switch (newBody) {
                        case TAG_TASK_FILE_LOST:
                            errorType = 4;
                            break;
                        case TASK_CANCEL:
                            errorType = 0;
                            break;
                        case TASK_COOKIE_EXPIRE:
                            errorType = 1;
                            break;
                        case TAG_TASK_TIME_OUT:
                            errorType = 2;
                            break;
                        case TAG_TASK_NETWORK_ERROR:
                            errorType = 3;
                            break;

                        default:
                            errorType = -1;
                            break;
                    }
                    if (errorType != 0) {
                        switch (errorType) {
                            case 1:
                                article.setUploadErrorMsg(appContext
                                        .getString(R.string.upload_error_sina_cookie_expire));
                                //交给ArticleUploadFailReceiver记录
                                ArticleUploadFailReceiver.pushFailed(article);
                                // Setting cookieExpired makes onTaskFinished stop the service, and
                                // putting the article back in the queue lets saveAndClearUploads
                                // mark it along with the rest.
                                cookieExpired = true;
                                // 把发博文失败的文章信息放回到pendingArticles中
                                ArticleUploadService.pendingArticles.add(article);
                                break;

                            case 2:
                                article.setUploadErrorMsg(appContext
                                        .getString(R.string.upload_error_time_out));
                                break;
                            case 3:
                                article.setUploadErrorMsg(appContext
                                        .getString(R.string.upload_error_net_error));
                                break;

                            case 4:
                                article.setUploadErrorMsg(appContext
                                        .getString(R.string.upload_error_file_lost_exception));
                                break;
                        }
                    } else {
                        article.setUploadErrorMsg(appContext.getString(R.string.upload_error_cancel));
                    }
                } else {
                    // A null or empty result, as after three empty upload attempts, is reported as
                    // a network error.
                    article.setUploadErrorMsg(appContext.getString(R.string.upload_error_net_error));
                }
                //上传过程中遇到图片或者网络错误
                article.setEditStatus(Article.STATUS_ERROR);
                // Media failures use STATUS_ERROR, while post-request failures below use
                // STATUS_FAIL.
                ArticleTable.updateArticle(article);
                //   失败
                EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_PUBLISH_FAIL,
                        article));
                return Boolean.FALSE;
            } else {
                body = newBody;
            }
            // Both body fields now hold the rewritten body, so a retry starts from the uploaded
            // addresses, and extractAlbumsFromBody reads the new local body.
            article.setArticle_body(body);
            article.setLocal_body(body);

            //纯文本文章发布给一个伪造的进度条
            if (article.getIs_video() == 0 &&
                    article.getIs_pic() == 0) {
                // Articles with neither video nor pictures jump to 0.3 progress, because there is
                // no media upload to measure.
                article.mUploadProgress = 0.3f;
                Logger.debug(LOG_TAG, "纯文本文章发送伪造30%进度...");
                ArticleTable.updateArticle(article);
                EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_PUBLISH_PROGRESS,
                        article));
            }
            //根据发布的正文图片的集id,更新图集id
            extractAlbumsFromBody(article);

            // 是否重试
            boolean isRetry = false;
            // Up to three post attempts. Only a SocketTimeoutException sets isRetry, and it is
            // never reset, so after one timeout the later attempts run even if they fail in other
            // ways.
            for (int i = 0; i < 3; i++) {
                //如果发博文的过程中被手动取消
                if (isCancelled()) {
                    article.setUploadErrorMsg(appContext.getString(R.string.upload_error_cancel));
                    ArticleTable.updateArticle(article);
                    //广播通知发博文界面
                    EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_PUBLISH_FAIL,
                            article));
                    return Boolean.FALSE;
                } else {
                    try {
                        String res = new ArticleRequest().saveArticle(DataArticleID.class,
                                article, LOG_TAG);
                        Logger.debug(LOG_TAG, "OkHttpUtils上传博文服务端返回的结果： -->>   " + res);
                        if (!TextUtils.isEmpty(res)) {
                            DataArticleID result;
                            // DataArticleID is parsed from a JSONObject when it implements
                            // Parseable, and with Gson otherwise.
                            if (Parseable.class.isAssignableFrom(DataArticleID.class)) {
                                result = DataArticleID.class.newInstance();
                                ((Parseable) result).parse(new JSONObject(res));
                            } else {
                                result = OkHttpUtils.createGson().fromJson(res, DataArticleID.class);
                            }

                            if (result != null) {
                                if (result.isSucc()) {
                                    ArticleID articleID = result.data;
                                    // Success also requires a non-empty article id, which is
                                    // stored on the article before its status changes.
                                    if (articleID != null && !TextUtils.isEmpty(articleID.getArticle_id())) {
                                        article.setArticle_id(articleID.getArticle_id());
                                        AppLog.debug(AppLog.T.MEDIA, "article post success getLocalId == " + article.getId()
                                                + " -- getArticle_id == " + article.getArticle_id());

                                        //   updated article status to posted
                                        article.setEditStatus(Article.STATUS_SUCC);
                                        //   cleared upload picture error message
                                        article.setUploadErrorMsg("");
                                        //清空待上传媒体摘要
                                        article.setUploadMediaSummary("");
                                        //记录图片上传的总进度
                                        article.mUploadProgress = 1;
                                        Logger.debug(LOG_TAG, "文章 <" + article.getRealTitle() + "> 上传结束");
                                        // Progress 1, an empty summary and STATUS_SUCC are set
                                        // before the update, so startNextUpload skips this article
                                        // if it is ever queued again.
                                        article.uploadSucc();
                                        ArticleTable.updateArticle(article);
                                        //   发博文成功
                                        EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_PUBLISH_SUCC,
                                                article));

                                        // The statistics event is tagged draft, private or open,
                                        // checked in that order.
                                        if (article.isDraft()) {
                                            BlogApplication.statLogger.logEvent("", "", "BS_WRITE_RELEASE_SUCCESS", new String[][]{{"type", "draft"}});
                                        } else if (article.isSecret()) {
                                            BlogApplication.statLogger.logEvent("", "", "BS_WRITE_RELEASE_SUCCESS", new String[][]{{"type", "private"}});
                                        } else {
                                            BlogApplication.statLogger.logEvent("", "", "BS_WRITE_RELEASE_SUCCESS", new String[][]{{"type", "open"}});
                                        }
                                        return Boolean.TRUE;
                                    }
                                } else {   // 服务端返回错误码
                                    String errorId = result.getCode();
                                    // Each server code picks a message. Two codes also set a flag:
                                    // A00185 sets postLimitReached and S10002 sets cookieExpired,
                                    // so onTaskFinished stops the service and onDestroy marks the
                                    // rest of the queue.
                                    switch (errorId) {
                                        case "A00134":
                                            AppLog.debug(AppLog.T.API, "博文含有敏感词，不能发表");
                                            article.setUploadErrorMsg(appContext.getString(R.string.result_code_A00134));
                                            break;
                                        case "A00135":
                                            AppLog.debug(AppLog.T.API, "博文含有敏感词，需审核后才能查看");
                                            article.setUploadErrorMsg(appContext.getString(R.string.result_code_A00135));
                                            break;
                                        case "A00136":
                                            AppLog.debug(AppLog.T.API, "文已从其他终端删除");
                                            article.setUploadErrorMsg(appContext.getString(R.string.result_code_A00136));
                                            break;
                                        case "A00137":
                                            AppLog.debug(AppLog.T.API, "不能修改转载的博文");
                                            article.setUploadErrorMsg(appContext.getString(R.string.result_code_A00137));
                                            break;
                                        case "A00185":
                                            AppLog.debug(AppLog.T.API, "对不起，您短时间发表博文过多，请多休息，注意身体！感谢您对示例平台的支持和关注！");
                                            postLimitReached = true;
                                            article.setUploadErrorMsg(appContext.getString(R.string.result_code_A00185));
                                            break;
                                        case "B00020":
                                            AppLog.debug(AppLog.T.API, "您的账户可能存在异常,可拨打客服电话,详细咨询.");
                                            article.setUploadErrorMsg(appContext.getString(R.string.result_code_B00020));
                                            //跳转去弹出提示框
                                            AppForegroundUtil foregroundUtil = new AppForegroundUtil();
                                            // FLAG_ACTIVITY_NEW_TASK is needed to start an
                                            // activity from a Service context. The extra passes
                                            // whether the app was in the foreground.
                                            Intent intent = new Intent(ArticleUploadService.this, IdErrorActivity.class);
                                            intent.putExtra("foreground", foregroundUtil.isForeground());
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            break;

                                        case "S10002":
                                            cookieExpired = true;
                                            article.setUploadErrorMsg(appContext.getString(
                                                    R.string.upload_error_sina_cookie_expire));
                                            break;
                                        case "B00006":
                                            // B00006 with a server message uses that text. With an
                                            // empty message it falls through to the default
                                            // lookup.
                                            if (!TextUtils.isEmpty(result.getMsg())) {
                                                article.setUploadErrorMsg(result.getMsg());
                                                break;
                                            }
                                        default:
                                            int resID = -1;
                                            Resources res1 = getResources();
                                            if (res1 != null) {
                                                try {
                                                    // Looks for a string resource named after the code.
                                                    // For example, code "X1" looks up "result_code_X1",
                                                    // and getIdentifier returns 0 when no such string
                                                    // exists.
                                                    resID = res1.getIdentifier("result_code_" + errorId,
                                                            "string", getPackageName());
                                                } catch (Exception e) {
                                                    // surely no such result id
                                                    e.printStackTrace();
                                                }
                                            }
                                            //在string中找对应的错误文案
                                            if (resID > 0) {
                                                article.setUploadErrorMsg(appContext.getString(resID));
                                            } else {
                                                // 如果服务端返回了error msg
                                                if (!TextUtils.isEmpty(result.getMsg())) {
                                                    article.setUploadErrorMsg(result.getMsg());
                                                }
                                                // else 服务端的msg为空， 给客户端定义的value
                                                else {
                                                    article.setUploadErrorMsg(appContext
                                                            .getString(R.string.upload_error_net_error));
                                                }
                                            }
                                            break;
                                    }   // end switch body errorId

                                    //把上传状态置为失败
                                    article.setEditStatus(Article.STATUS_FAIL);
                                    // 更新文章
                                    ArticleTable.updateArticle(article);
                                    // 发送发博文失败广播
                                    EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_PUBLISH_FAIL,
                                            article));
                                }
                            } else {
                                // A response that could not be turned into a DataArticleID object
                                // is reported as a network error.
                                article.setUploadErrorMsg(appContext.getString(R.string.upload_error_net_error));
                                article.setEditStatus(Article.STATUS_FAIL);
                                ArticleTable.updateArticle(article);
                                // 失败
                                EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_PUBLISH_FAIL,
                                        article));
                            }

                        }
                        // else 服务端返回的body为空
                        else {
                            // An empty response gets the plain network message when the device is
                            // offline, and the proxy message otherwise.
                            Logger.error(LOG_TAG, "发表博文遇到错误：responseBody is empty");
                            if (!NetworkUtils.isNetworkAvailable(appContext)) {
                                article.setUploadErrorMsg(appContext.getString(
                                        R.string.upload_error_net_error));
                            } else {
                                article.setUploadErrorMsg(appContext.getString(
                                        R.string.upload_error_net_error_proxy));
                            }
                            article.setEditStatus(Article.STATUS_FAIL);
                            ArticleTable.updateArticle(article);
                            // 失败
                            EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_PUBLISH_FAIL,
                                    article));
                        }

                    } catch (Exception e) {
                        Logger.error(LOG_TAG, "发表博文遇到错误：" + e);
                        // Clears the media flag so a request failure is not read as a media error.
                        mediaError = false;
                        if (e instanceof SocketTimeoutException) {
                            // 尝试3次
                            isRetry = true;
                            article.setUploadErrorMsg(appContext
                                    .getString(R.string.upload_error_time_out));
                        } else if (e instanceof UnknownHostException) {
                            article.setUploadErrorMsg(appContext.getString(
                                    R.string.upload_error_net_error));
                        } else {
                            if (!NetworkUtils.isNetworkAvailable(appContext)) {
                                article.setUploadErrorMsg(appContext
                                        .getString(R.string.upload_error_net_error));
                            } else {
                                article.setUploadErrorMsg(appContext
                                        .getString(R.string.upload_error_net_error_proxy));
                            }
                        }
                        article.setEditStatus(Article.STATUS_FAIL);
                        ArticleTable.updateArticle(article);
                        // 失败
                        EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_PUBLISH_FAIL,
                                article));
                    }//end of try-catch

                    //接下执行onPostExecute
                    if (!isRetry) {
                        // Any failure without a timeout ends the task here.
                        return Boolean.FALSE;
                    }
                }   // end else for thread not cancelled

            }// end 3 times loop
            // Reached after three attempts that each ended in a timeout, or on a later attempt
            // that ran after one.
            return Boolean.FALSE;
        }

        /**
         * Runs on the UI thread after {@link #cancel(boolean)} is invoked and
         * {@link #doInBackground(Object[])} has finished.
         * 取消execute任务时，触发该方法
         */
        @Override
        protected void onCancelled(Boolean result) {
            // AsyncTask calls this instead of onPostExecute after a cancel, so onTaskFinished does
            // not run on this path. Only the error message is changed; the stored edit status is
            // left as it was.
            super.onCancelled(result);
            if (article != null) {
                Logger.error(LOG_TAG, "任务取消，重置文章状态");
                article.setUploadErrorMsg(appContext.getString(R.string.upload_error_cancel));
                ArticleTable.updateArticle(article);
                EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_PUBLISH_FAIL,
                        article));
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Media rows are deleted only after a successful post. On failure they stay, so a
            // retry can reuse the recorded upload states and URLs.
            if (result) {
                MediaTable.deleteMediaByArticle(article.getId());
            }

            onTaskFinished();
        }
    }

    /**
     * delete quietly
     */
    private void deleteFileQuietly(File file) {
        // Accepts null, as uploadFile passes when the original file was uploaded. The result of
        // delete is ignored, and exceptions are only printed.
        if (file != null && file.exists()) {
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called by startNextUpload for each article it pulls. Takes no lock.
     */
    public static void decrementPendingCount() {
        pendingPostCount--;
    }

    /**
     * 把html转为文本，遇到非法字符时把该字符编码后重试
     */
    private static String htmlToText(String str) {
        // Returns "" for null or empty input. When Html.fromHtml throws an
        // IllegalArgumentException, the code looks for "sequence at" in the message and takes the
        // number between it and the first colon as a character position.
        try {
            return TextUtils.isEmpty(str) ? "" : Html.fromHtml(str).toString();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            String err = e.getMessage();
            int star = err.indexOf("sequence at");
            if (star > -1) {
                // 11 is the length of "sequence at", so star now points just past that phrase.
                star += 11;
                int end = err.indexOf(":");
                try {
                    int position = Integer.valueOf(err.substring(star, end).trim());

                    // character at specific position
                    String original = Html.fromHtml(str).toString();
                    String head = original.substring(0, position);
                    String tail = original.substring(position + 1);
                    String faultStr = original.substring(position, position + 1);
                    // Only the character at that position in the converted text is URL-encoded.
                    // For example, "%" becomes "%25". The result is run through this method again.
                    faultStr = URLEncoder.encode(faultStr, "utf-8");
                    String result = head + faultStr + tail;
                    return htmlToText(result);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        // Any failure to read the position or rebuild the text returns the input unchanged.
        return str;
    }

    /**
     * extract album id of pictures in body
     * @param article
     */
    private void extractAlbumsFromBody(Article article) {
        // Skipped when the article has no pictures or an empty local body. doInBackground has
        // already set the local body to the rewritten body.
        if (article == null || !article.hasPic()) {
            return;
        }
        String articleBody = article.getLocal_body();
        if (TextUtils.isEmpty(articleBody)) {
            return;
        }

        // image url
        Pattern imagePattern = Pattern.compile(
                "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
        Matcher m = imagePattern.matcher(articleBody);

        // remove duplicate
        LinkedHashSet<String> imageUrls = new LinkedHashSet<>();
        while (m.find()) {
            imageUrls.add(m.group(1));
        }

        // album id
        if (!imageUrls.isEmpty()) {
            // Group 1 lazily takes the first path segment, and group 2 takes the rest of the URL.
            // For example, a path of "/mw/abc&690" gives "abc&690", which the suffix check below
            // trims to "abc".
            Pattern albumIdPattern = Pattern.compile("http://s[\\d]+.sinaimg.cn/(\\S+?)/(\\S++)");
            for (String imageUrl : imageUrls) {
                m = albumIdPattern.matcher(imageUrl);
                while (m.find()) {
                    String albumId = m.group(2);
                    if (imageUrl.endsWith("&690")) {
                        albumId = albumId.substring(0, albumId.length() - 4);
                    }
                    // setAlbums is called once for each match, in order.
                    article.setAlbums(albumId);
                }
            }
        }
    }

    /**
     * 从数据库中读出media表
     *
     * @param articleID
     * @return List<MediaFile>
     */
    public static List<MediaFile> loadMediaFiles(int articleID) {
        // Maps all 22 columns by index, from 0 id to 21 file length. As with the video loaders,
        // the result is null when there are no rows.
        Cursor media = MediaTable.queryMediaByArticle(articleID);
        List<MediaFile> list = null;
        try {
            if (media != null && media.getCount() > 0) {
                list = new ArrayList<>();
            }
            while (media.moveToNext()) {
                MediaFile mediaFile = new MediaFile();
                mediaFile.setId(media.getInt(0));
                mediaFile.setArticleLocalID(media.getInt(1));
                mediaFile.setFilePath(media.getString(2));
                mediaFile.setFileName(media.getString(3));
                mediaFile.setTitle(media.getString(4));
                mediaFile.setDescription(media.getString(5));
                mediaFile.setCaption(media.getString(6));
                mediaFile.setHorizontalAlignment(media.getInt(7));
                mediaFile.setWidth(media.getInt(8));
                mediaFile.setHeight(media.getInt(9));
                mediaFile.setMimeType(media.getString(10));
                // The integer flag columns become booleans, and any value above 0 counts as true.
                mediaFile.setFeatured(media.getInt(11) > 0);
                mediaFile.setVideo(media.getInt(12) > 0);
                mediaFile.setFeaturedInPost(media.getInt(13) > 0);
                mediaFile.setThumbnailURL(media.getString(14));
                mediaFile.setFileURL(media.getString(15));
                mediaFile.setMediaId(media.getString(16));
                mediaFile.setBlogId(media.getString(17));
                mediaFile.setDateCreatedGMT(media.getLong(18));
                mediaFile.setUploadState(media.getString(19));
                mediaFile.setVideoPressShortCode(media.getString(20));
                mediaFile.setFileLength(media.getString(21));
                list.add(mediaFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            media.close();
        }
        return list;
    }

    /**
     * 计算发送文章中的图片的数量，包含视频缩略图
     *
     * @param body
     * @return
     */
    public static int countImages(String body) {
        // Counts every img tag with a quoted src, so video covers are included, and tags with an
        // unquoted src are not counted.
        Pattern image = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
        Matcher m = image.matcher(body);
        int imageCount = 0;
        while (m.find()) {
            imageCount++;
        }
        AppLog.debug(AppLog.T.API, "imageCount == " + imageCount);
        return imageCount;
    }

    /**
     * Reads the counter without a lock. startNextUpload posts this value in its count event.
     */
    public static int getPendingPostCount() {
        return pendingPostCount;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 发送队列中有文章开始发送
        synchronized (pendingArticles) {
            // The intent is not read. With an empty queue, or before onCreate has set the context,
            // the service stops and asks not to be restarted.
            if (pendingArticles.size() == 0 || appContext == null) {
                stopSelf();
                return Service.START_NOT_STICKY;
            }
        }

        // A second start while a task is running does nothing, because startNextUpload returns
        // when currentTask is set.
        startNextUpload();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service runs only through startService.
        return null;
    }

    /**
     * 读取失败视频的信息
     *
     * @param articleID
     * @return
     */
    public static List<VideoItem> loadFailedVideoItems(int articleID) {
        // Same column layout and null-on-empty result as loadDraftVideoItems, but reads the rows
        // returned by queryFailedVideos.
        Cursor failedMedia = MediaTable.queryFailedVideos(articleID);
        List<VideoItem> list = null;
        try {
            if (failedMedia != null && failedMedia.getCount() > 0) {
                list = new ArrayList<>();
            }
            while (failedMedia.moveToNext()) {
                VideoItem item = new VideoItem();
                item.path = failedMedia.getString(2);
                item.width = failedMedia.getInt(8);
                item.height = failedMedia.getInt(9);
                item.thumbnail = failedMedia.getString(14);
                item.title = item.mediaId = failedMedia.getString(16);
                item.fileUrl = failedMedia.getString(15);
                item.size = Long.parseLong(failedMedia.getString(21));
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            failedMedia.close();
        }
        return list;
    }
}

/*
 * Downloads an APK through the system DownloadManager and, once it finishes, hands the file to the
 * package installer. The constructor registers a completion receiver right away. startDownload
 * cancels any earlier download whose id is kept in DataConfig2, enqueues a new one and stores its
 * id there. When a completion broadcast carries that stored id and queryDownloadStatus reports
 * success, the receiver unregisters itself and calls installApk, which tries the content URI first
 * and can fall back to a plain file URI.
 */
package com.sina.sinablog.ui.account.setting;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.utils.ToastUtils;

import java.io.File;

/**
 * 应用下载和安装
 */
public class ApkDownloader {

    public static final String APK_FILE_NAME = "SinaBlog.apk";
    public static final String DOWNLOAD_DIR = "Download";

    private Context context;
    private DownloadManager downloadManager;
    /**
     * Registered in the constructor and unregistered only from its own onReceive, after a matching
     * successful download.
     */
    private DownloadCompleteReceiver completeReceiver;
    private String url;
    private String title;
    private String description;

    public ApkDownloader(Context context, String url, String title, String description) {
        this.context = context;
        this.url = url;
        this.title = title;
        this.description = description;
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // Registering here means the receiver is already live before startDownload can enqueue
        // anything.
        completeReceiver = new DownloadCompleteReceiver();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        context.registerReceiver(completeReceiver, filter);
    }

    public void startDownload() {
        // Returns without touching the stored id when the download provider check returns false.
        if (!DownloadProviderHelper.checkAndPromptEnable(context)) {
            return;
        }

        // A value of -1 means no earlier download is recorded. Otherwise that download is removed
        // and its id cleared, so only the new download's id is left for the receiver to match.
        long apkDownloadId = DataConfig2.getApkDownloadId();
        if (apkDownloadId != -1) {
            downloadManager.remove(apkDownloadId);
            DataConfig2.clearApkDownloadId();
        }
        DownloadManager.Request request;

        Uri downloadUri = Uri.parse(url);
        request = new DownloadManager.Request(downloadUri);
        request.setTitle(title);
        request.setDescription(description);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(false);

        // The public directory is created up front because setDestinationInExternalPublicDir
        // throws IllegalStateException when it cannot find or create it.
        File dir = Environment.getExternalStoragePublicDirectory(DOWNLOAD_DIR);
        if (!(dir.exists() && dir.isDirectory())) {
            dir.mkdirs();
        }
        try {
            request.setDestinationInExternalPublicDir(DOWNLOAD_DIR, APK_FILE_NAME);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            File filesDir = context.getFilesDir();
            Uri appendedPath = Uri.withAppendedPath(Uri.fromFile(filesDir), APK_FILE_NAME);
            request.setDestinationUri(appendedPath);
        }

        // The MIME type is looked up from the extension at the end of the url. With no
        // recognisable extension the lookup can yield null.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        request.setMimeType(mimeType);

        ToastUtils.makeShortToast(context, R.string.toast_download_start);

        // The id returned by enqueue is persisted so that both the receiver and the next
        // startDownload can find this download.
        apkDownloadId = downloadManager.enqueue(request);
        DataConfig2.setApkDownloadId(apkDownloadId);
    }

    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast arrives for every finished download, so any id other than the stored
            // one is ignored. A missing extra reads as 0.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            long savedDownId = DataConfig2.getApkDownloadId();
            if (downloadId != savedDownId) {
                return; // 不是要下载的任务
            }

            // queryDownloadStatus gives -1 when no row is found. Any status other than
            // STATUS_SUCCESSFUL returns early and leaves the receiver registered, so a later
            // broadcast for the same id is still handled.
            int status = queryDownloadStatus(downloadManager, savedDownId);
            boolean success = status == DownloadManager.STATUS_SUCCESSFUL;
            if (!success) {
                return;
            }

            context.unregisterReceiver(completeReceiver);

            try {
                Uri downloadedFileUri = downloadManager.getUriForDownloadedFile(downloadId);
                Logger.debug("ApkDownLoad", "download apk complete, and uri is " + downloadedFileUri);
                installApk(context, downloadedFileUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void launchInstaller(Uri uri) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // From API 24 the installer reads the file through the granted read permission on the URI.
        // Below that, setFlags replaces every flag with FLAG_ACTIVITY_NEW_TASK.
        if (Build.VERSION.SDK_INT >= 24) {
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(installIntent);
    }

    /**
     * Returns the COLUMN_STATUS value of the first row for downloadId, or -1 when the query yields
     * no cursor or no rows. The finally block closes the cursor on both paths.
     */
    public static int queryDownloadStatus(DownloadManager downloadManager, long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                return c.getInt(columnIndex);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }

    /**
     * 安装下载好的应用
     */
    public boolean installApk(Context context, Uri apkUri) {
        // Returns true only when launchInstaller returns without ActivityNotFoundException. A null
        // URI returns false at once.
        if (apkUri != null) {
            try {
                launchInstaller(apkUri);
                return true;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();

                // Retry path: a content URI is resolved to the file path in its DATA column and
                // rebuilt as a file URI before the second attempt.
                if (ContentResolver.SCHEME_CONTENT.equals(apkUri.getScheme())) {
                    Cursor cursor = this.context.getContentResolver().query(apkUri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        String path = cursor.getString(0);
                        cursor.close();
                        apkUri = Uri.fromFile(new File(path));
                        Logger.error("ApkDownLoad", "install apk failed, change uri: " + apkUri);
                    }
                }
                // Only a file URI gets a second attempt. If that attempt also fails, a short toast
                // is shown and false is returned.
                if ("file".equals(apkUri.getScheme())) {
                    try {
                        launchInstaller(apkUri);
                        return true;
                    } catch (ActivityNotFoundException e2) {
                        e2.printStackTrace();
                        ToastUtils.makeShortToast(context, "下载完成");
                        return false;
                    }
                }
                return false;
            }
        }
        return false;
    }
}

/*
 * Forwards upload progress for one file onto the default EventBus. Every onProgress call posts a
 * MediaUploadProgress carrying 0, the file's path and the percent, so subscribers can tell uploads
 * apart by path.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.models.event.MediaUploadProgress;

import java.io.File;

import de.greenrobot.event.EventBus;

/**
 * 文件上传的进度监听
 */

final class FileUploadProgressListener implements FileUploader.UploadProgressCallback {

    final File file;

    FileUploadProgressListener(File file) {
        this.file = file;
    }

    @Override
    public void onProgress(float percent) {
        EventBus.getDefault().post(new MediaUploadProgress(0, file.getPath(), percent));
    }
}

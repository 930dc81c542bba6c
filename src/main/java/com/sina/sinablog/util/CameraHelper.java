/*
 * Launches the system camera so that it writes a photo to a timestamped .jpeg file in the app's
 * external cache directory, or in the internal cache when there is no external one. The chosen
 * path is left in the public static capturePath for reading once the camera returns. The capture
 * result is delivered either to the fragment or to the activity under REQUEST_CODE_CAPTURE,
 * depending on isFragmentSupport.
 */
package com.sina.sinablog.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.utils.ToastUtils;

import java.io.File;

/**
 * 照相机帮助类
 */

public class CameraHelper {
    public static final int REQUEST_CODE_CAPTURE = 100;
    public static final int REQUEST_CODE_PICK = 101;
    /**
     * The path is not cleared between calls, so a call that finds neither cache directory keeps
     * the previous path.
     */
    public static String capturePath;

    /**
     * 打开相机
     */
    public static void openCamera(Activity activity, Fragment fragment, boolean isFragmentSupport) {
        File dcim = BlogApplication.getInstance().getExternalCacheDir();
        if (dcim != null) {
            // The name is the current time in milliseconds, so captures taken in different
            // milliseconds get distinct files.
            String fileName = System.currentTimeMillis() + ".jpeg";
            capturePath = dcim.getAbsolutePath() + File
                    .separator + fileName;
        } else {
            File cacheDir = BlogApplication.getInstance().getCacheDir();
            if (cacheDir != null) {
                String fileName = System.currentTimeMillis() + ".jpeg";
                capturePath = cacheDir.getAbsolutePath() + File
                        .separator + fileName;
            }
        }

        if (TextUtils.isEmpty(capturePath)) {
            ToastUtils.makeShortToast(activity, R.string.module_media_error);
            return;
        }

        File outFile = new File(capturePath);
        // Any stale file at that path is deleted so the camera writes a new one, and the parent
        // directory is created if it is missing.
        if (outFile.exists()) {
            outFile.delete();
        }

        // This file Uri, passed as EXTRA_OUTPUT, tells the camera app where to save the full-size
        // image.
        Uri captureUri = Uri.fromFile(outFile);
        File parentFile = outFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        captureIntent.putExtra("orientation", 0);
        try {
            // When isFragmentSupport is true, fragment must be non-null, and its onActivityResult
            // receives the request code; otherwise the activity receives it.
            if (isFragmentSupport) {
                fragment.startActivityForResult(captureIntent, REQUEST_CODE_CAPTURE);
            } else {
                activity.startActivityForResult(captureIntent, REQUEST_CODE_CAPTURE);
            }

        } catch (ActivityNotFoundException e) {
            // If no app can handle the capture intent, a toast is shown instead and nothing is
            // launched.
            ToastUtils.makeShortToast(activity, R.string.toast_camera_error);
        }
    }

}

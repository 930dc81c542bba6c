/*
 * Pulls a still frame from a local video file and writes bitmaps to uniquely named PNG files in
 * the app's external cache directory, returning their paths. The two methods do not depend on each
 * other, but a frame from extractVideoFrame can be passed straight to saveBitmapToCache.
 */
package com.sina.sinablog.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoThumbnailUtils {

    /**
     * Returns null when the source cannot be opened or no frame is available. The retriever is
     * released in finally whether or not extraction succeeded.
     */
    public static Bitmap extractVideoFrame(String videoFile) {
        Bitmap bitmap = null;
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(videoFile);
            bitmap = metadataRetriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                metadataRetriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

    public static String saveBitmapToCache(Context context, Bitmap bitmap) {
        // The name joins the current millis and the bitmap's identity hash. For example, 1000 and
        // 42 give "1000_42.png", so two saves in the same millisecond rarely collide.
        File file = new File(context.getExternalCacheDir(), System.currentTimeMillis() + "_" + System.identityHashCode(bitmap) + ".png");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // The path is returned even when compression or writing fails; only a failed
            // createNewFile yields null.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream)) {
                fileOutputStream.flush();
                fileOutputStream.close();

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }
}

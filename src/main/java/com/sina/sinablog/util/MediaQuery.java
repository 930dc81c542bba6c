/*
 * Reads picture, audio and video rows from the external MediaStore tables into MediaInfo objects.
 * Each list query keeps rows whose size is above minSize and orders them by DATE_ADDED, newest
 * first. It then builds each item with MediaInfo.Builder and tags it with a type code: 1 for
 * images, 2 for audio, 3 for video. getMediaList joins the chosen lists, and getVideoThumbnail
 * makes a preview bitmap for one video path.
 */
package com.sina.sinablog.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sina.sinablog.models.jsonui.media.MediaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片,声音，视频多媒体信息查询，同时支持缩略图
 */
public class MediaQuery {
    /**
     * Shared by all three queries as a strict "greater than" bound in bytes. With the default 0,
     * rows of size 0 are left out, and a change here affects every later query.
     */
    public static int minSize;
    public static final Uri imageInternalUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
    public static final Uri imageExternalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static final Uri audioInternalUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
    public static final Uri audioExternalUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    public static final Uri videoInternalUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
    public static final Uri videoExternalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    public static List<MediaInfo> getAudioList(Context context) throws SecurityException {
        ContentResolver cr = context.getContentResolver();
        // A null projection returns all columns, and the size bound is bound through the "?"
        // argument instead of being concatenated into the selection. Without storage read
        // permission the resolver throws the declared SecurityException.
        Cursor cursor = cr.query(audioExternalUri, null, MediaStore.Audio.Media.SIZE + ">?",
                new String[]{String.valueOf(minSize)},
                MediaStore.Audio.Media.DATE_ADDED + " DESC");
        List<MediaInfo> lists = new ArrayList<>();
        // A null cursor yields an empty list instead of an error.
        if (null == cursor) return lists;
        while (cursor.moveToNext()) {
            // Audio rows take no extension filter, unlike images and video.
            MediaInfo.Builder video = new MediaInfo.Builder()
                    .id(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)))
                    .mediaId(System.currentTimeMillis())
                    .name(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)))
                    .title(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)))
                    .dateTime(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED)))
                    .filePath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)))
                    .duration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)))
                    .mimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)))
                    .type(2)
                    .size(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));
            lists.add(video.build());
        }
        // The cursor is closed only after every row has been turned into an item.
        cursor.close();
        return lists;
    }

    public static List<MediaInfo> getImageList(Context context) throws SecurityException {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(imageExternalUri, null, MediaStore.Images.Media.SIZE + ">?",
                new String[]{String.valueOf(minSize)},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        List<MediaInfo> lists = new ArrayList<>();
        if (null == cursor) return lists;
        while (cursor.moveToNext()) {
            // The path is read first so that rows can be filtered by extension before any other
            // column is touched.
            String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

            if (!TextUtils.isEmpty(filePath)) {
                // The comparison is on the lowercased path, so "photo.JPG" is kept, while
                // "photo.jpeg" and ".gif" files are skipped.
                if (filePath.toLowerCase().endsWith(".png") || filePath.toLowerCase().endsWith(".jpg")) {
                    MediaInfo.Builder image = new MediaInfo.Builder()
                            .id(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)))
                            .mediaId(System.currentTimeMillis())
                            .name(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)))
                            .title(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE)))
                            .description(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DESCRIPTION)))
                            .dateTime(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)))
                            .filePath(filePath)
                            .width(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH)))
                            .height(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT)))
                            .mimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)))
                            .type(1)
                            .size(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)));
                    lists.add(image.build());
                }
            }
        }
        cursor.close();
        return lists;
    }

    /**
     * The flags are independent, and all false returns an empty list. Results are appended as
     * images, then audio, then video. Each part is newest-first, but the combined list is not
     * sorted across types.
     */
    public static List<MediaInfo> getMediaList(Context context, boolean getimage, boolean getaudio, boolean getvideo)
            throws SecurityException {
        List<MediaInfo> lists = new ArrayList<>();
        if (getimage) {
            List<MediaInfo> lstImages = getImageList(context);
            if (null != lstImages && !lstImages.isEmpty()) lists.addAll(lstImages);
        }
        if (getaudio) {
            List<MediaInfo> lstAudios = getAudioList(context);
            if (null != lstAudios && !lstAudios.isEmpty()) lists.addAll(lstAudios);
        }
        if (getvideo) {
            List<MediaInfo> lstVideos = getVideoList(context);
            if (null != lstVideos && !lstVideos.isEmpty()) lists.addAll(lstVideos);
        }

        return lists;
    }

    public static Bitmap getVideoThumbnail(String filePath) {
        // MINI_KIND asks for the smaller thumbnail size; ThumbnailUtils returns null when it
        // cannot decode a frame.
        return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    public static List<MediaInfo> getVideoList(Context context) throws SecurityException {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(videoExternalUri, null, MediaStore.Video.Media.SIZE + ">?",
                new String[]{String.valueOf(minSize)},
                MediaStore.Video.Media.DATE_ADDED + " DESC");
        List<MediaInfo> lists = new ArrayList<>();
        if (null == cursor) return lists;
        while (cursor.moveToNext()) {
            String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

            if (!TextUtils.isEmpty(filePath)) {
                // Only paths ending in ".mp4" in any letter case are kept.
                if (filePath.toLowerCase().endsWith(".mp4")) {
                    MediaInfo.Builder video = new MediaInfo.Builder()
                            .id(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)))
                            .mediaId(System.currentTimeMillis())
                            .name(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)))
                            .title(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)))
                            .description(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DESCRIPTION)))
                            .dateTime(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)))
                            .filePath(filePath)
                            .width(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH)))
                            .height(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT)))
                            .duration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)))
                            .mimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)))
                            .type(3)
                            .size(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));

                    lists.add(video.build());
                }
            }
        }
        cursor.close();
        return lists;
    }
}

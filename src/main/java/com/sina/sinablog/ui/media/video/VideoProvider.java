/*
 * Queries the device media store for external-storage videos of at most 200 MiB and ten minutes,
 * keeps only .mp4 files that still exist on disk, and turns each row into a VideoItem.
 * filterVideoList runs the query, optionally limited to a path prefix, and can put a header item
 * before each day's videos. getDirList calls it without headers to find parent directories, then
 * rescans each directory on disk to build VideoDirectoryItem entries behind a leading summary
 * entry. Both depend on the projection's column order, because rows are read by position.
 */
package com.sina.sinablog.ui.media.video;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VideoProvider {


    /**
     * Rows are read by index, so this order is part of the contract: _ID is 0, DATA 1, DURATION 8,
     * DATE_ADDED 9 and DATE_TAKEN 14. Index 14 feeds both the day headers and each item's date.
     * Adding or moving a column shifts every later getX call in filterVideoList.
     */
    private static String[] projection = new String[]{
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.ALBUM,
            MediaStore.Video.Media.ARTIST,
            MediaStore.Video.Media.DURATION,



            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.DESCRIPTION,
            MediaStore.Video.Media.LATITUDE,
            MediaStore.Video.Media.LONGITUDE,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.RESOLUTION
    };

    /**
     * The size bound is computed in Java as 200 * 1024 * 1024 = 209715200 bytes. The duration
     * bound stays as the text 10*60*1000, which SQLite evaluates to 600000 milliseconds, ten
     * minutes.
     */
    private static final String VIDEO_SELECTION = MediaStore.Video.Media.SIZE + "<=" + 200 * 1024 * 1024 + " and " + MediaStore.Video.Media.DURATION + "<=10*60*1000";

    /**
     * Returns an empty list, never null, when context is null or nothing matches. Rows come newest
     * first by date taken. With needSort, each new yyyy-MM-dd day in the default time zone gets a
     * header item before its first video. For example, rows taken on day B, B, then A give header
     * B, v1, v2, header A, v3.
     */
    public static List<VideoItem> filterVideoList(Context context, String pathStart, boolean needSort) {
        List<VideoItem> videoItems = new ArrayList<>();
        ContentResolver contentResolver = null;
        if (context != null) {
            contentResolver = context.getContentResolver();
        } else {
            return videoItems;
        }

        String selection = VIDEO_SELECTION;
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(pathStart)) {
            // A non-empty prefix becomes a LIKE pattern bound as a selection argument, so only
            // paths that begin with pathStart are returned.
            selection = MediaStore.Video.Media.DATA + " like ? and " + VIDEO_SELECTION;
            selectionArgs = new String[]{pathStart + "%"};
        }

        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        // Holds the day of the previous emitted video, so a header is added only when the day
        // changes. This works only because the query sorts by date taken.
        String lastDate = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // 建议获取_ID字段
                int id = cursor.getInt(0);
                String path = cursor.getString(1);

                long size = cursor.getLong(2);
                String displayName = cursor.getString(3);
                String mimeType = cursor.getString(4);
                String title = cursor.getString(5);
                String album = cursor.getString(6);
                String artist = cursor.getString(7);
                // The duration is read as an int and widened to long; the selection has already
                // capped it at 600000 ms.
                long duration = cursor.getInt(8);

                // Rows with no path, no case-insensitive .mp4 ending, or no file on disk are
                // dropped before the header check, so they never produce a header of their own.
                if (path == null) {
                    continue;
                }

                //过滤非mp4类型的视频
                if (!path.toLowerCase().endsWith(".mp4")) {
                    continue;
                }

                File file = new File(path);

                if (!file.exists()) {
                    continue;
                }

                if (needSort) {
                    String date = dateFormat.format(new Date(cursor.getLong(14)));
                    if (!date.equals(lastDate)) {
                        lastDate = date;
                        VideoItem videoItem = new VideoItem();
                        videoItem.setIsHeader(true);
                        videoItem.setFormatDate(lastDate);
                        videoItems.add(videoItem);
                    }
                }


                VideoItem videoItem = new VideoItem(id, title, album, artist, displayName, mimeType, path, size, duration);
                videoItem.setData_added(cursor.getLong(9));
                videoItem.setData_modified(cursor.getLong(10));
                videoItem.setDescription(cursor.getString(11));
                videoItem.setLatitude(cursor.getFloat(12));
                videoItem.setLongitude(cursor.getFloat(13));

                videoItem.setDatetaken(cursor.getLong(14));
                videoItem.setBucket_display_name(cursor.getString(15));
                videoItem.setVideo_width(cursor.getInt(16));
                videoItem.setVideo_height(cursor.getInt(17));
                videoItem.setResolution(cursor.getString(18));
                // Each item also carries its own day string, the same text its header would show,
                // whether or not needSort is set.
                videoItem.setFormatDate(dateFormat.format(new Date(cursor.getLong(14))));


                videoItems.add(videoItem);
            }
            // The cursor is closed only when the query returned one; a null cursor leaves the list
            // empty.
            cursor.close();
        }

        return videoItems;
    }

    /**
     * 获取视频文件夹列表
     */
    public static List<VideoDirectoryItem> getDirList(Context context) {
        // Headers are switched off so that every element has a real path. Null, not an empty list,
        // is returned when there are no videos or no directories.
        List<VideoItem> items = filterVideoList(context, null, false);
        if (items == null || items.isEmpty()) {
            return null;
        }

        // The set drops duplicate parent directories. Its iteration order is unspecified, so the
        // order of the directory entries after the first one is unspecified too.
        Set<String> dirList = new HashSet<>();
        for (VideoItem videoItem : items) {
            File file = new File(videoItem.path);
            String parent = file.getParent();
            if (!dirList.contains(parent)) {
                dirList.add(parent);
            }
        }

        if (dirList.size() <= 0) {
            return null;
        }

        List<VideoDirectoryItem> directoryItems = new ArrayList<>();

        File[] dirs = null;
        int sum = 0;
        String coverVideoPath = null;
        for (String path : dirList) {
            File file = new File(path);
            // Each directory is listed again from disk rather than counted from the query. Its
            // count therefore covers every file whose name ends in lowercase .mp4, whatever its
            // size or duration, and directories that now hold none are skipped.
            dirs = file.listFiles(new FileFilter() {

                @Override
                public boolean accept(File file) {
                    return file.getName() != null && file.getName().endsWith(".mp4");
                }
            });

            if (null == dirs || dirs.length <= 0) {
                continue;
            }

            sum += dirs.length;
            // The cover is the first file in the listing. After the loop, coverVideoPath holds the
            // cover of the last directory visited.
            coverVideoPath = dirs[0].getAbsolutePath();
            directoryItems.add(new VideoDirectoryItem(file.getName(), dirs.length, path, coverVideoPath));

        }


        // Puts a summary entry at the front with an empty name and path and the total count:
        // directories with 3 and 2 files give 5. If no directory had files, this is the only
        // entry, with a count of 0 and a null cover.
        directoryItems.add(0, new VideoDirectoryItem("", sum, "", coverVideoPath));

        return directoryItems;
    }
}

/*
 * Queries the device's external image store for JPEG and PNG rows of at least 1 KB (and, on API 16
 * and up, at least 10 px on each side), newest taken first, and turns each row into an ImageItem.
 * When asked, it puts a header item before each run of photos that share a yyyy-MM-dd taken date,
 * so callers get one flat list of date headers and photos. The selection clause is built once when
 * the class loads, and its two placeholders are filled from MIME_TYPES in order.
 */
package com.sina.sinablog.ui.media.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 图片查询
 */

public class ImageQuery {
    /**
     * Minimum width and height in pixels, applied only through getSizeFilter.
     */
    public final static int MIN_DIMENSION = 10;
    private static final int MIN_SIZE_BYTES = 1024;//1KB
    /**
     * Passed as the selection arguments, so the two entries fill the two "?" placeholders of
     * SELECTION_CLAUSE in this order; adding a type here also needs another placeholder there.
     */
    public final static String[] MIME_TYPES = new String[]{
            "image/jpeg", "image/png"
    };
    /**
     * Order matters: queryImageItems reads columns by index, so 0 is DATA, 10 is DATE_TAKEN and 14
     * is HEIGHT, and inserting or reordering a column shifts every read.
     */
    private static String[] PROJECTION = new String[]{
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.DESCRIPTION,
            MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT
    };
    /**
     * Static initializer, so the SDK check in getSizeFilter runs once at class load and the clause
     * stays fixed afterwards.
     */
    public final static String SELECTION_CLAUSE = "(" +
            MediaStore.Images.Media.MIME_TYPE + " =?  or "
            + MediaStore.Images.Media.MIME_TYPE + " =? " + ") " + " and " + MediaStore.Files.FileColumns.SIZE + ">=" + MIN_SIZE_BYTES +
            getSizeFilter();

    /**
     * latitude 纬度
     * longitude 经度
     * datetaken 拍照时间
     *
     * @param isHeader 是否包括标题
     */
    public static List<ImageItem> queryImageItems(Context context, boolean isHeader) throws Exception {
        final List<ImageItem> objList = new ArrayList<>();
        // A null context gives an empty list instead of an exception.
        if (context == null) {
            return objList;
        }
        final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final ContentResolver cr = context.getContentResolver();
        try {
            // Starts null so that, with isHeader set, the first row always gets a header.
            String preTime = null; //记录前一个日期
            Cursor cursor = null;
            // Formats in the device's default time zone, so the day a photo falls on, and
            // therefore its section, follows that zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                cursor = cr.query(uri, PROJECTION,
                        SELECTION_CLAUSE.toString(), MIME_TYPES, MediaStore.Images.Media.DATE_TAKEN + " desc");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        ImageItem item = new ImageItem();
                        final String path = cursor.getString(0);
                        if (isHeader) {
                            String itemTime = sdf.format(new Date(cursor.getLong(10)));
                            // Rows come sorted by date taken, newest first, so photos of one day
                            // are adjacent and each day gets a single header; for example three
                            // photos from one day and two from the day before give header, 3
                            // photos, header, 2 photos.
                            if (!itemTime.equals(preTime)) {
                                preTime = itemTime;
                                ImageItem header = new ImageItem();
                                header.setIsHeader(true);
                                header.setFormatDate(itemTime);
                                objList.add(header);
                            }
                        }
                        item.set_data(path);
                        item.set_size(cursor.getLong(1));
                        item.set_display_name(cursor.getString(2));
                        item.setMime_type(cursor.getString(3));
                        item.setTitle(cursor.getString(4));
                        item.setData_added(cursor.getLong(5));
                        item.setData_modified(cursor.getLong(6));
                        item.setDescription(cursor.getString(7));
                        item.setLatitude(cursor.getFloat(8));
                        item.setLongitude(cursor.getFloat(9));
                        item.setDatetaken(cursor.getLong(10));
                        item.setOrientation(cursor.getInt(11));
                        item.setBucket_display_name(cursor.getString(12));
                        item.setWidth(cursor.getInt(13));
                        item.setHeight(cursor.getInt(14));
                        objList.add(item);
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                return objList;
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Adds the dimension filter only on API 16 and up, giving " and width>=10 and height>=10"; on
     * older versions it returns an empty string and the query filters only by type and size.
     */
    public static final String getSizeFilter() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return " and width>=" + MIN_DIMENSION + " and height>=" + MIN_DIMENSION;
        }
        return "";
    }
}

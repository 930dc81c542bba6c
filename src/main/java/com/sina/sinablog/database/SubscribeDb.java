/*
 * Stores subscriptions in the subscribe_list table of the database reached through userDbHelper.
 * saveSubscribes upserts a batch keyed by subscribe_id, and updateSubscribe rewrites rows that
 * already exist. getSubscribedList reads back only rows whose result is 1, converting each one
 * with fromCursor. clearAll empties the table, but only when userDbHelper is set.
 */
package com.sina.sinablog.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsonui.Subscribe;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class SubscribeDb implements BaseColumns {

    public static final String TABLE_NAME = "subscribe_list";
    public static final String COLUMN_SUBSCRIBE_ID = "subscribe_id";
    public static final String COLUMN_SUBSCRIBE_NAME = "subscribe_name";
    public static final String COLUMN_SUBSCRIBE_RESULT = "subscribe_result";//1已订阅,
    public static final String COLUMN_SUBSCRIBE_UNREAD = "subscribe_unread";//订阅未读条数
    /**
     * Kept as TEXT and copied to and from Subscribe.mLastReadTime as is.
     */
    public static final String COLUMN_LAST_READ_TIME = "last_read_time";

    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + " ("
            + _ID
            + " INTEGER PRIMARY KEY, "
            + COLUMN_SUBSCRIBE_ID
            + " TEXT, "
            + COLUMN_SUBSCRIBE_NAME
            + " TEXT, "
            + COLUMN_SUBSCRIBE_RESULT
            + " INTEGER DEFAULT 0, "
            + COLUMN_LAST_READ_TIME
            + " TEXT, "
            + COLUMN_SUBSCRIBE_UNREAD + " INTEGER DEFAULT 0)";

    /**
     * Reads the columns by name, so it works with any projection that includes these five. The
     * cursor must already be positioned on a row.
     */
    private static Subscribe fromCursor(Cursor cursor) {
        Subscribe subscribe = new Subscribe();
        subscribe.id = cursor.getString(cursor.getColumnIndex(SubscribeDb.COLUMN_SUBSCRIBE_ID));
        subscribe.name = cursor.getString(cursor.getColumnIndex(SubscribeDb.COLUMN_SUBSCRIBE_NAME));
        subscribe.mLastReadTime = cursor.getString(cursor.getColumnIndex(SubscribeDb.COLUMN_LAST_READ_TIME));
        subscribe.result = cursor.getInt(cursor.getColumnIndex(SubscribeDb.COLUMN_SUBSCRIBE_RESULT));
        subscribe.unReadNum = cursor.getInt(cursor.getColumnIndex(SubscribeDb.COLUMN_SUBSCRIBE_UNREAD));
        return subscribe;
    }

    /**
     * 创建订阅表
     * @param db SQLiteDatabase
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    /**
     * 清空数据表
     */
    public static void clearAll() {
        // When userDbHelper is null nothing is deleted. The other methods here call it without
        // this check, so they need it to be set.
        if (BlogApplication.getInstance().userDbHelper != null) {
            BlogApplication.getInstance().userDbHelper.getWritableDb().delete(TABLE_NAME, null, null);
        }
    }

    /**
     * 获取所有订阅
     * @return 本地订阅列表
     */
    public static ArrayList<Subscribe> getSubscribedList() {
        // Never returns null. On any exception the trace is printed and the rows read so far are
        // returned.
        ArrayList<Subscribe> list = new ArrayList<Subscribe>();
        Cursor cursor = null;
        try {
            cursor = BlogApplication.getInstance().userDbHelper.getReadableDb()
                    .query(TABLE_NAME,
                            null,
                            SubscribeDb.COLUMN_SUBSCRIBE_RESULT
                                    + "=?",
                            new String[]{String.valueOf(1)},
                            null,
                            null,
                            SubscribeDb._ID + " " + "DESC");
            // Descending _id puts rows with larger row ids first. An update keeps a row's _id, so
            // saving an existing subscription again does not change its place.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Subscribe subscribe = SubscribeDb.fromCursor(cursor);
                    list.add(subscribe);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
        return list;
    }

    /**
     * 更新订阅状态
     * @param subscribe Subscribe
     */
    public static void updateSubscribe(Subscribe subscribe) {
        // Changes only rows whose subscribe_id matches. Unlike saveSubscribes, it inserts nothing
        // when no row matches.
        SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(SubscribeDb.COLUMN_SUBSCRIBE_ID, subscribe.id);
            values.put(SubscribeDb.COLUMN_SUBSCRIBE_RESULT, subscribe.result);
            values.put(SubscribeDb.COLUMN_SUBSCRIBE_NAME, subscribe.name);
            values.put(SubscribeDb.COLUMN_LAST_READ_TIME, subscribe.mLastReadTime);
            values.put(SubscribeDb.COLUMN_SUBSCRIBE_UNREAD, subscribe.unReadNum);

            // All five columns are overwritten, so fields left null or zero on the Subscribe
            // replace the stored values.
            db.update(SubscribeDb.TABLE_NAME, values,
                    SubscribeDb.COLUMN_SUBSCRIBE_ID + "=?",
                    new String[]{ subscribe.id });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 插入订阅记录
     * @param subscribeList 订阅列表
     */
    public static void saveSubscribes(List<Subscribe> subscribeList) {
        // A null list throws inside the try; the exception is caught and printed, and the
        // transaction ends without committing.
        SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
        db.beginTransaction();
        try {
            for (Subscribe subscribe : subscribeList) {
                ContentValues values = new ContentValues();
                values.put(SubscribeDb.COLUMN_SUBSCRIBE_ID, subscribe.id);
                values.put(SubscribeDb.COLUMN_SUBSCRIBE_RESULT, subscribe.result);
                values.put(SubscribeDb.COLUMN_SUBSCRIBE_NAME, subscribe.name);
                values.put(SubscribeDb.COLUMN_LAST_READ_TIME, subscribe.mLastReadTime);
                values.put(SubscribeDb.COLUMN_SUBSCRIBE_UNREAD, subscribe.unReadNum);

                //先更新
                long update = db.update(SubscribeDb.TABLE_NAME, values,
                        SubscribeDb.COLUMN_SUBSCRIBE_ID + "=?",
                        new String[]{ subscribe.id });

                //插入
                if (update == 0) db.insert(SubscribeDb.TABLE_NAME, null, values);
            }
            // Committed once for the whole batch. An exception in any iteration rolls back every
            // update and insert of the batch.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}

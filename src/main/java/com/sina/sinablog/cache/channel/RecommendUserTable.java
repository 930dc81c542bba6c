/*
 * Caches recommended users in the database reached through appDbHelper, one row per uid. saveAll
 * writes a list in one transaction, updating rows that exist and inserting new ones. queryAll
 * reads every row with no ORDER BY. queryPage reads newest-inserted rows first, using LIMIT and
 * OFFSET. Reads return is_attention exactly as stored here, with no flags taken from
 * CmsFindAttentionTable.
 */
package com.sina.sinablog.cache.channel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsonui.topic.RecommendUser;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendUserTable {
    public static final String TABLE_NAME = "recommend_user";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_USER_NICK = "user_nick";
    public static final String COLUMN_USER_PIC = "user_pic";
    public static final String COLUMN_RESUME = "resume";
    public static final String COLUMN_FANS_NUM = "fans_num";
    public static final String COLUMN_ARTICLE_NUM = "article_num";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_LATEST_ARTICLE_ID = "latest_article_id";
    public static final String COLUMN_LATEST_ARTICLE_TITLE = "latest_article_title";
    public static final String COLUMN_LATEST_ARTICLE_PUBDATE = "latest_article_pubdate";
    public static final String COLUMN_IS_ATTENTION = "is_attention";
    /**
     * Sorting by _id descending puts the newest insert first. An updated row keeps its _id and its
     * position.
     */
    public static final String ORDER_BY_ID_DESC = COLUMN_ID + " DESC";
    /**
     * In this projection uid sits at index 6, not 1, and cursorToUser reads by these positions.
     */
    private static final String[] PROJECTION = {
            COLUMN_ID,
            COLUMN_USER_NICK,
            COLUMN_USER_PIC,
            COLUMN_RESUME,
            COLUMN_FANS_NUM,
            COLUMN_ARTICLE_NUM,
            COLUMN_UID,
            COLUMN_LATEST_ARTICLE_ID,
            COLUMN_LATEST_ARTICLE_TITLE,
            COLUMN_LATEST_ARTICLE_PUBDATE,
            COLUMN_IS_ATTENTION
    };

    /**
     * Reads columns by position from PROJECTION, skipping _id at index 0. Adding a column anywhere
     * but the end would shift every index after it.
     */
    private static RecommendUser cursorToUser(Cursor cursor) {
        RecommendUser user = new RecommendUser();
        user.setUser_nick(cursor.getString(1));
        user.setUser_pic(cursor.getString(2));
        user.setResume(cursor.getString(3));
        user.setFans_num(cursor.getInt(4));
        user.setArticle_num(cursor.getInt(5));
        user.setUid(cursor.getString(6));
        user.setLatest_article_id(cursor.getString(7));
        user.setLatest_article_title(cursor.getString(8));
        user.setLatest_article_pubdate(cursor.getString(9));
        user.setIs_attention(cursor.getInt(10));
        return user;
    }

    public static void createTable(SQLiteDatabase db) {
        // uid has no unique constraint. Within this class only saveAll inserts, and it updates
        // first, which keeps one row per uid.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_USER_NICK + " TEXT,"
                + COLUMN_USER_PIC + " TEXT,"
                + COLUMN_RESUME + " TEXT,"
                + COLUMN_FANS_NUM + " INTEGER DEFAULT 0,"
                + COLUMN_ARTICLE_NUM + " INTEGER DEFAULT 0,"
                + COLUMN_UID + " TEXT,"
                + COLUMN_LATEST_ARTICLE_ID + " TEXT,"
                + COLUMN_LATEST_ARTICLE_TITLE + " TEXT,"
                + COLUMN_LATEST_ARTICLE_PUBDATE + " TEXT,"
                + COLUMN_IS_ATTENTION + " INTEGER DEFAULT 0"
                + ")");
    }

    /**
     * Unlike RecommendThemeTable, SQLite errors here are not caught and reach the caller.
     */
    public static void deleteByUid(String uid) {
        SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getWritableDb();
        db.delete(TABLE_NAME, COLUMN_UID + "=?", new String[]{uid});
    }

    /**
     * Like deleteByUid, this method passes SQLite errors to the caller without catching them.
     */
    public static void deleteAll() {
        SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getWritableDb();
        db.delete(TABLE_NAME, null, null);
    }

    public static ArrayList<RecommendUser> queryAll() {
        ArrayList<RecommendUser> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getReadableDb();
            // With no ORDER BY, the row order is whatever SQLite yields.
            cursor = db.query(TABLE_NAME, PROJECTION, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(cursorToUser(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
        return list;
    }

    public static ArrayList<RecommendUser> queryPage(int page_index, int page_size) {
        ArrayList<RecommendUser> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getReadableDb();
            // page_index is used directly as the number of rows to skip. For example, page_index 0
            // and page_size 15 give the 15 newest rows, and page_index 15 gives the next 15.
            String limit = " LIMIT " + page_size + " OFFSET " + page_index;
            cursor = db.query(TABLE_NAME, PROJECTION, null, null, null, null, ORDER_BY_ID_DESC + limit);
            // If the query fails, the caller gets the rows read so far, or an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(cursorToUser(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
        return list;
    }

    public static void saveAll(List<RecommendUser> data) {
        // A null or empty list returns without opening a transaction.
        if (data == null || data.size() == 0) {
            return;
        }

        SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getWritableDb();
        db.beginTransaction();
        try {
            for (RecommendUser user : data) {
                ContentValues values = new ContentValues();
                String uid = user.getUid();
                values.put(COLUMN_USER_NICK, user.getUser_nick());
                values.put(COLUMN_USER_PIC, user.getUser_pic());
                values.put(COLUMN_RESUME, user.getResume());
                values.put(COLUMN_FANS_NUM, user.getFans_num());
                values.put(COLUMN_ARTICLE_NUM, user.getArticle_num());
                values.put(COLUMN_LATEST_ARTICLE_ID, user.getLatest_article_id());
                values.put(COLUMN_LATEST_ARTICLE_TITLE, user.getLatest_article_title());
                values.put(COLUMN_LATEST_ARTICLE_PUBDATE, user.getLatest_article_pubdate());
                values.put(COLUMN_IS_ATTENTION, user.getIs_attention());

                // Update first, and insert only when no row has this uid. For example, a stored
                // uid gives a count of 1 and only refreshes its fields, while a new uid gives 0
                // and is inserted with uid added.
                int updateNum = db.update(TABLE_NAME, values, COLUMN_UID + "=?", new String[]{uid});
                if (updateNum == 0) {
                    values.put(COLUMN_UID, uid);
                    db.insert(TABLE_NAME, null, values);
                }
            }
            // Reached only if every user was written. A caught SQLiteException skips it, and
            // endTransaction rolls back the whole list.
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

}

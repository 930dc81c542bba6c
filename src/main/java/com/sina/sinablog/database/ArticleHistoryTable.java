/*
 * Keeps each user's reading history in the app-wide database, one row per user and article, with
 * last_modified_time in milliseconds. saveRead either refreshes the timestamp of an existing pair,
 * or trims the table when it is full and inserts a new row. getHistoryPage returns one page of a
 * user's history, newest first. Both are synchronized on the class, so their check-then-write
 * steps do not interleave with each other, while the delete methods are not synchronized. The size
 * cap counts rows of all users together, because the trimming query has no user filter.
 */
package com.sina.sinablog.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsondata.DataArticleHistory;
import com.sina.sinablog.models.jsonui.ArticleRead;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;

public class ArticleHistoryTable {

    public static final String TABLE_NAME = "article_history";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_USER_ID = "user_id";
    private static final String COLUMN_ARTICLE_ID = "article_id";
    private static final String COLUMN_TITLE = "article_title";
    private static final String COLUMN_LAST_MODIFIED_TIME = "last_modified_time";

    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " (" + COLUMN_ID + " INTEGER PRIMARY KEY, "
            + COLUMN_USER_ID + " TEXT, "
            + COLUMN_ARTICLE_ID + " TEXT, "
            + COLUMN_TITLE + " TEXT, "
            + COLUMN_LAST_MODIFIED_TIME + " INTEGER)";

    /**
     * Table-wide row cap used by saveRead.
     */
    private static final int MAX_HISTORY_SIZE = 100;

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    /**
     * Removes the user's whole history; errors are printed and swallowed.
     */
    public static void deleteByUserId(String userId) {
        try {
            BlogApplication.getInstance().appDbHelper.getWritableDb().delete(TABLE_NAME,
                    COLUMN_USER_ID + "=?", new String[]{userId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one user and article pair; errors are printed and swallowed.
     */
    public static void deleteByUserAndArticle(String userId, String articleId) {
        try {
            BlogApplication.getInstance().appDbHelper.getWritableDb().delete(TABLE_NAME,
                    COLUMN_USER_ID + "=? and " + COLUMN_ARTICLE_ID + "=?",
                    new String[]{userId, articleId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * page is zero-based, and the limit "offset,count" is page*num then num. For example, page 2
     * with num 10 gives "20,10", which is rows 21 to 30 by newest time. The code is always "0",
     * and on an exception the rows gathered so far are returned.
     */
    public static synchronized DataArticleHistory getHistoryPage(String userId, int page, int num) {
        DataArticleHistory result = new DataArticleHistory();
        result.setCode("0");
        result.data = new ArrayList<>();
        Cursor c = null;
        try {
            SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getReadableDb();
            c = db.query(TABLE_NAME, null, COLUMN_USER_ID + "=?", new String[]{userId}, null, null,
                    COLUMN_LAST_MODIFIED_TIME + " DESC", page*num + "," + num);
            while (c != null && c.moveToNext()) {
                ArticleRead article = new ArticleRead(
                        c.getString(c.getColumnIndex(COLUMN_ARTICLE_ID)),
                        c.getString(c.getColumnIndex(COLUMN_TITLE)),
                        c.getLong(c.getColumnIndex(COLUMN_LAST_MODIFIED_TIME)));
                result.data.add(article);
            }
        } catch (Exception e) {
            return result;
        } finally {
            CursorUtils.close(c);
        }
        return result;
    }

    /**
     * Holds only the timestamp, so touching an existing row keeps the title it was first stored
     * with.
     */
    private static ContentValues buildTouchValues() {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_LAST_MODIFIED_TIME, System.currentTimeMillis());
        return cv;
    }

    private static ContentValues buildValues(String userId, String articleId, String articleTitle) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_USER_ID, userId);
        cv.put(COLUMN_ARTICLE_ID, articleId);
        cv.put(COLUMN_TITLE, articleTitle);
        cv.put(COLUMN_LAST_MODIFIED_TIME, System.currentTimeMillis());
        return cv;
    }

    public synchronized static void saveRead(String userId, String articleId, String articleTitle) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getWritableDb();
            // Checks whether this user and article pair is already recorded.
            cursor = db.query(TABLE_NAME, null, COLUMN_USER_ID + "=? and " + COLUMN_ARTICLE_ID + "=?",
                    new String[]{userId, articleId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                db.update(TABLE_NAME, buildTouchValues(), COLUMN_USER_ID + "=? and " + COLUMN_ARTICLE_ID + "=?",
                        new String[]{userId, articleId});
            } else {
                // Newest first across all users, so the row found next is among the oldest.
                cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_LAST_MODIFIED_TIME + " DESC");
                // 记录数达到上限时，删除按时间倒序的第 MAX_HISTORY_SIZE 条
                if (cursor.move(MAX_HISTORY_SIZE)) {
                    // The cursor starts before the first row, so move(100) lands on the 100th row
                    // and succeeds only when at least 100 rows exist. For example, with 100 rows
                    // the oldest is deleted and the insert brings the count back to 100.
                    db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{cursor.getInt(cursor.getColumnIndex(COLUMN_ID)) + ""});
                }
                db.insert(TABLE_NAME, null, buildValues(userId, articleId, articleTitle));
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, so the read may go unrecorded.
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
    }
}

package com.sina.sinablog.cache.channel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.utils.CursorUtils;

/**
 * 话题详情文章列表阅读状态缓存
 */
public class ThemeArticleReadTable {
    /**
     * Upper bound on stored read ids. markRead keeps the table at this size by deleting one row
     * per new insert.
     */
    private static final int MAX_ROWS = 100;
    public static final String TABLE_NAME = "theme_article_read";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_ARTICLE_ID = "article_id";              //文章ID
    private static final String ORDER_BY_ID_DESC = COLUMN_ID + " DESC";
    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY, "
            + COLUMN_ARTICLE_ID + " TEXT)";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    private static ContentValues buildValues(String article_id) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ARTICLE_ID, article_id);
        return values;
    }

    /**
     * Both methods synchronize on the class, so a markRead check-then-insert is never interleaved
     * with another call here.
     */
    public synchronized static boolean isRead(String article_id) {
        boolean isRead = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getReadableDb();
            cursor = db.query(TABLE_NAME, null, COLUMN_ARTICLE_ID+ "=? ", new String[]{article_id}, null, null, ThemeArticleReadTable.ORDER_BY_ID_DESC);
            if (cursor != null && cursor.moveToFirst()) {
                isRead = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
        return isRead;
    }

    /**
     * Inserts only ids not already stored, so an article id appears at most once.
     */
    public synchronized static void markRead(String article_id) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = BlogApplication.getInstance().appDbHelper.getWritableDb();
            cursor = db.query(TABLE_NAME, null, COLUMN_ARTICLE_ID + "=? ", new String[]{article_id}, null, null, ThemeArticleReadTable.ORDER_BY_ID_DESC);
            if (cursor == null || !cursor.moveToFirst()) {
                CursorUtils.close(cursor);
                cursor = db.query(TABLE_NAME, null, null, null, null, null, ThemeArticleReadTable.ORDER_BY_ID_DESC);
                // keeps at most MAX_ROWS entries: drops the oldest row once the limit is reached
                if (cursor.move(MAX_ROWS)) {
                    db.delete(TABLE_NAME, COLUMN_ID + "=? ", new String[]{"" + cursor.getInt(cursor.getColumnIndex(COLUMN_ID))});
                }
                db.insert(TABLE_NAME, null, buildValues(article_id));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
    }
}

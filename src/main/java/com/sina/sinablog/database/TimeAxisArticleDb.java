/*
 * Static helpers over the time_axis_article table in the common database reached through
 * appDbHelper. saveArticleFields writes one row per article id, replacing any earlier row.
 * getBlogIds reads back every stored id. Both are synchronized on the class, so within the process
 * a save and a read never interleave. Errors in either are caught and logged, never thrown.
 */
package com.sina.sinablog.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Articles read in the reader (common database, v19); the time axis marks them as read.
 */
public class TimeAxisArticleDb {

    public static final String TABLE_NAME = "time_axis_article";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_ARTICLE_ID = "article_id";
    private static final String COLUMN_ARTICLE_TITLE = "article_title";
    private static final String COLUMN_ARTICLE_PUBDATE = "article_pubdate";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (" + COLUMN_ID + " INTEGER PRIMARY KEY"
                + ", " + COLUMN_ARTICLE_ID + " TEXT UNIQUE"
                + ", " + COLUMN_ARTICLE_TITLE + " TEXT"
                + ", " + COLUMN_ARTICLE_PUBDATE + " TEXT)");
    }

    /**
     * One row per article: reading it again replaces the title and date.
     */
    public synchronized static void saveArticleFields(String articleId, String title, String pubdate) {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ARTICLE_ID, articleId);
            values.put(COLUMN_ARTICLE_TITLE, title);
            values.put(COLUMN_ARTICLE_PUBDATE, pubdate);
            BlogApplication.getInstance().appDbHelper.getWritableDb()
                    .insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            // A failed save is only logged. The caller cannot tell that it failed.
            e.printStackTrace();
        }
    }

    /**
     * The ids of the articles read, never null.
     */
    public synchronized static List<String> getBlogIds() {
        List<String> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = BlogApplication.getInstance().appDbHelper.getReadableDb().query(TABLE_NAME,
                    new String[]{COLUMN_ARTICLE_ID}, null, null, null, null, null);
            // moveToNext from before the first row also visits the first row. If the query throws,
            // the catch leaves ids empty.
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
        return ids;
    }
}

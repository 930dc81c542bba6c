/*
 * Caches recommended themes in the database reached through appDbHelper, one row per theme_id.
 * saveAll writes a list in one transaction, updating existing rows and inserting new ones.
 * queryAll reads every row with no ORDER BY. queryPage reads newest-inserted rows first, using
 * LIMIT and OFFSET. Reads return is_focus exactly as stored here, with no flags taken from
 * CmsFindAttentionTable.
 */
package com.sina.sinablog.cache.channel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsonui.topic.RecommendTheme;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendThemeTable {
    public static final String TABLE_NAME = "recommend_theme";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_THEME_ID = "theme_id";
    public static final String COLUMN_THEME_NAME = "theme_name";
    public static final String COLUMN_THEME_PIC = "theme_pic";
    public static final String COLUMN_CREATE_UID = "create_uid";
    public static final String COLUMN_CREATE_NICK = "create_nick";
    public static final String COLUMN_ARTICLE_NUM = "article_num";
    public static final String COLUMN_FANS_NUM = "fans_num";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_IS_FOCUS = "is_focus";
    /**
     * Sorting by _id descending puts the most recently inserted rows first. An updated row keeps
     * its _id, so it keeps its position.
     */
    public static final String ORDER_BY_ID_DESC = COLUMN_ID + " DESC";
    /**
     * This order fixes the indexes cursorToTheme reads; _id at index 0 is never read.
     */
    private static final String[] PROJECTION = {
            COLUMN_ID,
            COLUMN_THEME_ID,
            COLUMN_THEME_NAME,
            COLUMN_THEME_PIC,
            COLUMN_CREATE_UID,
            COLUMN_CREATE_NICK,
            COLUMN_ARTICLE_NUM,
            COLUMN_FANS_NUM,
            COLUMN_DESCRIPTION,
            COLUMN_IS_FOCUS
    };

    private static RecommendTheme cursorToTheme(Cursor cursor) {
        RecommendTheme theme = new RecommendTheme();
        theme.setTheme_id(cursor.getString(1));
        theme.setTheme_name(cursor.getString(2));
        theme.setTheme_pic(cursor.getString(3));
        theme.setCreate_uid(cursor.getString(4));
        theme.setCreate_nick(cursor.getString(5));
        theme.setArticle_num(cursor.getInt(6));
        theme.setFans_num(cursor.getInt(7));
        theme.setDescription(cursor.getString(8));
        theme.setIs_focus(cursor.getInt(9));
        return theme;
    }

    public static void createTable(SQLiteDatabase db) {
        // theme_id has no unique constraint. Within this class only saveAll inserts, and it tries
        // an update first, so each theme_id keeps a single row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_THEME_ID + " TEXT,"
                + COLUMN_THEME_NAME + " TEXT,"
                + COLUMN_THEME_PIC + " TEXT,"
                + COLUMN_CREATE_UID + " TEXT,"
                + COLUMN_CREATE_NICK + " TEXT,"
                + COLUMN_ARTICLE_NUM + " INTEGER DEFAULT 0,"
                + COLUMN_FANS_NUM + " INTEGER DEFAULT 0,"
                + COLUMN_DESCRIPTION + " TEXT,"
                + COLUMN_IS_FOCUS + " INTEGER DEFAULT 0"
                + ")");
    }

    /**
     * A SQLiteException from the delete is sent to sinaLogger and not rethrown, so the caller
     * cannot tell whether the row was removed.
     */
    public static void deleteByThemeId(String themeId) {
        try {
            SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getWritableDb();
            db.delete(TABLE_NAME, COLUMN_THEME_ID + "=?", new String[]{themeId});
        } catch (SQLiteException e) {
            BlogApplication.sinaLogger.logError("AttentionRecommendThemeTable delete themeId = " + themeId + ", error : " + e.getMessage());
        }
    }

    public static void deleteAll() {
        try {
            SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getWritableDb();
            db.delete(TABLE_NAME, null, null);
        } catch (SQLiteException e) {
            BlogApplication.sinaLogger.logError("AttentionRecommendThemeTable deleteAll error : " + e.getMessage());
        }
    }

    public static ArrayList<RecommendTheme> queryAll() {
        ArrayList<RecommendTheme> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getReadableDb();
            // With no ORDER BY, SQLite returns rows in whatever order it finds them. Use queryPage
            // when order matters.
            cursor = db.query(TABLE_NAME, PROJECTION, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(cursorToTheme(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
        return list;
    }

    public static ArrayList<RecommendTheme> queryPage(int page_index, int page_size) {
        ArrayList<RecommendTheme> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getReadableDb();
            // page_index is used directly as the row offset; it is not multiplied by page_size.
            // For example, page_index 20 and page_size 10 give "LIMIT 10 OFFSET 20", which is rows
            // 21 to 30 counted from the newest.
            String limit = " LIMIT " + page_size + " OFFSET " + page_index;
            cursor = db.query(TABLE_NAME, PROJECTION, null, null, null, null, ORDER_BY_ID_DESC + limit);
            // When the query fails, the list gathered so far is returned; an error before any row
            // is read gives an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(cursorToTheme(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
        return list;
    }

    public static void saveAll(List<RecommendTheme> data) {
        // A null or empty list returns before any transaction is opened.
        if (data == null || data.size() == 0) {
            return;
        }

        SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getWritableDb();
        db.beginTransaction();
        try {
            for (RecommendTheme theme : data) {
                ContentValues values = new ContentValues();
                String themeId = theme.getTheme_id();
                values.put(COLUMN_THEME_NAME, theme.getTheme_name());
                values.put(COLUMN_THEME_PIC, theme.getTheme_pic());
                values.put(COLUMN_CREATE_UID, theme.getCreate_uid());
                values.put(COLUMN_CREATE_NICK, theme.getCreate_nick());
                values.put(COLUMN_ARTICLE_NUM, theme.getArticle_num());
                values.put(COLUMN_FANS_NUM, theme.getFans_num());
                values.put(COLUMN_DESCRIPTION, theme.getDescription());
                values.put(COLUMN_IS_FOCUS, theme.getIs_focus());

                // Update first, and insert only when no row has this theme_id. For example, a
                // stored id gives a count of 1 and only refreshes the fields; a new id gives 0 and
                // is inserted with theme_id added.
                int updateNum = db.update(TABLE_NAME, values, COLUMN_THEME_ID + "=?", new String[]{themeId});
                if (updateNum == 0) {
                    values.put(COLUMN_THEME_ID, themeId);
                    db.insert(TABLE_NAME, null, values);
                }
            }
            // Reached only if every theme was written. A caught SQLiteException skips it, and
            // endTransaction then rolls back the whole list.
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

}

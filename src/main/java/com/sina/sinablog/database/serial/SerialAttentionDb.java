/*
 * Keeps a local copy of the followed serials in the user database so the list can be shown before
 * it is fetched again. createTable must have run on that database before any other method.
 * saveAttentions writes a whole page inside one transaction, and getAttentions rebuilds the models
 * in _id order. deleteAttention and markRead change single rows keyed by blog_uid and class_id.
 * Every data method is synchronized on the class, so these calls never overlap within the process,
 * and all of them use the writable database from getDb.
 */
package com.sina.sinablog.database.serial;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsonui.serial.SerialAttention;
import com.sina.sinablog.models.jsonui.serial.SerialAttentionArticleInfo;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The serials the user follows (user database, v18), shown before the list is fetched again.
 */
public class SerialAttentionDb {

    public static final String TABLE_NAME = "serial_attention";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_BLOG_UID = "blog_uid";
    private static final String COLUMN_CLASS_ID = "class_id";
    private static final String COLUMN_SERIAL_TITLE = "serial_title";
    private static final String COLUMN_SERIAL_PIC = "serial_pic";
    private static final String COLUMN_ARTICLE_COUNT = "article_count";
    private static final String COLUMN_ATTENTION_COUNT = "attention_count";
    private static final String COLUMN_IS_ATTENTION = "is_attention";
    private static final String COLUMN_IS_READ = "is_read";
    private static final String COLUMN_USER_NICK = "user_nick";
    private static final String COLUMN_ARTICLE_ID = "article_id";
    private static final String COLUMN_ARTICLE_TITLE = "article_title";
    private static final String COLUMN_ARTICLE_PUBDATE = "article_pubdate";

    /**
     * Selection shared by deleteAttention and markRead; the two placeholders are bound in the
     * order blog uid, then class id.
     */
    private static final String WHERE_SERIAL = COLUMN_BLOG_UID + "=? AND " + COLUMN_CLASS_ID + "=?";

    public static void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeat call do nothing, and an existing table keeps its columns.
        // The UNIQUE pair with ON CONFLICT REPLACE makes SQLite delete an existing row for the
        // same blog_uid and class_id before inserting, so a known serial gets a fresh _id.
        // Example: rows A(_id 1) and B(_id 2); saving A again leaves B(_id 2) and A(_id 3), so A
        // now lists after B.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (" + COLUMN_ID + " INTEGER PRIMARY KEY"
                + ", " + COLUMN_BLOG_UID + " TEXT"
                + ", " + COLUMN_CLASS_ID + " TEXT"
                + ", " + COLUMN_SERIAL_TITLE + " TEXT"
                + ", " + COLUMN_SERIAL_PIC + " TEXT"
                + ", " + COLUMN_ARTICLE_COUNT + " INTEGER"
                + ", " + COLUMN_ATTENTION_COUNT + " INTEGER"
                + ", " + COLUMN_IS_ATTENTION + " INTEGER"
                + ", " + COLUMN_IS_READ + " INTEGER"
                + ", " + COLUMN_USER_NICK + " TEXT"
                + ", " + COLUMN_ARTICLE_ID + " TEXT"
                + ", " + COLUMN_ARTICLE_TITLE + " TEXT"
                + ", " + COLUMN_ARTICLE_PUBDATE + " TEXT"
                + ", UNIQUE (" + COLUMN_BLOG_UID + ", " + COLUMN_CLASS_ID + ") ON CONFLICT REPLACE)");
    }

    /**
     * Every call asks the application's user database helper; nothing here caches the handle.
     */
    private static SQLiteDatabase getDb() {
        return BlogApplication.getInstance().userDbHelper.getWritableDb();
    }

    /**
     * Stores a page of the list; a serial already stored is replaced.
     */
    public synchronized static void saveAttentions(List<SerialAttention> attentions) {
        // A null list writes nothing and opens no transaction; an empty list commits an empty
        // transaction.
        if (attentions == null) {
            return;
        }
        SQLiteDatabase db = getDb();
        db.beginTransaction();
        try {
            for (SerialAttention attention : attentions) {
                // A fresh ContentValues per row, so columns from the previous serial never carry
                // into this one.
                ContentValues values = new ContentValues();
                values.put(COLUMN_BLOG_UID, attention.getBlog_uid());
                values.put(COLUMN_CLASS_ID, attention.getClass_id());
                values.put(COLUMN_SERIAL_TITLE, attention.getSerial_title());
                values.put(COLUMN_SERIAL_PIC, attention.getSerial_pic());
                values.put(COLUMN_ARTICLE_COUNT, attention.getArticle_count());
                values.put(COLUMN_ATTENTION_COUNT, attention.getAttention_count());
                values.put(COLUMN_IS_ATTENTION, attention.getIs_attention());
                values.put(COLUMN_IS_READ, attention.getIs_read());
                values.put(COLUMN_USER_NICK, attention.getUser_nick());
                SerialAttentionArticleInfo info = attention.getArticle_info();
                // Without article info the three article columns are left out and stored as NULL,
                // which getAttentions reads back as no article info.
                if (info != null) {
                    values.put(COLUMN_ARTICLE_ID, info.getArticle_id());
                    values.put(COLUMN_ARTICLE_TITLE, info.getArticle_title());
                    values.put(COLUMN_ARTICLE_PUBDATE, info.getArticle_pubdate());
                }
                db.insert(TABLE_NAME, null, values);
            }
            // Only reached when every insert ran without throwing; endTransaction then commits the
            // whole page.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Any exception skips setTransactionSuccessful, so endTransaction rolls back every row
            // of this page; the error is printed and not passed to the caller.
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The stored serials in the order they were saved, never null.
     */
    public synchronized static List<SerialAttention> getAttentions() {
        List<SerialAttention> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Sorting by _id gives save order, where a replaced serial counts as saved at its
            // latest save.
            cursor = getDb().query(TABLE_NAME, null, null, null, null, null, COLUMN_ID);
            while (cursor.moveToNext()) {
                SerialAttention attention = new SerialAttention();
                attention.setBlog_uid(cursor.getString(cursor.getColumnIndex(COLUMN_BLOG_UID)));
                attention.setClass_id(cursor.getString(cursor.getColumnIndex(COLUMN_CLASS_ID)));
                attention.setSerial_title(cursor.getString(cursor.getColumnIndex(COLUMN_SERIAL_TITLE)));
                attention.setSerial_pic(cursor.getString(cursor.getColumnIndex(COLUMN_SERIAL_PIC)));
                attention.setArticle_count(cursor.getInt(cursor.getColumnIndex(COLUMN_ARTICLE_COUNT)));
                attention.setAttention_count(cursor.getInt(cursor.getColumnIndex(COLUMN_ATTENTION_COUNT)));
                attention.setIs_attention(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_ATTENTION)));
                attention.setIs_read(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_READ)));
                attention.setUser_nick(cursor.getString(cursor.getColumnIndex(COLUMN_USER_NICK)));
                // article_id alone decides whether article info is rebuilt: a stored info whose id
                // was null reads back as none, title and date included.
                String articleId = cursor.getString(cursor.getColumnIndex(COLUMN_ARTICLE_ID));
                if (articleId != null) {
                    SerialAttentionArticleInfo info = new SerialAttentionArticleInfo();
                    info.setArticle_id(articleId);
                    info.setArticle_title(cursor.getString(cursor.getColumnIndex(COLUMN_ARTICLE_TITLE)));
                    info.setArticle_pubdate(cursor.getString(cursor.getColumnIndex(COLUMN_ARTICLE_PUBDATE)));
                    attention.setArticle_info(info);
                }
                list.add(attention);
            }
        } catch (Exception e) {
            // On a failure the rows read so far are still returned, and the cursor is closed
            // either way.
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
        return list;
    }

    /**
     * Removes the one row for this serial, if any; a missing row is not an error.
     */
    public synchronized static void deleteAttention(String blogUid, String classId) {
        getDb().delete(TABLE_NAME, WHERE_SERIAL, new String[]{blogUid, classId});
    }

    /**
     * Sets only is_read to 1 and leaves the other columns; the next saveAttentions of the same
     * serial replaces the row with whatever is_read the saved model carries.
     */
    public synchronized static void markRead(String blogUid, String classId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_IS_READ, 1);
        getDb().update(TABLE_NAME, values, WHERE_SERIAL, new String[]{blogUid, classId});
    }
}

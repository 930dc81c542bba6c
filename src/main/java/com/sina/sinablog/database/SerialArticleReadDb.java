/*
 * Remembers reading state per author UID and serial ID: which articles of a serial were read, the
 * article last read with its title and progress, and the order flag for the table of contents. The
 * two save methods look up the row for the (author_uid, author_serial_id) pair. If the row exists
 * they update it; if not, they evict one old row past the MAX_ROWS most recently modified and
 * insert a new one. getReadProgress and getIndexSequencePositive read that same row back. Every
 * public method is synchronized on the class, so these read-then-write steps do not interleave
 * with each other.
 */
package com.sina.sinablog.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.event.SerialReadEvent;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

public class SerialArticleReadDb {
    
    public static final String TABLE_NAME = "serial_article_read";
    /**
     * Stored as the string form of a boolean, "true" or "false", and parsed back with
     * Boolean.valueOf.
     */
    public static final String INDEX_SEQUENCE_POSITIVE = "index_sequence_positive";//	目录的序列，正/逆
    
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_AUTHOR_UID = "author_uid";//	UID
    private static final String COLUMN_AUTHOR_SERIAL_ID = "author_serial_id";//	系列ID
    private static final String COLUMN_ARTICLE_IDS = "article_ids";//	文章ID数组
    private static final String COLUMN_LATEST_ARTICLE_ID = "latest_article_id";//	正在读的文章ID
    private static final String COLUMN_LATEST_ARTICLE_NAME = "latest_article_name";//	正在读的文章名字
    private static final String COLUMN_LATEST_ARTICLE_PROGRESS = "latest_article_progress";// 正在读的文章进度
    /**
     * Set to System.currentTimeMillis() on each progress save and on each new row. Sorting by it
     * descending decides which row is evicted when a new pair arrives.
     */
    private static final String COLUMN_LAST_MODIFIED_TIME = "last_modified_time";// 更新时间，用于控制最大存储量
    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS serial_article_read" +
            " (" + COLUMN_ID  + " INTEGER PRIMARY KEY" +
            ", " + COLUMN_AUTHOR_UID + " TEXT" +
            ", " + COLUMN_AUTHOR_SERIAL_ID + " TEXT" +
            ", " + COLUMN_ARTICLE_IDS + " TEXT" +
            ", " + COLUMN_LATEST_ARTICLE_ID + " TEXT" +
            ", " + COLUMN_LATEST_ARTICLE_NAME + " TEXT" +
            ", " + COLUMN_LATEST_ARTICLE_PROGRESS + " INTEGER" +
            ", " + COLUMN_LAST_MODIFIED_TIME + " INTEGER" +
            ")";

    /**
     * Joins article IDs into one TEXT value. Example: ids a1 and a2 are stored as a1#&#&a2 and
     * split back into [a1, a2].
     */
    private static final String ARTICLE_ID_SEPARATOR = "#&#&";
    /**
     * Eviction threshold. When 50 or more rows exist, the 50th newest row is deleted before a new
     * pair is inserted, so a table with 50 rows stays at 50.
     */
    private static final int MAX_ROWS = 50;
    
    /**
     * Value holder returned by getReadProgress. articleIds is a new mutable list built by
     * splitting the stored column.
     */
    public static class ReadProgress {

        public List<String> articleIds;
        public String latestArticleId;
        public String latestArticleName;
        public int latestArticleProgress;

        public ReadProgress(List<String> articleIds, String latestArticleId, String latestArticleName, int latestArticleProgress) {
            this.articleIds = articleIds;
            this.latestArticleId = latestArticleId;
            this.latestArticleName = latestArticleName;
            this.latestArticleProgress = latestArticleProgress;
        }
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    /**
     * Values for updating an existing row. The key columns are left out so the row keeps its
     * author UID and serial ID, and the modification time is refreshed.
     */
    private static ContentValues buildProgressValues(String articleIds, String latestArticleId, String latestArticleName, int progress) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ARTICLE_IDS, articleIds);
        values.put(COLUMN_LATEST_ARTICLE_ID, latestArticleId);
        values.put(COLUMN_LATEST_ARTICLE_NAME, latestArticleName);
        values.put(COLUMN_LATEST_ARTICLE_PROGRESS, progress);
        values.put(COLUMN_LAST_MODIFIED_TIME, System.currentTimeMillis());
        return values;
    }

    /**
     * Values for a brand-new progress row. The parameter named articleId fills author_serial_id,
     * and articleIds starts as the single current article.
     */
    private static ContentValues buildFullValues(String authorUid, String articleId, String articleIds, String latestArticleId, String latestArticleName, int progress) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_AUTHOR_UID, authorUid);
        values.put(COLUMN_AUTHOR_SERIAL_ID, articleId);
        values.put(COLUMN_ARTICLE_IDS, articleIds);
        values.put(COLUMN_LATEST_ARTICLE_ID, latestArticleId);
        values.put(COLUMN_LATEST_ARTICLE_NAME, latestArticleName);
        values.put(COLUMN_LATEST_ARTICLE_PROGRESS, progress);
        values.put(COLUMN_LAST_MODIFIED_TIME, System.currentTimeMillis());
        return values;
    }

    /**
     * Values for a pair first seen through the order flag. No article or progress columns are set,
     * so they stay NULL until progress is saved.
     */
    private static ContentValues buildSequenceValues(String authorUid, String articleId, boolean currentSequencePositive) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_AUTHOR_UID, authorUid);
        values.put(COLUMN_AUTHOR_SERIAL_ID, articleId);
        values.put(INDEX_SEQUENCE_POSITIVE, String.valueOf(currentSequencePositive));
        values.put(COLUMN_LAST_MODIFIED_TIME, System.currentTimeMillis());
        return values;
    }
    
    /**
     * Only the flag is written on update. last_modified_time keeps its old value, so changing the
     * flag alone does not make the row newer for eviction.
     */
    private static ContentValues buildSequenceOnlyValues(boolean currentSequencePositive) {
        ContentValues values = new ContentValues();
        values.put(INDEX_SEQUENCE_POSITIVE, String.valueOf(currentSequencePositive));
        return values;
    }
    

    /**
     * Returns null when no row matches or when anything throws. That includes a row whose
     * article_ids is NULL, because split is then called on null.
     */
    public synchronized static ReadProgress getReadProgress(String uid, String articleId) {
        Cursor cursor = null;
        try {
            cursor = BlogApplication.getInstance().appDbHelper.getReadableDb().query(TABLE_NAME, null, COLUMN_AUTHOR_UID + "=? and " + COLUMN_AUTHOR_SERIAL_ID + "=?", new String[]{uid, articleId}, null, null, null);
            if (cursor !=null && cursor.moveToFirst()) {
                ReadProgress process = new ReadProgress(new ArrayList<String>(Arrays.asList(cursor.getString(cursor.getColumnIndex(COLUMN_ARTICLE_IDS)).split(ARTICLE_ID_SEPARATOR)))
                        , cursor.getString(cursor.getColumnIndex(COLUMN_LATEST_ARTICLE_ID))
                        , cursor.getString(cursor.getColumnIndex(COLUMN_LATEST_ARTICLE_NAME))
                        , cursor.getInt(cursor.getColumnIndex(COLUMN_LATEST_ARTICLE_PROGRESS)));
                return process;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            CursorUtils.close(cursor);
        }
    }
    
    /**
     * Returns null when there is no row or on any exception. A NULL column gives
     * Boolean.valueOf(null), which is false, so false covers both a stored false and a flag never
     * set on an existing row.
     */
    public synchronized static Boolean getIndexSequencePositive(String uid, String articleId) {
        Cursor cursor = null;
        try {
            cursor = BlogApplication.getInstance().appDbHelper.getReadableDb().query(TABLE_NAME, null, COLUMN_AUTHOR_UID + "=? and " + COLUMN_AUTHOR_SERIAL_ID + "=?", new String[]{uid, articleId}, null, null, null);
            if (cursor !=null && cursor.moveToFirst()) {
                return Boolean.valueOf(cursor.getString(cursor.getColumnIndex(INDEX_SEQUENCE_POSITIVE)));
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            CursorUtils.close(cursor);
        }
    }


    /**
     * Updates the pair's row, appending currentArticleId to the read list when it is not already
     * there, or inserts a new row whose list holds only currentArticleId. The SerialReadEvent is
     * posted after the finally block, so it goes out even when the database work threw.
     */
    public synchronized static void saveReadProgress(String authorUid, String articleId, String currentArticleId, String currentTitle, int progress) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getWritableDb();
            cursor = db.query(TABLE_NAME, null, COLUMN_AUTHOR_UID + "=? and " + COLUMN_AUTHOR_SERIAL_ID + "=?", new String[]{authorUid, articleId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String articleIds = cursor.getString(cursor.getColumnIndex(COLUMN_ARTICLE_IDS));
                // A row created by saveIndexSequencePositive has no article IDs yet, so the
                // current article starts the list.
                if (TextUtils.isEmpty(articleIds)) {
                    articleIds = currentArticleId;

                } else if (!articleIds.contains(currentArticleId)) {
                    // contains tests for a substring of the joined string. Example: stored a1 and
                    // current a2 become a1#&#&a2.
                    articleIds += ARTICLE_ID_SEPARATOR + currentArticleId;
                }
                db.update(TABLE_NAME, buildProgressValues(articleIds, currentArticleId, currentTitle, progress), COLUMN_AUTHOR_UID + "=? and " + COLUMN_AUTHOR_SERIAL_ID + "=?", new String[]{authorUid, articleId});

            } else {
                // No row exists for this pair, so every row is listed newest first to find the one
                // to evict.
                cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_LAST_MODIFIED_TIME + " DESC");
                // move is relative to the start position before the first row. move(50) therefore
                // lands on the 50th row, and succeeds only when at least 50 rows exist.
                if (cursor.move(MAX_ROWS)) {
                    db.delete(TABLE_NAME, COLUMN_ID + "=?" , new String[] {"" + cursor.getInt(cursor.getColumnIndex(COLUMN_ID))});
                }
                db.insert(TABLE_NAME, null, buildFullValues(authorUid, articleId, currentArticleId, currentArticleId, currentTitle, progress));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
        // Listeners get the values passed in, with null as the last argument.
        EventBus.getDefault().post(new SerialReadEvent(authorUid, articleId, currentArticleId, currentTitle, progress, null));
    }

    /**
     * Sets the order flag for the pair, inserting a row with the same eviction step as
     * saveReadProgress when none exists. Unlike saveReadProgress, it posts no event.
     */
    public synchronized static void saveIndexSequencePositive(String uid, String articleId, boolean currentSequencePositive) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getWritableDb();
            cursor = db.query(TABLE_NAME, null, COLUMN_AUTHOR_UID + "=? and " + COLUMN_AUTHOR_SERIAL_ID + "=?", new String[]{uid, articleId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                db.update(TABLE_NAME, buildSequenceOnlyValues(currentSequencePositive), COLUMN_AUTHOR_UID + "=? and " + COLUMN_AUTHOR_SERIAL_ID + "=?", new String[]{uid, articleId});
            } else {
                cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_LAST_MODIFIED_TIME + " DESC");
                if (cursor.move(MAX_ROWS)) {
                    db.delete(TABLE_NAME, COLUMN_ID + "=?" , new String[] {"" + cursor.getInt(cursor.getColumnIndex(COLUMN_ID))});
                }
                db.insert(TABLE_NAME, null, buildSequenceValues(uid, articleId, currentSequencePositive));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
    }
}

/*
 * Keeps locally edited Article drafts in a SQLite table reached through the application's user
 * database helper. save picks insert or update by the Article's edit id. insert copies the new row
 * id back into the Article, so a later save of the same object updates that row instead of adding
 * another. Queries project COLUMNS, and fromCursor maps those columns by position onto Article
 * fields. When the helper is missing, every call does nothing: reads return an empty list or null,
 * and writes are skipped.
 */
package com.sina.sinablog.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;

/**
 * 自定义日志
 */
public class EditArticleTable {

    public static final String TABLE_NAME = "edit_article_table";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ARTICLE_ID = "article_id";
    public static final String COLUMN_ARTICLE_TITLE = "article_title";
    public static final String COLUMN_ARTICLE_BODY = "article_body";
    public static final String COLUMN_CLASS_ID = "class_id";
    public static final String COLUMN_IS_SECRET = "is_secret";
    public static final String COLUMN_ALLOW_COMMENT = "allow_comment";
    public static final String COLUMN_ALLOW_REPOST = "allow_repost";
    public static final String COLUMN_ARTICLE_UPPDATE = "article_uppdate";
    public static final String COLUMN_ARTICLE_TAGS = "article_tags";

    public static final String ORDER_BY_ID_DESC = COLUMN_ID + " DESC";

    /**
     * fromCursor reads these by index, so this order must stay in step with it; reordering or
     * inserting a column shifts every field it reads.
     */
    private static final String[] COLUMNS = new String[] { COLUMN_ID,
            COLUMN_ARTICLE_ID, COLUMN_ARTICLE_TITLE, COLUMN_ARTICLE_BODY,
            COLUMN_CLASS_ID, COLUMN_IS_SECRET, COLUMN_ALLOW_COMMENT,
            COLUMN_ALLOW_REPOST, COLUMN_ARTICLE_UPPDATE,COLUMN_ARTICLE_TAGS };

    /**
     * Index 0 is the autoincrement _id, which becomes the Article's edit id and is what save later
     * uses to decide between update and insert.
     */
    private static Article fromCursor(Cursor cursor) {

        Article item = new Article();
        item.setEditId(cursor.getInt(0));
        item.setArticle_id(cursor.getString(1));
        item.setArticle_title(cursor.getString(2));
        item.setArticle_body(cursor.getString(3));

        item.setClass_id(cursor.getInt(4));
        item.setIs_secret(cursor.getInt(5));
        item.setAllow_comment(cursor.getInt(6));
        item.setAllow_repost(cursor.getInt(7));
        item.setArticle_uppdate(cursor.getString(8));
        item.setArticle_tag(cursor.getString(9));

        return item;
    }

    /**
     * The column defaults (class 0, secret 0, comments and reposts allowed 1) apply only when an
     * insert leaves a value out. fillValues always supplies them, so rows written by this class
     * take the Article's own values.
     */
    private static void createTableNamed(SQLiteDatabase db, String tableName) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + 
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_ARTICLE_ID + " TEXT," +
                COLUMN_ARTICLE_TITLE + " TEXT," +
                COLUMN_ARTICLE_BODY + "\tTEXT," +
                COLUMN_CLASS_ID + " INTEGER DEFAULT 0," +
                COLUMN_IS_SECRET + " INTEGER DEFAULT 0," +
                COLUMN_ALLOW_COMMENT + " INTEGER DEFAULT 1," +
                COLUMN_ALLOW_REPOST + " INTEGER DEFAULT 1," +
                COLUMN_ARTICLE_UPPDATE + " TEXT" + ")");
    }

    public static void createTable(SQLiteDatabase db) {
        createTableNamed(db, TABLE_NAME);
    }

    public static void deleteAll() {
        if (BlogApplication.getInstance().userDbHelper == null) {
            return;
        }
        BlogApplication.getInstance().userDbHelper.getWritableDb().delete(
                TABLE_NAME, null, null);
    }

    /**
     * Removes every draft row with this article id, not just the newest.
     */
    public static void deleteByArticleId(String article_id) {
        if (BlogApplication.getInstance().userDbHelper == null) {
            return;
        }
        BlogApplication.getInstance().userDbHelper.getWritableDb().delete(
                TABLE_NAME, COLUMN_ARTICLE_ID + "=?",
                new String[] { article_id });
    }

    /**
     * The id is an int concatenated into the where clause, so no selection arguments are needed.
     */
    public static void deleteById(int edit_id) {
        if (BlogApplication.getInstance().userDbHelper == null) {
            return;
        }
        BlogApplication.getInstance().userDbHelper.getWritableDb().delete(
                TABLE_NAME, COLUMN_ID + "=" + edit_id, null);
    }

    /**
     * Ordering by _id descending returns the most recently created drafts first. The list is never
     * null: it stays empty when the helper is missing, and holds only the rows read so far if an
     * exception stops the loop.
     */
    public static ArrayList<Article> queryAll() {
        ArrayList<Article> articleArray = new ArrayList<Article>();
        if (BlogApplication.getInstance().userDbHelper == null) {
            return articleArray;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getReadableDb();
            cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, ORDER_BY_ID_DESC);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Article item = fromCursor(cursor);
                    articleArray.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeCursor(cursor);
        }

        return articleArray;
    }

    /**
     * If several drafts share one article id, the one with the highest _id is returned; null means
     * no match, no helper, or a failed query.
     */
    public static Article queryByArticleId(String article_id) {
        Article article = null;
        if (BlogApplication.getInstance().userDbHelper != null) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getReadableDb();
                cursor = db.query(
                        TABLE_NAME,
                        COLUMNS,
                        COLUMN_ARTICLE_ID + "=?",
                        new String[] { article_id }, null, null,
                        ORDER_BY_ID_DESC);

                if (cursor != null && cursor.moveToFirst()) {
                    article = fromCursor(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CursorUtils.closeCursor(cursor);
            }
        }
        return article;
    }

    /**
     * At most one row can match because _id is the primary key, so the ordering only keeps the
     * call in the same shape as the other queries.
     */
    public static Article queryById(int edit_id) {
        Article article = null;
        if (BlogApplication.getInstance().userDbHelper != null) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getReadableDb();
                cursor = db.query(TABLE_NAME, COLUMNS, COLUMN_ID + "=" + edit_id,
                null, null, null, ORDER_BY_ID_DESC);
                if (cursor != null && cursor.moveToFirst()) {
                    article = fromCursor(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CursorUtils.closeCursor(cursor);
            }
        }
        return article;
    }

    /**
     * _id is never put, so insert lets SQLite assign it and update leaves the existing key
     * untouched.
     */
    private static void fillValues(Article item, ContentValues values) {
        values.put(COLUMN_ARTICLE_ID, item.getArticle_id());
        values.put(COLUMN_ARTICLE_TITLE, item.getArticle_title());
        values.put(COLUMN_ARTICLE_BODY, item.getArticle_body());
        values.put(COLUMN_CLASS_ID, item.getClass_id());
        values.put(COLUMN_IS_SECRET, item.getIs_secret());
        values.put(COLUMN_ALLOW_COMMENT, item.getAllow_comment());
        values.put(COLUMN_ALLOW_REPOST, item.getAllow_repost());
        values.put(COLUMN_ARTICLE_UPPDATE, item.getArticle_uppdate());
        values.put(COLUMN_ARTICLE_TAGS, item.getArticle_tag());
    }

    /**
     * insert returns -1 on failure, and the res > 0 check leaves the edit id unchanged in that
     * case, so a later save will try to insert again.
     */
    public static void insert(Article item) {
        ContentValues values = new ContentValues();
        fillValues(item, values);
        if (BlogApplication.getInstance().userDbHelper != null) {
            long res = BlogApplication.getInstance().userDbHelper.getWritableDb().insert(
                TABLE_NAME, null, values);
            if(res > 0) {
                item.setEditId((int)res);
            }
        }
    }

    /**
     * Example: a new Article with edit id 0 is inserted and receives, say, id 5. Saving the same
     * object again then updates the row whose _id is 5.
     */
    public static void save(Article item) {
        if (item.getEditId() > 0) {
            update(item);
        } else {
            insert(item);
        }
    }


    /**
     * Only a full-disk error is caught and printed; other SQLite exceptions reach the caller. If
     * no row has this edit id, nothing is written, and the call does not fall back to insert.
     */
    public static void update(Article item) {
        ContentValues values = new ContentValues();
        fillValues(item, values);
        if (BlogApplication.getInstance().userDbHelper != null) {
            try {
                BlogApplication.getInstance().userDbHelper.getWritableDb().update(TABLE_NAME,
                        values,
                        COLUMN_ID + "=" + item.getEditId(),
                        null);
            } catch(SQLiteFullException e){
                e.printStackTrace();
            }
        }
    }
}

/*
 * Caches the user's article classes in the per-user database reached through BlogApplication's
 * userDbHelper. Each method that reaches the database through that helper checks it for null
 * first, and does nothing, or returns an empty list or null, when it is absent. Writes mostly
 * follow an update-then-insert pattern keyed on class_id. saveAll runs a batch of these inside one
 * transaction, and replaceAll clears this table and ArticleClassListTable before the batch. Reads
 * go through fromCursor, which maps a full row to an ArticleClass.
 */
package com.sina.sinablog.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsonui.ArticleClass;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of article_class in the per-user database. Most writes match on class_id, while updateById and
 * deleteById match on _id. mark_start, mark_end and request_time are written only by their own
 * update methods.
 */
public class ArticleClassTable {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CLASS_ID = "class_id";
    public static final String COLUMN_CLASS_NAME = "class_name";
    public static final String COLUMN_ARTICLE_COUNT = "article_count";
    public static final String COLUMN_SERIAL_STATUS = "serial_status";
    public static final String COLUMN_SERIAL_IS_FINISHED = "serial_is_finished";
    public static final String COLUMN_MARK_START = "mark_start";
    public static final String COLUMN_MARK_END = "mark_end";
    public static final String COLUMN_REQUEST_TIME = "request_time";

    public static final String TABLE_NAME = "article_class";

    /**
     * Reads the row the cursor is on; the queries in this class use a null projection, so every
     * column read here is present.
     */
    private static ArticleClass fromCursor(Cursor cursor) {
        ArticleClass articleClass = new ArticleClass();
        articleClass.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
        articleClass.setClass_id(cursor.getInt(cursor.getColumnIndex(COLUMN_CLASS_ID)));
        articleClass.setClass_name(cursor.getString(cursor.getColumnIndex(COLUMN_CLASS_NAME)));
        articleClass.setArticle_count(cursor.getInt(cursor.getColumnIndex(COLUMN_ARTICLE_COUNT)));
        articleClass.setSerial_status(cursor.getString(cursor.getColumnIndex(COLUMN_SERIAL_STATUS)));
        articleClass.setSerial_is_finished(cursor.getString(cursor.getColumnIndex(COLUMN_SERIAL_IS_FINISHED)));
        articleClass.setMarkStart(cursor.getInt(cursor.getColumnIndex(COLUMN_MARK_START)));
        articleClass.setMarkEnd(cursor.getInt(cursor.getColumnIndex(COLUMN_MARK_END)));
        articleClass.setRequestTime(cursor.getLong(cursor.getColumnIndex(COLUMN_REQUEST_TIME)));
        return articleClass;
    }

    /**
     * The mark and request_time columns default to 0, so rows inserted by insertOrUpdate or
     * saveAll, which never set them, read back as 0.
     */
    private static void createTableNamed(SQLiteDatabase db, String tableName) {
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + tableName + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_ARTICLE_COUNT + " INTEGER DEFAULT 0,"
                + COLUMN_CLASS_ID + " INTEGER DEFAULT 0,"
                + COLUMN_CLASS_NAME + " TEXT,"
                + COLUMN_SERIAL_STATUS + " TEXT,"
                + COLUMN_SERIAL_IS_FINISHED + " TEXT,"
                + COLUMN_MARK_START + " INTEGER DEFAULT 0,"
                + COLUMN_MARK_END + " INTEGER DEFAULT 0,"
                + COLUMN_REQUEST_TIME + " LONG DEFAULT 0" + ")");
    }

    public static void createTable(SQLiteDatabase db) {
        createTableNamed(db, TABLE_NAME);
    }

    /**
     * The int id is turned into a string so it can be bound as a parameter, and every row with
     * that class_id is deleted.
     */
    public static void deleteByClassId(int articleClassID) {
        if (BlogApplication.getInstance().userDbHelper != null) {
            BlogApplication.getInstance().userDbHelper.getWritableDb()
                    .delete(TABLE_NAME, COLUMN_CLASS_ID + "=?", new String[]{"" + articleClassID});
        }
    }

    /**
     * Matches on the local _id and not on class_id; the int is concatenated straight into the
     * where clause.
     */
    public static void deleteById(ArticleClass articleClass) {
        if (BlogApplication.getInstance().userDbHelper != null) {
            BlogApplication.getInstance().userDbHelper.getWritableDb()
                    .delete(TABLE_NAME, COLUMN_ID + "=" + articleClass.getId(), null);
        }
    }

    /**
     * An SQLException from this table's delete is printed, and ArticleClassListTable is still
     * cleared afterwards. Neither table is touched when the helper is null.
     */
    public static void deleteAll() {
        if (BlogApplication.getInstance().userDbHelper != null) {
            try {
                BlogApplication.getInstance().userDbHelper.getWritableDb().delete(TABLE_NAME, null, null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            ArticleClassListTable.deleteAll();
        }
    }

    /**
     * Returns every row in no stated order, because the query has no ORDER BY. The list is empty,
     * never null, when there is no helper, no rows or an error.
     */
    public static ArrayList<ArticleClass> getAll() {
        ArrayList<ArticleClass> list = new ArrayList<>();

        if (BlogApplication.getInstance().userDbHelper != null) {
            Cursor c = null;
            try {
                c = BlogApplication.getInstance().userDbHelper.getReadableDb().query(TABLE_NAME, null, null, null, null, null, null);
                if (c != null && c.moveToFirst()) {
                    do {
                        list.add(fromCursor(c));
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CursorUtils.close(c);
            }
        }
        return list;
    }

    /**
     * Returns the first row with this class_id, or null when there is none, no helper, or a query
     * error.
     */
    public static ArticleClass getByClassId(int articleClassID) {
        ArticleClass articleClass = null;
        if (BlogApplication.getInstance().userDbHelper != null) {
            Cursor c = null;
            try {
                c = BlogApplication.getInstance().userDbHelper.getReadableDb()
                        .query(TABLE_NAME, null, COLUMN_CLASS_ID + "=?", new String[]{"" + articleClassID}, null, null, null);
                if (c != null && c.moveToFirst()) {
                    articleClass = fromCursor(c);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CursorUtils.close(c);
            }
        }
        return articleClass;
    }

    /**
     * Upsert by class_id. When class_id is 0 or below, the update is skipped and rows stays 0, so
     * each such call inserts a new row.
     */
    public static void insertOrUpdate(ArticleClass articleClass) {
        ContentValues cv = new ContentValues();

        int classId = articleClass.getClass_id();
        cv.put(COLUMN_CLASS_ID, classId);
        cv.put(COLUMN_CLASS_NAME, articleClass.getClass_name());
        cv.put(COLUMN_ARTICLE_COUNT, articleClass.getArticle_count());
        cv.put(COLUMN_SERIAL_STATUS, articleClass.getSerial_status());
        cv.put(COLUMN_SERIAL_IS_FINISHED, articleClass.getSerial_is_finished());

        if (BlogApplication.getInstance().userDbHelper != null) {
            final SQLiteDatabase database = BlogApplication.getInstance().userDbHelper.getWritableDb();
            int rows = classId > 0 ? database.update(TABLE_NAME, cv, COLUMN_CLASS_ID + "=?", new String[]{classId + ""}) : 0;
            if (rows == 0) {
                // insert returns the new row id, or -1 on failure. On success the id is stored
                // back, so a later save on the same object takes the updateById path. For example,
                // a return of 7 gives getId() 7, and save then updates _id=7.
                long count = database.insert(TABLE_NAME, null, cv);
                if (count > 0) {
                    articleClass.setId((int) count);
                }
            }
        }
    }

    /**
     * Errors thrown by the deletion or by the batch are printed and not passed on.
     */
    public static void replaceAll(List<ArticleClass> listArticleClasses) {
        try {
            saveAll(listArticleClasses, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The deletion runs first and on its own, outside the batch transaction. So saveAll(emptyList,
     * true) still clears both tables and then returns.
     */
    public static void saveAll(List<ArticleClass> listClasses, boolean deleteAllFirst) {
        if (deleteAllFirst) {
            try {
                deleteAll();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (listClasses == null || listClasses.size() == 0) {
            return;
        }
        if (BlogApplication.getInstance().userDbHelper == null) {
            return;
        }

        final SQLiteDatabase database = BlogApplication.getInstance().userDbHelper.getWritableDb();
        // All updates and inserts commit together. An exception skips setTransactionSuccessful, so
        // endTransaction rolls the whole batch back, and the exception then propagates to the
        // caller.
        database.beginTransaction();
        try {
            for (ArticleClass articleClass : listClasses) {
                ContentValues cv = new ContentValues();

                int classId = articleClass.getClass_id();
                cv.put(COLUMN_CLASS_ID, classId);
                cv.put(COLUMN_CLASS_NAME, articleClass.getClass_name());
                cv.put(COLUMN_ARTICLE_COUNT, articleClass.getArticle_count());
                cv.put(COLUMN_SERIAL_STATUS, articleClass.getSerial_status());
                cv.put(COLUMN_SERIAL_IS_FINISHED, articleClass.getSerial_is_finished());

                // Unlike insertOrUpdate, the update is tried even for class_id 0, so such a row is
                // overwritten rather than duplicated. Ids of inserted rows are not written back to
                // the objects.
                int rows = database.update(TABLE_NAME, cv, COLUMN_CLASS_ID + "=?",
                        new String[]{classId + ""});
                if (rows == 0) {
                    database.insert(TABLE_NAME, null, cv);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * A positive local _id means the row is known to exist, so it is updated by _id, and that may
     * change its class_id. Otherwise the object is upserted by class_id.
     */
    public static void save(ArticleClass articleClass) {
        if (articleClass.getId() > 0) {
            updateById(articleClass);
        } else {
            insertOrUpdate(articleClass);
        }
    }

    /**
     * Also writes class_id itself. If no row has this _id, nothing changes and nothing is
     * inserted.
     */
    public static void updateById(ArticleClass articleClass) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_CLASS_ID, articleClass.getClass_id());
        cv.put(COLUMN_CLASS_NAME, articleClass.getClass_name());
        cv.put(COLUMN_ARTICLE_COUNT, articleClass.getArticle_count());
        cv.put(COLUMN_SERIAL_STATUS, articleClass.getSerial_status());
        cv.put(COLUMN_SERIAL_IS_FINISHED, articleClass.getSerial_is_finished());
        if (BlogApplication.getInstance().userDbHelper != null) {
            BlogApplication.getInstance().userDbHelper.getWritableDb()
                    .update(TABLE_NAME, cv, COLUMN_ID + "=" + articleClass.getId(), null);
        }
    }

    /**
     * The in-memory object is updated first, even when the helper is null, so it can differ from
     * the stored row. The write then hits every row with that class_id.
     */
    public static void updateMarkEnd(ArticleClass articleClass, long markEnd) {
        articleClass.setMarkEnd(markEnd);
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_MARK_END, markEnd);
        if (BlogApplication.getInstance().userDbHelper != null) {
            BlogApplication.getInstance().userDbHelper.getWritableDb()
                    .update(TABLE_NAME, cv, COLUMN_CLASS_ID + "=" + articleClass.getClass_id(), null);
        }
    }

    /**
     * Same pattern as updateMarkEnd: the object is set first, then every row with the same
     * class_id is updated.
     */
    public static void updateMarkStart(ArticleClass articleClass, long markStart) {
        articleClass.setMarkStart(markStart);
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_MARK_START, markStart);
        if (BlogApplication.getInstance().userDbHelper != null) {
            BlogApplication.getInstance().userDbHelper.getWritableDb()
                    .update(TABLE_NAME, cv, COLUMN_CLASS_ID + "=" + articleClass.getClass_id(), null);
        }
    }

    /**
     * Stores the request time on the object and on every row with that class_id; the column
     * defaults to 0 until this is called.
     */
    public static void updateRequestTime(ArticleClass articleClass, long requestTime) {
        articleClass.setRequestTime(requestTime);
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_REQUEST_TIME, requestTime);
        if (BlogApplication.getInstance().userDbHelper != null) {
            BlogApplication.getInstance().userDbHelper.getWritableDb()
                    .update(TABLE_NAME, cv, COLUMN_CLASS_ID + "=" + articleClass.getClass_id(), null);
        }
    }

}

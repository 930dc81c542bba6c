/*
 * Static helpers over the article_class_list table, which caches article summaries per class.
 * createTable defines the schema. saveArticles writes rows keyed by article id plus class id. The
 * two readers map each row back through fromCursor. Every access reaches the database again
 * through BlogApplication's userDbHelper, so all calls follow whichever user database is open at
 * that moment.
 */
package com.sina.sinablog.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsonui.ArticleSample;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Cached article summaries per class, kept in the per-user database. While userDbHelper is null,
 * every method does nothing or returns an empty list. getArticlesPage reaches its empty list
 * through its catch.
 */
public class ArticleClassListTable {

    /**
     * A local row key assigned by SQLite. It is separate from article_id, which identifies the
     * article itself.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ARTICLE_ID = "article_id";
    public static final String COLUMN_TITLE = "article_title";
    public static final String COLUMN_PUBDATE = "article_pubdate";
    public static final String COLUMN_STATUS = "article_status";
    public static final String COLUMN_IS_SECRET = "is_secret";
    public static final String COLUMN_COMMENT_NUM = "comment_num";
    public static final String COLUMN_HITS_NUM = "hits_num";
    public static final String COLUMN_PICURL = "article_picurl";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_IS_VIDEO = "is_video";
    /**
     * Written only when saveArticles inserts a row, and used to filter every read.
     */
    public static final String COLUMN_CLASS_ID = "class_ID";
    public static final String COLUMN_LIKE_NUM = "like_num";
    public static final String COLUMN_TAG = "article_tag";

    public static final String TABLE_NAME = "article_class_list";
    /**
     * Pubdate is TEXT, so newest-first ordering is lexical. It matches date order only while all
     * dates share one fixed-width format.
     */
    public static final String ORDER_BY_PUBDATE_DESC = COLUMN_PUBDATE + " DESC";

    /**
     * Column order here is not relied on, because fromCursor looks each column up by name.
     */
    private static final String[] PROJECTION = new String[]{
            COLUMN_ID,
            COLUMN_ARTICLE_ID,
            COLUMN_TITLE,
            COLUMN_PUBDATE,
            COLUMN_STATUS,
            COLUMN_IS_SECRET,
            COLUMN_COMMENT_NUM,
            COLUMN_HITS_NUM,
            COLUMN_PICURL ,
            COLUMN_CONTENT ,
            COLUMN_IS_VIDEO,
            COLUMN_CLASS_ID,
            COLUMN_LIKE_NUM,
            COLUMN_TAG
    };

    /**
     * Maps only the current row. The caller moves the cursor and closes it.
     */
    private static ArticleSample fromCursor(Cursor cursor) {
        ArticleSample articleSample = new ArticleSample();
        // fromCursor never reads class_ID, although PROJECTION selects it. The returned samples do
        // not carry their class.
        articleSample.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
        articleSample.setArticle_id(cursor.getString(cursor.getColumnIndex(COLUMN_ARTICLE_ID)));
        articleSample.setArticle_title(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
        articleSample.setArticle_pubdate(cursor.getString(cursor.getColumnIndex(COLUMN_PUBDATE)));
        articleSample.setArticle_status(cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS)));
        articleSample.setIs_secret(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_SECRET)));
        articleSample.setComment_num(cursor.getInt(cursor.getColumnIndex(COLUMN_COMMENT_NUM)));
        articleSample.setHits_num(cursor.getInt(cursor.getColumnIndex(COLUMN_HITS_NUM)));
        articleSample.setIs_video(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_VIDEO)));
        articleSample.setArticle_picurl(cursor.getString(cursor.getColumnIndex(COLUMN_PICURL)));
        articleSample.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
        articleSample.setLike_num(cursor.getInt(cursor.getColumnIndex(COLUMN_LIKE_NUM)));
        articleSample.setArticle_tag(cursor.getString(cursor.getColumnIndex(COLUMN_TAG)));
        return articleSample;
    }

    /**
     * AUTOINCREMENT keeps _id values from being reused after rows are deleted.
     */
    private static void createTableNamed(SQLiteDatabase db, String tableName) {
        // IF NOT EXISTS turns a repeat call into a no-op, so existing rows are kept.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + tableName + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_ARTICLE_ID + " TEXT,"
                + COLUMN_TITLE + " TEXT,"
                + COLUMN_PUBDATE + " TEXT,"
                + COLUMN_STATUS + " INTEGER DEFAULT 0,"
                + COLUMN_IS_SECRET + " INTEGER DEFAULT 0,"
                + COLUMN_COMMENT_NUM + " INTEGER DEFAULT 0,"
                + COLUMN_HITS_NUM + " INTEGER DEFAULT 0,"
                + COLUMN_PICURL + " TEXT,"
                + COLUMN_CONTENT + " TEXT,"
                + COLUMN_IS_VIDEO + " INTEGER DEFAULT 0,"
                + COLUMN_CLASS_ID + " INTEGER DEFAULT 0,"
                + COLUMN_LIKE_NUM + " INTEGER DEFAULT 0,"
                + COLUMN_TAG + " TEXT" + ")"
        );
    }

    public static void createTable(SQLiteDatabase db) {
        createTableNamed(db, TABLE_NAME);
    }

    public static void deleteByArticleId(String articleId) {
        if (BlogApplication.getInstance().userDbHelper != null) {
            BlogApplication.getInstance().userDbHelper.getWritableDb()
                    .delete(TABLE_NAME, COLUMN_ARTICLE_ID + "=?", new String[]{articleId});
        }
    }

    public static void deleteAll() {
        if (BlogApplication.getInstance().userDbHelper != null) {
            // A null where clause removes every row in every class. The AUTOINCREMENT counter
            // keeps counting afterward.
            BlogApplication.getInstance().userDbHelper.getWritableDb()
                    .delete(TABLE_NAME, null, null);
        }
    }

    /**
     * classId is bound as a string. Because class_ID has INTEGER affinity, SQLite converts "5" to
     * 5 before comparing.
     */
    public static void deleteByClassId(int classId) {
        if (BlogApplication.getInstance().userDbHelper != null) {
            BlogApplication.getInstance().userDbHelper.getWritableDb()
                    .delete(TABLE_NAME, COLUMN_CLASS_ID + "=?", new String[]{"" + classId});
        }
    }

    public static ArrayList<ArticleSample> getArticlesByClass(int classId) {
        // Created before the null check, so callers always receive a list, empty when there is no
        // database.
        ArrayList<ArticleSample> articleSamples = new ArrayList<>();

        if (BlogApplication.getInstance().userDbHelper != null) {
            Cursor cursor = null;
            try {
                // ARTICLE_STATUS matches article_status because SQLite column names ignore case.
                // Only rows with status 1 and an article id above 0 are returned.
                String whereClause = COLUMN_ARTICLE_ID + ">0 and ARTICLE_STATUS=1 and " + COLUMN_CLASS_ID + "=" + classId;
                cursor = BlogApplication.getInstance().userDbHelper.getReadableDb()
                        .query(TABLE_NAME, PROJECTION, whereClause, null, null, null, ORDER_BY_PUBDATE_DESC);
                // A query error is logged, and the rows read so far are returned, possibly none.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        articleSamples.add(fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally frees the cursor on every path, including an exception thrown
                // partway through the loop.
                CursorUtils.close(cursor);
            }
        }

        return articleSamples;
    }

    /**
     * Unlike getArticlesByClass, there is no status filter. Any row in the class with a non-null
     * article id qualifies, newest first, at most size rows.
     */
    public static ArrayList<ArticleSample> getArticlesPage(int classId, int page, int size) {
        ArrayList<ArticleSample> listArticles = new ArrayList<>();

        Cursor cursor = null;
        try {
            String whereClause = COLUMN_ARTICLE_ID + " is not null and " + COLUMN_CLASS_ID + "=" + classId;
            cursor = BlogApplication.getInstance().userDbHelper.getReadableDb().query(TABLE_NAME,
                    PROJECTION,
                    whereClause,
                    null,
                    null,
                    null,
                    ORDER_BY_PUBDATE_DESC + " LIMIT " + size + " OFFSET " + (page * size));
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    listArticles.add(fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }

        return listArticles;
    }

    /**
     * Upsert per article, keyed on article id plus class id, all inside one transaction. A null or
     * empty list returns before a transaction is opened. Any exception rolls back the whole batch
     * and is only logged.
     */
    public static void saveArticles(List<ArticleSample> listArticles, boolean deleteAllFirst, int classId) {
        if (listArticles == null || listArticles.size() == 0) {
            return;
        }
        if (BlogApplication.getInstance().userDbHelper == null) {
            return;
        }

        final SQLiteDatabase database = BlogApplication.getInstance().userDbHelper.getWritableDb();
        // The whole batch commits at once or not at all, so readers never see half a save.
        database.beginTransaction();
        try {
            for (ArticleSample articleSample : listArticles) {
                ContentValues cv = new ContentValues();
                String articleId = articleSample.getArticle_id();
                cv.put(COLUMN_ARTICLE_ID, articleId);
                cv.put(COLUMN_TITLE, articleSample.getArticle_title());
                cv.put(COLUMN_PUBDATE, articleSample.getArticle_pubdate());
                cv.put(COLUMN_STATUS, articleSample.getArticle_status());
                cv.put(COLUMN_IS_SECRET, articleSample.getIs_secret());
                cv.put(COLUMN_PICURL, articleSample.getArticle_picurl());
                cv.put(COLUMN_CONTENT, articleSample.getContent());
                cv.put(COLUMN_COMMENT_NUM, articleSample.getComment_num());
                cv.put(COLUMN_HITS_NUM, articleSample.getHits_num());
                cv.put(COLUMN_IS_VIDEO, articleSample.getIs_video());
                cv.put(COLUMN_LIKE_NUM, articleSample.getLike_num());
                cv.put(COLUMN_TAG, articleSample.getArticle_tag());
                // class_ID is not in cv during the update, so a matched row keeps its class.
                int rows = database.update(TABLE_NAME, cv, COLUMN_ARTICLE_ID + "=? and " + COLUMN_CLASS_ID + "=?",
                        new String[]{articleId, String.valueOf(classId)});
                if (rows == 0) {
                    // Added only for the insert, so the new row lands in this class rather than
                    // the column default of 0.
                    cv.put(COLUMN_CLASS_ID, classId);
                    database.insert(TABLE_NAME, null, cv);
                }
            }
            // Without this call, endTransaction rolls back every update and insert above.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // The exception is logged. Because setTransactionSuccessful was skipped, the finally
            // block then rolls back the batch.
            e.printStackTrace();
        } finally {
            // Runs on every path, so the transaction opened above is always closed.
            database.endTransaction();
        }
    }

}

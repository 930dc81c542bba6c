/*
 * Caches article summaries in the per-user database reached through userDbHelper, and each method
 * returns early, or returns an empty list, when that helper is null. saveAll upserts a batch by
 * article_id inside one transaction. queryPublished and queryPage read rows back sorted by pubdate
 * descending, using the shared PROJECTION and fromCursor. updateNumberInfo refreshes only the
 * comment, hit and like counters of rows already stored.
 */
package com.sina.sinablog.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsonui.ArticleSample;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class ArticleSampleTable {
    public static final String TABLE_NAME = "article_sample";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ARTICLE_ID = "article_id";
    public static final String COLUMN_ARTICLE_TITLE = "article_title";
    public static final String COLUMN_ARTICLE_PUBDATE = "article_pubdate";
    /**
     * This column is created by the schema but is neither written nor read in this class.
     */
    public static final String COLUMN_ARTICLE_UPPDATE = "article_uppdate";
    public static final String COLUMN_IS_SECRET = "is_secret";
    public static final String COLUMN_ARTICLE_STATUS = "article_status";
    public static final String COLUMN_COMMENT_NUM = "comment_num";
    public static final String COLUMN_HITS_NUM = "hits_num";
    public static final String COLUMN_CLASS_NAME = "class_name";
    public static final String COLUMN_ARTICLE_PICURL = "article_picurl";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_IS_VIDEO = "is_video";
    public static final String COLUMN_LIKE_NUM = "like_num";
    public static final String COLUMN_ARTICLE_TAG = "article_tag";

    /**
     * article_pubdate is TEXT, so sorting compares strings; it gives time order only when the
     * stored strings sort that way.
     */
    public static final String ORDER_BY_PUBDATE_DESC = COLUMN_ARTICLE_PUBDATE
            + " DESC";

    /**
     * Lists every column fromCursor reads. A column read there but missing here makes
     * getColumnIndex return -1.
     */
    private static final String[] PROJECTION = new String[] { COLUMN_ID,
            COLUMN_ARTICLE_ID, COLUMN_ARTICLE_TITLE, COLUMN_ARTICLE_PUBDATE,
            COLUMN_ARTICLE_STATUS, COLUMN_IS_SECRET, COLUMN_COMMENT_NUM,
            COLUMN_HITS_NUM, COLUMN_CLASS_NAME, COLUMN_ARTICLE_PICURL,
            COLUMN_CONTENT, COLUMN_IS_VIDEO, COLUMN_LIKE_NUM,
            COLUMN_ARTICLE_TAG };

    /**
     * Reads the row the cursor is on; the cursor must come from a query using PROJECTION.
     */
    private static ArticleSample fromCursor(Cursor cursor) {
        ArticleSample item = new ArticleSample();

        item.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
        item.setArticle_id(cursor.getString(cursor
                .getColumnIndex(COLUMN_ARTICLE_ID)));
        item.setArticle_title(cursor.getString(cursor
                .getColumnIndex(COLUMN_ARTICLE_TITLE)));
        item.setArticle_pubdate(cursor.getString(cursor
                .getColumnIndex(COLUMN_ARTICLE_PUBDATE)));
        item.setArticle_status(cursor.getInt(cursor
                .getColumnIndex(COLUMN_ARTICLE_STATUS)));

        item.setIs_secret(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_SECRET)));
        item.setComment_num(cursor.getInt(cursor.getColumnIndex(COLUMN_COMMENT_NUM)));
        item.setHits_num(cursor.getInt(cursor.getColumnIndex(COLUMN_HITS_NUM)));
        item.setClass_name(cursor.getString(cursor.getColumnIndex(COLUMN_CLASS_NAME)));
        item.setArticle_picurl(cursor.getString(cursor.getColumnIndex(COLUMN_ARTICLE_PICURL)));
        item.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
        item.setIs_video(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_VIDEO)));
        item.setLike_num(cursor.getInt(cursor.getColumnIndex(COLUMN_LIKE_NUM)));
        item.setArticle_tag(cursor.getString(cursor.getColumnIndex(COLUMN_ARTICLE_TAG)));

        return item;
    }

    /**
     * The column names are written as literals here and must stay equal to the COLUMN_ constants
     * used by the queries and writes.
     */
    private static void createTableNamed(SQLiteDatabase db, String tableName) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName +
                " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "article_id TEXT," +
                "article_title TEXT," +
                "article_pubdate TEXT," +
                "article_uppdate TEXT," +
                "article_status INTEGER DEFAULT 0," +
                "is_secret INTEGER DEFAULT 0," +
                "comment_num INTEGER DEFAULT 0," +
                "hits_num INTEGER DEFAULT 0," +
                "class_name TEXT," +
                "article_picurl TEXT," +
                "is_video INTEGER DEFAULT 0," +
                "content TEXT," +
                "like_num INTEGER DEFAULT 0," +
                "article_tag TEXT" +
                ")"
        );
    }

    public static void createTable(SQLiteDatabase db) {
        createTableNamed(db, TABLE_NAME);
    }

    /**
     * Removes every row with this article_id.
     */
    public static void deleteByArticleId(String article_id) {
        if (BlogApplication.getInstance().userDbHelper == null) {
            return;
        }
        BlogApplication.getInstance().userDbHelper.getWritableDb().delete(
                TABLE_NAME, COLUMN_ARTICLE_ID + "=?",
                new String[] { article_id });
    }

    public static void deleteAll() {
        if (BlogApplication.getInstance().userDbHelper == null) {
            return;
        }
        BlogApplication.getInstance().userDbHelper.getWritableDb().delete(
                TABLE_NAME, null, null);
    }

    /**
     * Returns rows with article_status 1 and article_id greater than 0, newest first. SQLite
     * matches column names without regard to case, so ARTICLE_STATUS refers to article_status.
     */
    public static ArrayList<ArticleSample> queryPublished() {
        ArrayList<ArticleSample> articleArray = new ArrayList<ArticleSample>();
        if (BlogApplication.getInstance().userDbHelper == null) {
            return articleArray;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getReadableDb();
            cursor = db.query(TABLE_NAME, PROJECTION, "article_id>0 and ARTICLE_STATUS=1",
                    null, null, null, ORDER_BY_PUBDATE_DESC);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ArticleSample item = fromCursor(cursor);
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
     * LIMIT and OFFSET are appended to the order clause. For example, offset 20 and rows 10 give
     * "article_pubdate DESC LIMIT 10 OFFSET 20", which is rows 21 to 30. Rows with a null
     * article_id are skipped.
     */
    public static ArrayList<ArticleSample> queryPage(int offset, int rows) {
        ArrayList<ArticleSample> articleArray = new ArrayList<ArticleSample>();
        if (BlogApplication.getInstance().userDbHelper == null) {
            return articleArray;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getReadableDb();
            cursor = db.query(TABLE_NAME, PROJECTION, "article_id is not null", null, null, null, ORDER_BY_PUBDATE_DESC
            + " LIMIT " + rows + " OFFSET " + offset);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ArticleSample item = fromCursor(cursor);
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
     * An empty or null list, or a null helper, returns before any transaction begins.
     */
    public static void saveAll(List<ArticleSample> articles, boolean publish) {
        if (articles == null || articles.size() == 0) {
            return;
        }
        if (BlogApplication.getInstance().userDbHelper == null) {
            return;
        }
        SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
        db.beginTransaction();
        try {
            for (ArticleSample item : articles) {
                ContentValues values = new ContentValues();
                String article_id = item.getArticle_id();
                values.put(COLUMN_ARTICLE_ID, article_id);
                values.put(COLUMN_ARTICLE_TITLE, item.getArticle_title());
                values.put(COLUMN_ARTICLE_PUBDATE, item.getArticle_pubdate());
                values.put(COLUMN_CLASS_NAME, item.getClass_name());

                values.put(COLUMN_ARTICLE_STATUS, item.getArticle_status());
                values.put(COLUMN_IS_SECRET, item.getIs_secret());
                values.put(COLUMN_ARTICLE_PICURL, item.getArticle_picurl());
                values.put(COLUMN_CONTENT, item.getContent());

                values.put(COLUMN_COMMENT_NUM, item.getComment_num());
                values.put(COLUMN_HITS_NUM, item.getHits_num());
                values.put(COLUMN_IS_VIDEO, item.getIs_video());

                values.put(COLUMN_LIKE_NUM, item.getLike_num());
                values.put(COLUMN_ARTICLE_TAG, item.getArticle_tag());

                // Updates every row with this article_id and inserts only when none matched, so
                // repeated saves of the same article do not add rows.
                long rows = db.update(TABLE_NAME, values, COLUMN_ARTICLE_ID
                        + "=?", new String[] { article_id });
                if (rows == 0) {
                    db.insert(TABLE_NAME, null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Only the three counters are written, and only rows that already exist are changed; an
     * article not yet cached is not inserted.
     */
    public static void updateNumberInfo(ArticleSample article) {
        if (BlogApplication.getInstance().userDbHelper == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_COMMENT_NUM, article.getComment_num());
        values.put(COLUMN_HITS_NUM, article.getHits_num());
        values.put(COLUMN_LIKE_NUM, article.getLike_num());
        try {
            BlogApplication.getInstance().userDbHelper.getWritableDb().update(
                    TABLE_NAME,
                    values,
                    COLUMN_ARTICLE_ID + "=?",
                    new String[] {
                            article.getArticle_id()});
        } catch (SQLException e) {
            // Only an SQLException is caught here; it is printed and logged with the login uid,
            // while other exceptions propagate.
            e.printStackTrace();
            BlogApplication.sinaLogger.logError("loginUid = " + BlogApplication.getInstance()
                    .getLoginUid() + " , ArticleClassListTable updateNumberInfo error : " + e
                    .getMessage());
        }
    }

}

/*
 * Remembers, per circle id, the title and timestamp of the latest article seen in that circle, so
 * callers can tell whether the circle has something newer. save writes or overwrites the circle's
 * row inside a transaction, queryByCircleId reads it back through fromCursor, and hasNewArticle
 * compares the stored timestamp with a fresh one. All access goes through the application's user
 * database helper, and createTable must have run on that database first.
 */
package com.sina.sinablog.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsonui.CircleItem;
import com.sina.sinablog.utils.CursorUtils;

public class CircleLatestArticleTable implements BaseColumns {

    public static final String TABLE_NAME = "circle_latest_article";

    public static final String COLUMN_CIRCLE_ID = "circle_id";
    public static final String COLUMN_LATEST_ARTICLE_TITLE = "circle_latest_article_title";
    public static final String COLUMN_LATEST_ARTICLE_TIMESTAMP = "latest_article_timestamp";

    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + _ID + " INTEGER PRIMARY KEY, " + COLUMN_CIRCLE_ID + " TEXT, " + COLUMN_LATEST_ARTICLE_TITLE
            + " TEXT, " + COLUMN_LATEST_ARTICLE_TIMESTAMP + " TEXT" + " )";

    /**
     * Looks columns up by name rather than position, so it works with the all-columns projection
     * queryByCircleId passes.
     */
    private static CircleItem fromCursor(Cursor cursor) {
        CircleItem item = new CircleItem();

        item.setArticle_last_time(cursor.getString(cursor
                .getColumnIndex(COLUMN_LATEST_ARTICLE_TIMESTAMP)));
        item.setArticle_last_title(cursor.getString(cursor
                .getColumnIndex(COLUMN_LATEST_ARTICLE_TITLE)));
        item.setCircle_id(cursor.getString(cursor.getColumnIndex(COLUMN_CIRCLE_ID)));

        return item;
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    public static void deleteAll() {
        if (BlogApplication.getInstance().userDbHelper == null) {
            return;
        }
        BlogApplication.getInstance().userDbHelper.getWritableDb().delete(
                TABLE_NAME, null, null);
    }

    /**
     * Sorting by _ID descending means the most recently inserted row wins if a circle id ever has
     * more than one row. When no row matches or any exception occurs, the exception is printed and
     * null is returned.
     */
    private static CircleItem queryByCircleId(String cid) {
        Cursor c = null;
        CircleItem item = null;
        try{
            String selection = COLUMN_CIRCLE_ID + "=?";
            String[] selectionArgs = new String[] {
                    cid
            };
            c = BlogApplication.getInstance().userDbHelper
                    .getReadableDb().query(TABLE_NAME, null, selection,
                            selectionArgs, null, null,
                            _ID + " DESC");
            if(c!=null && c.moveToFirst()) {
                item = fromCursor(c);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeCursor(c);
        }
        return item;
    }
    /**
     * Returns false for a null or empty id or timestamp, true when no row exists yet, and
     * otherwise true only if the stored timestamp differs. Example: stored "1500" with "1600"
     * gives true, with "1500" gives false, and an unseen circle gives true.
     */
    public static boolean hasNewArticle(String cid, String timestamp) {
        if(cid == null || timestamp == null || cid.isEmpty() || timestamp.isEmpty()){
            return false;
        }
        CircleItem item = queryByCircleId(cid);
        if(item != null) {
            // save rejects rows with an empty timestamp, so rows written through save always carry
            // a value to compare against.
            return !item.getArticle_last_time().equals(timestamp);
        }
        return true;
    }

    /**
     * An item with a null or empty circle id or timestamp is ignored.
     */
    public static void save(CircleItem circleItem) {
        if(circleItem.getCircle_id() == null || circleItem.getArticle_last_time() == null
                || circleItem.getCircle_id().isEmpty() || circleItem.getArticle_last_time().isEmpty()){
            return;
        }
        if (BlogApplication.getInstance().userDbHelper == null) {
            return;
        }
        SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
        db.beginTransaction();

        try{
            ContentValues values = new ContentValues();
            values.put(COLUMN_CIRCLE_ID, circleItem.getCircle_id());
            values.put(COLUMN_LATEST_ARTICLE_TITLE, circleItem.getArticle_last_title());
            values.put(COLUMN_LATEST_ARTICLE_TIMESTAMP, circleItem.getArticle_last_time());

            // Update first and insert only when no row matched, so each circle keeps a single row.
            // Example: the first save of circle "42" updates 0 rows and inserts; a later save
            // updates that row in place.
            long rows = db.update(TABLE_NAME,
                    values,
                    COLUMN_CIRCLE_ID + "=?",
                    new String[]{circleItem.getCircle_id()});
            if (rows == 0) {
                db.insert(TABLE_NAME, null, values);
            }
            // Any exception skips this call, so endTransaction rolls back the update or insert
            // instead of committing a partial write.
            db.setTransactionSuccessful();

        } catch(Exception e){
            e.printStackTrace();
        } finally{
            db.endTransaction();
        }
    }

}

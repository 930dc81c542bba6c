/*
 * Caches recommended users per channel in one SQLite table, reached through the application's
 * shared database helper. createTable must run on the database before any other call. saveAll then
 * upserts a channel's users, matching rows by uid and channel id, and queryByChannel or
 * queryByChannelPage read them back newest-inserted first through one shared query routine that
 * maps each row with fromCursor. The delete methods drop rows by user, by channel, for all
 * channels, or for every channel outside a given list. Read errors are printed and yield an empty
 * or partial list rather than an exception.
 */
package com.sina.sinablog.cache.channel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsonui.topic.RecommendUser;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelHotBlogDao {

    public static final String TABLE_NAME = "channel_hot_blog_list";

    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_USER_NICK = "user_nick";

    public static final String COLUMN_USER_PIC = "user_pic";

    public static final String COLUMN_RESUME = "resume";

    public static final String COLUMN_ARTICLE_NUM = "article_num";

    public static final String COLUMN_FANS_NUM = "fans_num";

    public static final String COLUMN_UID = "uid";

    public static final String COLUMN_LATEST_ARTICLE_ID = "latest_article_id";

    public static final String COLUMN_LATEST_ARTICLE_TITLE = "latest_article_title";

    public static final String COLUMN_LATEST_ARTICLE_PUBDATE = "latest_article_pubdate";

    public static final String COLUMN_IS_ATTENTION = "is_attention";

    public static final String COLUMN_CHANNEL_ID = "channel_id";


    /**
     * Sorting by the autoincrement key descending puts the most recently inserted rows first; rows
     * refreshed by update keep their original position.
     */
    private static final String ORDER_BY_ID_DESC = COLUMN_ID + " DESC";

    /**
     * Projection used by every query; fromCursor reads values by position, so the order here must
     * stay in step with the indices used there.
     */
    private static final String[] COLUMNS = {
            COLUMN_ID,
            COLUMN_USER_NICK,
            COLUMN_USER_PIC,
            COLUMN_RESUME,
            COLUMN_ARTICLE_NUM,
            COLUMN_FANS_NUM,
            COLUMN_UID,
            COLUMN_LATEST_ARTICLE_ID,
            COLUMN_LATEST_ARTICLE_TITLE,
            COLUMN_LATEST_ARTICLE_PUBDATE,
            COLUMN_IS_ATTENTION,
            COLUMN_CHANNEL_ID
    };

    /**
     * Reads indices 1 through 10 of the current row in COLUMNS order; the row id at 0 and the
     * channel id at 11 are not copied, so returned users carry neither.
     */
    private static RecommendUser fromCursor(Cursor cursor) {
        RecommendUser user = new RecommendUser();
        user.setUser_nick(cursor.getString(1));
        user.setUser_pic(cursor.getString(2));
        user.setResume(cursor.getString(3));
        user.setArticle_num(cursor.getInt(4));
        user.setFans_num(cursor.getInt(5));
        user.setUid(cursor.getString(6));
        user.setLatest_article_id(cursor.getString(7));
        user.setLatest_article_title(cursor.getString(8));
        user.setLatest_article_pubdate(cursor.getString(9));
        user.setIs_attention(cursor.getInt(10));
        return user;
    }


    /**
     * IF NOT EXISTS makes repeated calls harmless on an existing table. No unique constraint
     * covers uid and channel id, so one row per user per channel is kept only by saveAll's
     * update-then-insert.
     */
    public static void createTable(SQLiteDatabase db) {
        StringBuilder s = new StringBuilder();
        s.append("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_NAME)
                .append(" (")
                .append(COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(COLUMN_USER_NICK).append(" TEXT,")
                .append(COLUMN_USER_PIC).append(" TEXT,")
                .append(COLUMN_RESUME).append(" TEXT,")
                .append(COLUMN_ARTICLE_NUM).append(" INTEGER DEFAULT 0,")
                .append(COLUMN_FANS_NUM).append(" INTEGER DEFAULT 0,")
                .append(COLUMN_UID).append(" TEXT,")
                .append(COLUMN_LATEST_ARTICLE_ID).append(" TEXT,")
                .append(COLUMN_LATEST_ARTICLE_TITLE).append(" TEXT,")
                .append(COLUMN_LATEST_ARTICLE_PUBDATE).append(" TEXT,")
                .append(COLUMN_IS_ATTENTION).append(" INTEGER DEFAULT 0,")
                .append(COLUMN_CHANNEL_ID).append(" TEXT")
                .append(")");
        db.execSQL(s.toString());
    }

    /**
     * Matches on uid alone, so the user's rows are removed from every channel.
     */
    public static void deleteByUid(String uid) {
        SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getWritableDb();
        db.delete(TABLE_NAME, COLUMN_UID + "=?", new String[]{uid});
    }

    public static void deleteAll() {
        SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getWritableDb();
        db.delete(TABLE_NAME, null, null);
    }

    public static void deleteByChannelId(String channelId) {
        SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getWritableDb();
        db.delete(TABLE_NAME, COLUMN_CHANNEL_ID + "=?", new String[]{channelId});
    }

    /**
     * inString is pasted into the SQL as is, so it must already be a comma-separated list of SQL
     * literals, such as '3','7'; rows whose channel is not in it are deleted. Does nothing when db
     * is null.
     */
    public static void deleteChannelsNotIn(SQLiteDatabase db, String inString) {
        if (db != null) {
            db.delete(TABLE_NAME, COLUMN_CHANNEL_ID + " not in(" + inString + ")", null);
        }
    }

    public static ArrayList<RecommendUser> queryByChannel(String channelId) {
        return queryList(false, channelId, 0, 0);
    }

    public static ArrayList<RecommendUser> queryByChannelPage(String channelId, int offset, int limit) {
        return queryList(true, channelId, offset, limit);
    }

    /**
     * Without paging, offset and limit are ignored and every row of the channel comes back. Any
     * exception is printed and the rows read so far are returned, so a failure looks like a short
     * result.
     */
    private static ArrayList<RecommendUser> queryList(boolean isPaged, String channelId, int offset, int limit) {
        ArrayList<RecommendUser> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selection = COLUMN_CHANNEL_ID + "=?";
            String order = ORDER_BY_ID_DESC;
            // The limit clause rides on the orderBy argument, which the query places after ORDER
            // BY: offset 40 and limit 20 give "_id DESC LIMIT 20 OFFSET 40", the 41st to 60th
            // newest rows.
            if (isPaged)
                order += " LIMIT " + limit + " OFFSET " + offset;
            cursor = BlogApplication.getInstance().appDbHelper.getReadableDb().query(TABLE_NAME, COLUMNS,
                    selection, new String[]{String.valueOf(channelId)}, null, null, order);
            // moveToFirst is false on an empty result, so the do-while never maps a row that is
            // not there.
            if (cursor != null && cursor.moveToFirst()) {
                do
                    list.add(fromCursor(cursor));
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        return list;
    }

    /**
     * A null or empty list returns before the database is opened; rows missing from the list are
     * never removed here.
     */
    public static void saveAll(List<RecommendUser> userList, String channelId) {
        if (userList == null || userList.size() == 0)
            return;
        SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getWritableDb();
        db.beginTransaction();
        try {
            for (RecommendUser user : userList) {
                ContentValues cv = new ContentValues();
                String uid = user.getUid();
                cv.put(COLUMN_USER_NICK, user.getUser_nick());
                cv.put(COLUMN_USER_PIC, user.getUser_pic());
                cv.put(COLUMN_RESUME, user.getResume());
                cv.put(COLUMN_ARTICLE_NUM, user.getArticle_num());
                cv.put(COLUMN_FANS_NUM, user.getFans_num());
                cv.put(COLUMN_LATEST_ARTICLE_ID, user.getLatest_article_id());
                cv.put(COLUMN_LATEST_ARTICLE_TITLE, user.getLatest_article_title());
                cv.put(COLUMN_LATEST_ARTICLE_PUBDATE, user.getLatest_article_pubdate());
                // uid and channel id are left out of the values so an update only rewrites the
                // other fields; they are added below just for the insert.
                cv.put(COLUMN_IS_ATTENTION, user.getIs_attention());

                // Update the existing row for this user and channel, insert one when none matched
                int rowCount = db.update(TABLE_NAME, cv, COLUMN_UID + "=? and " + COLUMN_CHANNEL_ID + "=?"
                        , new String[]{uid, (channelId + "")});
                if (rowCount == 0) {
                    cv.put(COLUMN_UID, uid);
                    cv.put(COLUMN_CHANNEL_ID, channelId);
                    db.insert(TABLE_NAME, null, cv);
                }
            }
            // Reached only if every row was written; a SQLiteException skips it, so endTransaction
            // rolls back the whole batch without telling the caller.
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            // endTransaction commits here and can fail when storage is full; that failure is
            // printed rather than thrown.
            try {
                db.endTransaction();
            } catch (SQLiteFullException e) {
                e.printStackTrace();
            }
        }
    }
}

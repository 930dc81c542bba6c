/*
 * Caches recommended themes per channel in one SQLite table through the application's shared
 * database helper. createTable must run first. saveAll upserts a channel's themes keyed by theme
 * id and channel id, queryByChannel and queryByChannelPage read them back through one query
 * routine that maps rows with fromCursor, and countByChannel reports how many rows a channel
 * holds. Delete methods remove rows by theme, by channel, all rows, or channels outside a list.
 * Read errors are printed and turn into zero or an empty or partial list.
 */
package com.sina.sinablog.cache.channel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsonui.topic.RecommendTheme;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelHotThemeDao {

    public static final String TABLE_NAME = "channel_hot_theme_list";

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

    public static final String COLUMN_CHANNEL_ID = "channel_id";


    /**
     * theme_id is declared TEXT, so this sorts by string comparison rather than numeric value: in
     * descending order "9" comes before "10".
     */
    private static final String ORDER_BY_THEME_ID_DESC = COLUMN_THEME_ID + " DESC";

    /**
     * Positions here are the indices fromCursor reads; reordering this array changes which field
     * each value lands in.
     */
    private static final String[] COLUMNS = {
            COLUMN_ID,
            COLUMN_THEME_ID,
            COLUMN_THEME_NAME,
            COLUMN_THEME_PIC,
            COLUMN_CREATE_UID,
            COLUMN_CREATE_NICK,
            COLUMN_ARTICLE_NUM,
            COLUMN_FANS_NUM,
            COLUMN_DESCRIPTION,
            COLUMN_IS_FOCUS,
            COLUMN_CHANNEL_ID
    };

    /**
     * Keeps the row id at index 0 as dbId and maps indices 1 through 9; the channel id at index 10
     * is not copied onto the theme.
     */
    private static RecommendTheme fromCursor(Cursor cursor) {
        RecommendTheme recommendTheme = new RecommendTheme();
        recommendTheme.setDbId(cursor.getInt(0));
        recommendTheme.setTheme_id(cursor.getString(1));
        recommendTheme.setTheme_name(cursor.getString(2));
        recommendTheme.setTheme_pic(cursor.getString(3));
        recommendTheme.setCreate_uid(cursor.getString(4));
        recommendTheme.setCreate_nick(cursor.getString(5));
        recommendTheme.setArticle_num(cursor.getInt(6));
        recommendTheme.setFans_num(cursor.getInt(7));
        recommendTheme.setDescription(cursor.getString(8));
        recommendTheme.setIs_focus(cursor.getInt(9));
        return recommendTheme;
    }


    /**
     * IF NOT EXISTS lets this run on every open. Nothing in the schema makes theme id and channel
     * id unique together; saveAll's update-then-insert is what keeps one row per theme per
     * channel.
     */
    public static void createTable(SQLiteDatabase db) {
        StringBuilder s = new StringBuilder();
        s.append("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_NAME)
                .append(" (")
                .append(COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(COLUMN_THEME_ID + " TEXT,")
                .append(COLUMN_THEME_NAME + " TEXT,")
                .append(COLUMN_THEME_PIC + " TEXT,")
                .append(COLUMN_CREATE_UID + " TEXT,")
                .append(COLUMN_CREATE_NICK + " TEXT,")
                .append(COLUMN_ARTICLE_NUM + " INTEGER DEFAULT 0,")
                .append(COLUMN_FANS_NUM + " INTEGER DEFAULT 0,")
                .append(COLUMN_DESCRIPTION + " TEXT,")
                .append(COLUMN_IS_FOCUS + " INTEGER DEFAULT 0,")
                .append(COLUMN_CHANNEL_ID + " TEXT")
                .append(")");
        db.execSQL(s.toString());
    }

    /**
     * Matches on theme id only, so the theme is removed from every channel it was cached under.
     */
    public static void deleteByThemeId(String themeId) {
        SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getWritableDb();
        db.delete(TABLE_NAME, COLUMN_THEME_ID + "=?", new String[]{themeId});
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
     * inString goes into the SQL unchanged and must be a ready list of SQL literals, for example
     * '3','7'; every row whose channel id is outside it is deleted. A null db makes this a no-op.
     */
    public static void deleteChannelsNotIn(SQLiteDatabase db, String inString) {
        if (db != null) {
            db.delete(TABLE_NAME, COLUMN_CHANNEL_ID + " not in(" + inString + ")", null);
        }
    }

    /**
     * Counts by loading the channel's full rows and taking the cursor size. Returns 0 both when
     * the channel has no rows and when the query throws, since the exception is only printed.
     */
    public static int countByChannel(String channelId) {
        int count = 0;
        Cursor cursor = null;
        try {
            String selection = COLUMN_CHANNEL_ID + "=?";
            cursor = BlogApplication.getInstance().appDbHelper.getReadableDb().query(TABLE_NAME, COLUMNS,
                    selection, new String[]{String.valueOf(channelId)}, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        return count;
    }

    public static ArrayList<RecommendTheme> queryByChannel(String channelId) {
        return queryList(false, channelId, 0, 0);
    }

    public static ArrayList<RecommendTheme> queryByChannelPage(String channelId, int offset, int limit) {
        return queryList(true, channelId, offset, limit);
    }

    /**
     * With isPaged false, offset and limit are ignored and the whole channel is returned.
     * Exceptions are printed and whatever rows were mapped by then are returned.
     */
    private static ArrayList<RecommendTheme> queryList(boolean isPaged, String channelId, int offset, int limit) {
        ArrayList<RecommendTheme> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selection = COLUMN_CHANNEL_ID + "=?";
            String order = ORDER_BY_THEME_ID_DESC;
            // The query puts orderBy after ORDER BY, so the limit clause goes along with it:
            // offset 0 and limit 10 yield "theme_id DESC LIMIT 10 OFFSET 0", the first ten themes
            // in that order.
            if (isPaged)
                order += " LIMIT " + limit + " OFFSET " + offset;
            cursor = BlogApplication.getInstance().appDbHelper.getReadableDb().query(TABLE_NAME, COLUMNS,
                    selection, new String[]{String.valueOf(channelId)}, null, null, order);
            // An empty cursor fails moveToFirst, leaving the list empty.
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
     * Null or empty input returns without touching the database; themes absent from the list stay
     * cached, since nothing is deleted here.
     */
    public static void saveAll(List<RecommendTheme> themeList, String channelId) {
        if (themeList == null || themeList.size() == 0)
            return;
        SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getWritableDb();
        db.beginTransaction();
        try {
            for (RecommendTheme theme : themeList) {
                ContentValues cv = new ContentValues();
                String theme_id = theme.getTheme_id();
                cv.put(COLUMN_THEME_NAME, theme.getTheme_name());
                cv.put(COLUMN_THEME_PIC, theme.getTheme_pic());
                cv.put(COLUMN_CREATE_UID, theme.getCreate_uid());
                cv.put(COLUMN_CREATE_NICK, theme.getCreate_nick());
                cv.put(COLUMN_ARTICLE_NUM, theme.getArticle_num());
                cv.put(COLUMN_FANS_NUM, theme.getFans_num());
                cv.put(COLUMN_DESCRIPTION, theme.getDescription());
                // Theme id and channel id stay out of the values so an update only rewrites
                // descriptive fields and counts; both are added just before an insert.
                cv.put(COLUMN_IS_FOCUS, theme.getIs_focus());
                // Update the existing row for this theme and channel, insert one when none matched
                int rowCount = db.update(TABLE_NAME, cv
                        , COLUMN_THEME_ID + "=? and " + COLUMN_CHANNEL_ID + "=?"
                        , new String[]{theme_id, channelId + ""});
                if (rowCount == 0) {
                    cv.put(COLUMN_THEME_ID, theme_id);
                    cv.put(COLUMN_CHANNEL_ID, channelId);
                    db.insert(TABLE_NAME, null, cv);
                }
            }
            // Only reached when every theme was written; on a SQLiteException the transaction ends
            // unmarked and all rows from this call are rolled back.
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            // Committing happens in endTransaction, which can throw SQLiteFullException when
            // storage is full; that is printed and swallowed, so the caller sees no failure.
            try {
                db.endTransaction();
            } catch (SQLiteFullException e) {
                e.printStackTrace();
            }
        }
    }
}

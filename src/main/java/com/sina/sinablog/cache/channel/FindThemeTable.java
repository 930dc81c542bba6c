/*
 * Caches topic themes per channel in one SQLite table and converts rows to FindTheme objects.
 * Reads go through queryThemes, which filters by channel only when a channel id is given and then
 * passes the list to CmsFindAttentionTable.fillThemeAttention. saveThemes upserts on theme id plus
 * channel id in one transaction. replaceAll chains getAll, deleteAll and saveThemes so a fresh
 * list replaces the table while carrying each theme's is_focus over from the row it replaces.
 */
package com.sina.sinablog.cache.channel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsonui.topic.FindTheme;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class FindThemeTable {

    public static final String TABLE_NAME = "channel_cms_find_theme_list";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_THEME_ID = "theme_id";
    public static final String COLUMN_THEME_NAME = "theme_name";
    public static final String COLUMN_THEME_PIC = "theme_pic";
    public static final String COLUMN_FANS_NUM = "fans_num";
    public static final String COLUMN_IS_FOCUS = "is_focus";
    public static final String COLUMN_CHANNEL_ID = "channel_id";
    private static final String ORDER_BY_THEME_ID = COLUMN_THEME_ID + " DESC";
    /**
     * fromCursor reads by position, so this order must match the order of its reads;
     * countByChannelId uses the same projection.
     */
    private static final String[] COLUMNS = new String[]
            {COLUMN_ID,
             COLUMN_THEME_ID,
             COLUMN_THEME_NAME,
             COLUMN_THEME_PIC,
             COLUMN_FANS_NUM,
             COLUMN_IS_FOCUS,
             COLUMN_CHANNEL_ID
            };

    /**
     * Reads positions 0 to 6 rather than names, so inserting a column in the middle of COLUMNS
     * shifts every later field.
     */
    private static FindTheme fromCursor(Cursor cursor) {
        FindTheme theme = new FindTheme();
        int index = 0;
        theme.setDbId(cursor.getInt(index++));
        theme.setTheme_id(cursor.getString(index++));
        theme.setTheme_name(cursor.getString(index++));
        theme.setTheme_pic(cursor.getString(index++));
        theme.setFans_num(cursor.getInt(index++));
        theme.setIs_focus(cursor.getInt(index++));
        theme.setChannelId(cursor.getString(index));
        return theme;
    }

    public static void createTable(SQLiteDatabase database) {
        // AUTOINCREMENT makes SQLite generate _id on insert and not reuse ids of deleted rows.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_THEME_ID + " TEXT,"
                + COLUMN_THEME_NAME + " TEXT,"
                + COLUMN_THEME_PIC + " TEXT,"
                + COLUMN_FANS_NUM + " INTEGER DEFAULT 0,"
                + COLUMN_IS_FOCUS + " INTEGER DEFAULT 0,"
                + COLUMN_CHANNEL_ID + " TEXT)");
    }

    /**
     * Matches theme id only, so the theme is removed from every channel.
     */
    public static void deleteByThemeId(String themeId) {
        BlogApplication.getInstance().appDbHelper
                .getWritableDb()
                .delete(TABLE_NAME, COLUMN_THEME_ID + "=?", new String[]{themeId});
    }

    public static void deleteAll() {
        BlogApplication.getInstance().appDbHelper
                .getWritableDb()
                .delete(TABLE_NAME, null, null);
    }

    public static void deleteByChannelId(String channelId) {
        BlogApplication.getInstance().appDbHelper
                .getWritableDb()
                .delete(TABLE_NAME, COLUMN_CHANNEL_ID + "=?", new String[]{channelId});
    }

    /**
     * channelIds goes into "not in(...)" unbound and must be a ready SQL list like '1','2'; rows
     * with a NULL channel_id are kept, and a null database does nothing.
     */
    public static void deleteNotInChannels(SQLiteDatabase sqLiteDatabase, String channelIds) {
        if (sqLiteDatabase != null) {
            sqLiteDatabase.delete(TABLE_NAME, COLUMN_CHANNEL_ID + " not in(" + channelIds + ")", null);
        }
    }

    /**
     * A null channel id disables the filter in queryThemes, so this returns every row of every
     * channel.
     */
    public static ArrayList<FindTheme> getAll() {
        return queryThemes(false, null, 0, 0);
    }

    /**
     * Counts by fetching the matching rows and taking getCount; returns 0 when the query fails.
     */
    public static int countByChannelId(String channelId) {
        Cursor cursor = null;
        int count = 0;
        try {
            String querySelection = COLUMN_CHANNEL_ID + "=?";
            cursor = BlogApplication.getInstance().appDbHelper
                    .getReadableDb()
                    .query(TABLE_NAME, COLUMNS,
                            querySelection, new String[]{channelId}, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
        return count;
    }

    public static ArrayList<FindTheme> getByChannelId(String channelId) {
        return queryThemes(false, channelId, 0, 0);
    }

    public static ArrayList<FindTheme> getPage(String channelId, int offset, int pageSize) {
        return queryThemes(true, channelId, offset, pageSize);
    }

    private static ArrayList<FindTheme> queryThemes(boolean hasLimit, String channelId, int offset, int pageSize) {
        Cursor cursor = null;
        ArrayList<FindTheme> themes = new ArrayList<>();
        try {
            // Null and "" both mean no filter; for any other value the selection and its argument
            // are set together.
            String querySelection = TextUtils.isEmpty(channelId) ? null : (COLUMN_CHANNEL_ID + "=?");
            String[] selectionArgs = TextUtils.isEmpty(channelId) ? null : new String[]{channelId};
            // With paging, e.g. pageSize 10 and offset 20, the order string becomes "theme_id DESC
            // LIMIT 10 OFFSET 20"; theme_id is TEXT, so ordering is by string comparison.
            String queryLimit = hasLimit ? (" LIMIT " + pageSize + " OFFSET " + offset) : "";
            cursor = BlogApplication.getInstance().appDbHelper
                    .getReadableDb()
                    .query(TABLE_NAME, COLUMNS,
                            querySelection, selectionArgs, null, null, ORDER_BY_THEME_ID + queryLimit);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        themes.add(fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
        // Called after the cursor is closed, also when the query failed, so it can receive an
        // empty list.
        CmsFindAttentionTable.fillThemeAttention(themes);
        return themes;
    }

    /**
     * Only name, picture, fan count and focus go into the update; theme id and channel id are
     * added just before an insert, since the update has already matched on them.
     */
    public static void saveThemes(List<FindTheme> themes, String channelId) {
        if (themes == null || themes.size() == 0) {
            return;
        }
        SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getWritableDb();
        db.beginTransaction();
        try {
            for (FindTheme theme : themes) {
                String queryWhere = COLUMN_THEME_ID + "=? and " + COLUMN_CHANNEL_ID + "=?";
                ContentValues cv = new ContentValues();
                String themeId = theme.getTheme_id();
                // Without an explicit channel id, each theme keeps its own channel id
                String themeChannelId = TextUtils.isEmpty(channelId) ? theme.getChannelId() : channelId;
                cv.put(COLUMN_THEME_NAME, theme.getTheme_name());
                cv.put(COLUMN_THEME_PIC, theme.getTheme_pic());
                cv.put(COLUMN_FANS_NUM, theme.getFans_num());
                cv.put(COLUMN_IS_FOCUS, theme.getIs_focus());
                // Example: theme t1 saved with a null channelId and its own channel c3 updates the
                // (t1, c3) row if one exists, otherwise inserts it.
                int resultUpdate = db.update(TABLE_NAME, cv, queryWhere, new String[]{themeId, themeChannelId});
                if (resultUpdate == 0) {
                    cv.put(COLUMN_THEME_ID, themeId);
                    cv.put(COLUMN_CHANNEL_ID, themeChannelId);
                    db.insert(TABLE_NAME, null, cv);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            // As in the feed table, an SQLiteException leaves the transaction unmarked so it rolls
            // back, and a SQLiteFullException from the commit is printed rather than thrown.
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (SQLiteFullException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 替换本地数据信息
     */
    public static void replaceAll(List<FindTheme> themes) {
        //如果没有要替换的，就不删除
        if (themes != null && themes.size() > 0) {
            // Old rows must be read before deleteAll so their is_focus values survive; this list
            // comes from getAll and has already passed through fillThemeAttention.
            List<FindTheme> attentionThemes = FindThemeTable.getAll();
            // The table is empty after this, so the later saveThemes with a null channel id
            // inserts each theme under its own channel id; a theme id repeated within one channel
            // is inserted once and then updated.
            deleteAll();
            if (attentionThemes != null && attentionThemes.size() > 0) {
                //之前同频道的话题的关注状态沿用到新请求回来的话题
                for (FindTheme theme : themes) {
                    String channelId = theme.getChannelId();
                    for (FindTheme attentionTheme : attentionThemes) {
                        // Matching is on channel id and theme id. Each new theme takes the flag of
                        // the same theme stored before in its channel.
                        if (channelId.equals(attentionTheme.getChannelId())
                                && TextUtils.equals(theme.getTheme_id(), attentionTheme.getTheme_id())) {
                            // Example: new theme (c1, t9) and stored (c1, t9, is_focus 1) give the
                            // new theme is_focus 1; a new theme with no stored match keeps the
                            // is_focus it arrived with.
                            int isFocus = attentionTheme.getIs_focus();
                            theme.setIs_focus(isFocus);
                            break;
                        }
                    }
                }
            }
            //保存到数据库中，事务操作，要么全部成功，要么全部失败。
            FindThemeTable.saveThemes(themes, null);
        }
    }
}

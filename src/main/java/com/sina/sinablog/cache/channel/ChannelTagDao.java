/*
 * Stores channel tags in the app database, one row per tag id. Each row holds a name, a picture, a
 * subscribe flag and five triples of start mark, end mark and request time, for the feed, theme,
 * blog, find-theme and find-blog lists. syncTags reconciles the table with an incoming list in one
 * transaction: it updates each listed tag, optionally inserts missing ones, and deletes stored
 * tags absent from the list; updateTags and saveTags are its two preset modes. Reads go through
 * queryTags or getTagById into cursorToTag. The mark setters first change the in-memory
 * ChannelTag, then persist that single column through updateColumn, keyed by tag id.
 */
package com.sina.sinablog.cache.channel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsonui.topic.ChannelTag;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelTagDao {
    public static final String ID = "_id";

    public static final String TABLE_NAME = "channel_tag";

    public static final String TAG_ID = "tag_id";

    public static final String TAG_NAME = "tag_name";

    public static final String IS_SUBSCRIBE = "is_subscribe";

    public static final String FEED_MARK_START = "feed_mark_start";

    public static final String FEED_MARK_END = "feed_mark_end";

    public static final String FEED_REQUEST_TIME = "feed_request_time";

    public static final String THEME_MARK_START = "theme_mark_start";

    public static final String THEME_MARK_END = "theme_mark_end";

    public static final String THEME_REQUEST_TIME = "theme_request_time";

    public static final String BLOG_MARK_START = "blog_mark_start";

    public static final String BLOG_MARK_END = "blog_mark_end";

    public static final String BLOG_REQUEST_TIME = "blog_request_time";

    public static final String FIND_THEME_MARK_START = "find_theme_mark_start";

    public static final String FIND_THEME_MARK_END = "find_theme_mark_end";

    public static final String FIND_THEME_REQUEST_TIME = "find_theme_request_time";

    public static final String FIND_BLOG_MARK_START = "find_blog_mark_start";

    public static final String FIND_BLOG_MARK_END = "find_blog_mark_end";

    public static final String FIND_BLOG_REQUEST_TIME = "find_blog_request_time";

    public static final String PIC = "pic";

    /**
     * The order here must match the indexes 0 to 19 read in cursorToTag and the column order in
     * createTable; a new column is appended to all three.
     */
    private static final String[] COLUMNS = { ID, TAG_ID, TAG_NAME,
            IS_SUBSCRIBE, FEED_MARK_START, FEED_MARK_END, FEED_REQUEST_TIME, THEME_MARK_START, THEME_MARK_END, THEME_REQUEST_TIME, BLOG_MARK_START, BLOG_MARK_END,
            BLOG_REQUEST_TIME, FIND_THEME_MARK_START, FIND_THEME_MARK_END, FIND_THEME_REQUEST_TIME, FIND_BLOG_MARK_START, FIND_BLOG_MARK_END,
            FIND_BLOG_REQUEST_TIME, PIC };

    /**
     * Rows with lower is_subscribe values come first, including rows whose flag was never written,
     * which default to -1.
     */
    private static final String ORDER_BY_SUBSCRIBE = IS_SUBSCRIBE + " asc";

    /**
     * Refresh mode: stored rows get the name, picture and subscribe flag, tags not yet stored are
     * not inserted, and stored tags missing from the list are deleted. A null or empty list clears
     * the table.
     */
    public static void updateTags(List<ChannelTag> tags) {
        try {
            syncTags(tags, false, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The in-memory tag changes even when appDbHelper is null and nothing reaches the database.
     */
    public static void setThemeMarkEnd(ChannelTag tag, long newMarkEnd) {
        tag.setThemeMarkEnd(newMarkEnd);
        updateColumn(ChannelTagDao.THEME_MARK_END, tag, newMarkEnd);
    }

    public static void setThemeMarkStart(ChannelTag tag, long newMarkStart) {
        tag.setThemeMarkStart(newMarkStart);
        updateColumn(ChannelTagDao.THEME_MARK_START, tag, newMarkStart);
    }

    public static void setThemeRequestTime(ChannelTag tag, long time) {
        tag.setThemeRequestTime(time);
        updateColumn(ChannelTagDao.THEME_REQUEST_TIME, tag, time);
    }

    /**
     * Writes one column on every row whose tag_id matches. String.valueOf on a null id yields the
     * text "null", which becomes the bound argument.
     */
    private static void updateColumn(String key, ChannelTag tag, long value) {
        ContentValues cv = new ContentValues();
        cv.put(key, value);
        if (BlogApplication.getInstance().appDbHelper != null) {
            String id = tag.getTag_id();
            BlogApplication.getInstance().appDbHelper.getWritableDb().update(TABLE_NAME, cv, TAG_ID + "=?",
                    new String[] { String.valueOf(id) });
        }
    }

    /**
     * Reads by position in COLUMNS order, so the query must select exactly COLUMNS, as queryTags
     * and getTagById do.
     */
    private static ChannelTag cursorToTag(Cursor cursor) {
        ChannelTag tag = new ChannelTag();
        tag.setDbId(cursor.getInt(0));
        tag.setTag_id(cursor.getString(1));
        tag.setTag_name(cursor.getString(2));
        tag.setIs_subscribe(cursor.getInt(3));

        tag.setFeedMarkStart(cursor.getLong(4));
        tag.setFeedMarkEnd(cursor.getLong(5));
        tag.setFeedRequestTime(cursor.getLong(6));

        tag.setThemeMarkStart(cursor.getLong(7));
        tag.setThemeMarkEnd(cursor.getLong(8));
        tag.setThemeRequestTime(cursor.getLong(9));

        tag.setBlogMarkStart(cursor.getLong(10));
        tag.setBlogMarkEnd(cursor.getLong(11));
        tag.setBlogRequestTime(cursor.getLong(12));

        tag.setFindThemeMarkStart(cursor.getLong(13));
        tag.setFindThemeMarkEnd(cursor.getLong(14));
        tag.setFindThemeRequestTime(cursor.getLong(15));

        tag.setFindBlogMarkStart(cursor.getLong(16));
        tag.setFindBlogMarkEnd(cursor.getLong(17));
        tag.setFindBlogRequestTime(cursor.getLong(18));

        tag.setPic(cursor.getString(19));

        return tag;
    }

    /**
     * IF NOT EXISTS makes a repeat call leave an existing table and its rows unchanged.
     */
    public static void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (");
        sql.append(ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append(TAG_ID + " TEXT,");
        sql.append(TAG_NAME + " TEXT,");
        // With saveTags, updateSubscribe is false, so the insert never sets this column and the
        // new row keeps -1.
        sql.append(IS_SUBSCRIBE + " INTEGER DEFAULT -1,");

        // All mark and time columns start at 0, which setFeedMarkEnd treats as unset.
        sql.append(FEED_MARK_START + " LONG DEFAULT 0,");
        sql.append(FEED_MARK_END + " LONG DEFAULT 0,");
        sql.append(FEED_REQUEST_TIME + " LONG DEFAULT 0,");

        sql.append(THEME_MARK_START + " LONG DEFAULT 0,");
        sql.append(THEME_MARK_END + " LONG DEFAULT 0,");
        sql.append(THEME_REQUEST_TIME + " LONG DEFAULT 0,");

        sql.append(BLOG_MARK_START + " LONG DEFAULT 0,");
        sql.append(BLOG_MARK_END + " LONG DEFAULT 0,");
        sql.append(BLOG_REQUEST_TIME + " LONG DEFAULT 0,");

        sql.append(FIND_THEME_MARK_START + " LONG DEFAULT 0,");
        sql.append(FIND_THEME_MARK_END + " LONG DEFAULT 0,");
        sql.append(FIND_THEME_REQUEST_TIME + " LONG DEFAULT 0,");

        sql.append(FIND_BLOG_MARK_START + " LONG DEFAULT 0,");
        sql.append(FIND_BLOG_MARK_END + " LONG DEFAULT 0,");
        sql.append(FIND_BLOG_REQUEST_TIME + " LONG DEFAULT 0,");

        sql.append(PIC + " TEXT");
        sql.append(")");
        db.execSQL(sql.toString());
    }

    /**
     * Deletes by the row id held in dbId rather than by tag id, so when several rows share a tag
     * id only one row is removed.
     */
    public static void deleteTag(ChannelTag tag) {
        if (BlogApplication.getInstance().appDbHelper != null) {
            BlogApplication.getInstance().appDbHelper.getWritableDb().delete(TABLE_NAME,
                    ID + "=" + tag.getDbId(), null);
        }
    }

    public static void deleteByTagId(String tagId) {
        if (BlogApplication.getInstance().appDbHelper != null) {
            BlogApplication.getInstance().appDbHelper.getWritableDb().delete(TABLE_NAME,
                    TAG_ID + "=?", new String[] { tagId });
        }
    }

    public static void deleteAll() {
        if (BlogApplication.getInstance().appDbHelper != null) {
            BlogApplication.getInstance().appDbHelper.getWritableDb().delete(TABLE_NAME,
                    null, null);
        }
    }

    /**
     * notIn is placed into the clause verbatim, so it must already be a SQL value list such as
     * 'a','b'; every row whose tag_id is outside it is deleted.
     */
    public static void deleteNotIn(SQLiteDatabase db, String notIn) {
        if (db != null) {
            db.delete(TABLE_NAME, TAG_ID + " not in(" + notIn + ")", null);
        }
    }

    /**
     * Returns every stored tag ordered by the subscribe flag, or an empty list if the query
     * throws.
     */
    public static ArrayList<ChannelTag> getAllTags() {
        return queryTags(null, ORDER_BY_SUBSCRIBE);
    }

    /**
     * Returns the first row with this tag id, or null when none exists or the query throws.
     */
    public static ChannelTag getTagById(String tagId) {
        ChannelTag ret = null;
        Cursor cursor = null;
        try {
            cursor = BlogApplication.getInstance().appDbHelper.getWritableDb().query(TABLE_NAME, COLUMNS,
                    TAG_ID + "=?", new String[] { tagId }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursorToTag(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }

        return ret;
    }

    private static ArrayList<ChannelTag> queryTags(String select, String orderBy) {
        ArrayList<ChannelTag> tags = new ArrayList<ChannelTag>();
        Cursor cursor = null;
        try {
            cursor = BlogApplication.getInstance().appDbHelper.getWritableDb().query(TABLE_NAME, COLUMNS, select,
                    null, null, null, orderBy);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ChannelTag tag = cursorToTag(cursor);
                    tags.add(tag);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }

        return tags;
    }

    /**
     * Tries an update by tag id and inserts when nothing matched; an empty tag id skips the update
     * and always inserts. Only a successful insert (row id above 0) writes the new _id back into
     * dbId, and an update leaves dbId untouched.
     */
    public static void upsertTag(ChannelTag tag) {
        long ret = 0;
        ContentValues values = new ContentValues();
        String tagId = tag.getTag_id();
        values.put(TAG_ID, tagId);
        values.put(TAG_NAME, tag.getTag_name());
        values.put(IS_SUBSCRIBE, tag.getIs_subscribe());
        values.put(PIC, tag.getPic());

        if (BlogApplication.getInstance().appDbHelper != null) {
            SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getWritableDb();

            if (!TextUtils.isEmpty(tagId)) {
                ret = db.update(TABLE_NAME, values, TAG_ID + "=?", new String[] { String.valueOf(tagId)});
            }

            if (ret == 0) {
                ret = db.insert(TABLE_NAME, null, values);
                if (ret > 0) {
                    tag.setDbId((int) ret);
                }
            }
        }
    }

    /**
     * Save mode: missing tags are inserted, stored rows keep their subscribe flag, and stored tags
     * absent from the list are deleted.
     */
    public static void saveTags(List<ChannelTag> tags) {
        try {
            syncTags(tags, true, false);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * With stored A, B, C and incoming B, D, B is updated in both modes, D is inserted only when
     * autoInsert is true, and A and C are deleted. The null or empty branch runs outside any
     * transaction.
     */
    public static void syncTags(List<ChannelTag> tags, boolean autoInsert, boolean updateSubscribe) {
        if (tags == null || tags.size() == 0) {
            ChannelTagDao.deleteAll();
            return;
        }

        SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getWritableDb();

        db.beginTransaction();
        try {
            StringBuilder newNotDeletes = new StringBuilder();
            for (ChannelTag tag : tags) {
                int ret = 0;
                ContentValues values = new ContentValues();

                if (tag != null) {
                    String id = tag.getTag_id();

                    values.put(TAG_ID, id);
                    values.put(TAG_NAME, tag.getTag_name());
                    values.put(PIC, tag.getPic());

                    if (updateSubscribe) {
                        values.put(IS_SUBSCRIBE, tag.getIs_subscribe());
                    }

                    // A failing update counts as no match, so with autoInsert the tag is inserted
                    // instead of the batch being aborted.
                    try {
                        ret = db.update(TABLE_NAME, values, TAG_ID + "=?", new String[] { String.valueOf(id) });
                    } catch (SQLiteException e) {
                        ret = 0;
                        e.printStackTrace();
                    }

                    boolean needInsert = autoInsert && ret == 0;
                    if (needInsert) {
                        db.insert(TABLE_NAME, null, values);

                    }
                    newNotDeletes.append(id + ",");

                }
            }

            // Every stored row is checked against the incoming list; a tag just inserted matches
            // an entry in tags, so it is never deleted here.
            ArrayList<ChannelTag> oldTags = getAllTags();
            boolean flag;
            // The nested scan costs table size times list size, and null entries in tags never
            // match.
            for (ChannelTag old : oldTags) {
                flag = true;
                /* 遍历新的流，如果新的标签里面有旧的标签，说明这个旧的标签不需要删除 */
                for (ChannelTag tag : tags) {
                    if (tag != null && TextUtils.equals(old.getTag_id(), tag.getTag_id())) {
                        flag = false;
                        break;
                    }
                }

                if (flag) {
                    /* 删除新的里面没有的旧标签 */
                    db.delete(TABLE_NAME, TAG_ID + "=?", new String[] { String.valueOf(old
                            .getTag_id()) });
                }
            }

            // Only reached when no SQLiteException escaped; otherwise endTransaction rolls back
            // every update, insert and delete made in this call.
            db.setTransactionSuccessful();
            newNotDeletes.delete(0, newNotDeletes.length());
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * A tag with a positive dbId is rewritten by row id, which can also change its tag id; any
     * other tag goes through upsertTag and is matched by tag id.
     */
    public static void saveTag(ChannelTag tag) {
        if (tag.getDbId() > 0) {
            updateTag(tag);
        } else {
            upsertTag(tag);
        }
    }

    /**
     * Writes the tag id, name, subscribe flag and picture to the row whose _id equals dbId; marks
     * and request times are untouched.
     */
    public static void updateTag(ChannelTag tag) {
        ContentValues cv = new ContentValues();
        cv.put(TAG_ID, tag.getTag_id());
        cv.put(TAG_NAME, tag.getTag_name());
        cv.put(IS_SUBSCRIBE, tag.getIs_subscribe());
        cv.put(PIC, tag.getPic());
        if (BlogApplication.getInstance().appDbHelper != null) {
            BlogApplication.getInstance().appDbHelper.getWritableDb().update(TABLE_NAME, cv, ID + "=" + tag.getDbId(), null);
        }
    }

    public static void setBlogMarkEnd(ChannelTag tag, long newMarkEnd) {

        tag.setBlogMarkEnd(newMarkEnd);
        updateColumn(ChannelTagDao.BLOG_MARK_END, tag, newMarkEnd);
    }

    public static void setBlogMarkStart(ChannelTag tag, long newMarkStart) {
        tag.setBlogMarkStart(newMarkStart);
        updateColumn(ChannelTagDao.BLOG_MARK_START, tag, newMarkStart);
    }

    public static void setBlogRequestTime(ChannelTag tag, long wrHistoryRequestTime) {
        tag.setBlogRequestTime(wrHistoryRequestTime);
        updateColumn(ChannelTagDao.BLOG_REQUEST_TIME, tag, wrHistoryRequestTime);
    }

    /**
     * Moves the stored end mark only toward smaller values: with the mark at 500, 300 is saved and
     * 700 is ignored unless force is true. A mark of 0 counts as unset and accepts any value.
     */
    public static void setFeedMarkEnd(ChannelTag tag, long newMarkEnd, boolean force) {
        if (force || tag.getFeedMarkEnd() == 0 || tag.getFeedMarkEnd() > newMarkEnd) {
            tag.setFeedMarkEnd(newMarkEnd);
            updateColumn(ChannelTagDao.FEED_MARK_END, tag, newMarkEnd);
        }
    }

    /**
     * Moves the start mark only forward: with it at 500, 700 is saved and 300 is ignored. Unlike
     * the end mark, there is no force option.
     */
    public static void setFeedMarkStart(ChannelTag tag, long newMarkStart) {
        if (tag.getFeedMarkStart() < newMarkStart) {
            tag.setFeedMarkStart(newMarkStart);
            updateColumn(ChannelTagDao.FEED_MARK_START, tag, newMarkStart);
        }
    }

    public static void setFeedRequestTime(ChannelTag tag, long time) {
        tag.setFeedRequestTime(time);
        updateColumn(ChannelTagDao.FEED_REQUEST_TIME, tag, time);
    }

    /**
     * The find-blog, find-theme, blog and theme setters overwrite the value as given, without the
     * ordering checks the feed marks use.
     */
    public static void setFindBlogMarkEnd(ChannelTag tag, long newMarkEnd) {
        tag.setFindBlogMarkEnd(newMarkEnd);
        updateColumn(ChannelTagDao.FIND_BLOG_MARK_END, tag, newMarkEnd);
    }

    public static void setFindBlogMarkStart(ChannelTag tag, long newMarkStart) {
        tag.setFindBlogMarkStart(newMarkStart);
        updateColumn(ChannelTagDao.FIND_BLOG_MARK_START, tag, newMarkStart);
    }

    public static void setFindBlogRequestTime(ChannelTag tag, long requestTime) {
        tag.setFindBlogRequestTime(requestTime);
        updateColumn(ChannelTagDao.FIND_BLOG_REQUEST_TIME, tag, requestTime);
    }

    public static void setFindThemeMarkEnd(ChannelTag tag, long newMarkEnd) {
        tag.setFindThemeMarkEnd(newMarkEnd);
        updateColumn(ChannelTagDao.FIND_THEME_MARK_END, tag, newMarkEnd);
    }

    public static void setFindThemeMarkStart(ChannelTag tag, long newMarkStart) {
        tag.setFindThemeMarkStart(newMarkStart);
        updateColumn(ChannelTagDao.FIND_THEME_MARK_START, tag, newMarkStart);
    }

    public static void setFindThemeRequestTime(ChannelTag tag, long requestTime) {
        tag.setFindThemeRequestTime(requestTime);
        updateColumn(ChannelTagDao.FIND_THEME_REQUEST_TIME, tag, requestTime);
    }
}

/*
 * Caches channels in the user database, one row per channel id, each holding the channel's name,
 * picture, latest article and a read flag. saveAll merges an incoming list into the table inside
 * one transaction, updating stored rows in place and inserting new ones. It also records every
 * incoming id in the static readChannelIds list, and countUnread later counts only unread rows
 * whose ids are in that list. getAll and getPage read rows back newest-first through cursorToInfo,
 * and markRead sets a channel's flag to read. Writes post EventBus events (AttentionTabDotEvent,
 * AttentionTabRedPoint) so listeners can refresh a badge.
 */
package com.sina.sinablog.cache.channel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.event.AttentionTabDotEvent;
import com.sina.sinablog.models.event.AttentionTabRedPoint;
import com.sina.sinablog.models.jsonui.topic.AttentionThemeInfo;
import com.sina.sinablog.models.jsonui.topic.IAttention;
import com.sina.sinablog.util.TimeDisplayUtil;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class AttentionThemeDao {
    public static final String TABLE_NAME = "my_attention_theme";

    public static final String ID = "_id";
    public static final String CHANNEL_ID = "channel_id";
    public static final String CHANNEL_NAME = "channel_name";
    public static final String CHANNEL_PIC = "channel_pic";
    public static final String CHANNEL_LATEST_ARTICLE_ID = "channel_latest_article_id";
    public static final String CHANNEL_LATEST_ARTICLE_TITLE = "channel_latest_article_title";
    public static final String CHANNEL_LATEST_ARTICLE_PUBDATE = "channel_latest_article_pubdate";
    public static final String CHANNEL_LATEST_ARTICLE_PUBDATE_OLD = "channel_latest_article_pubdate_old";
    public static final String IS_READ = "is_read";

    /**
     * The order here must match both the column order in createTable and the positional indexes in
     * cursorToInfo, because getAll uses SELECT * and reads by index.
     */
    private static final String[] COLUMNS = {ID, CHANNEL_ID, CHANNEL_NAME, CHANNEL_PIC, CHANNEL_LATEST_ARTICLE_ID, CHANNEL_LATEST_ARTICLE_TITLE, CHANNEL_LATEST_ARTICLE_PUBDATE, CHANNEL_LATEST_ARTICLE_PUBDATE_OLD, IS_READ};

    /**
     * The pubdate column is TEXT, so this ordering compares the stored strings, not numbers.
     */
    public static final String ORDER_BY_PUBDATE_DESC = CHANNEL_LATEST_ARTICLE_PUBDATE + " DESC";

    /**
     * Ids of every channel passed to saveAll in this process; nothing in this class removes
     * entries, so the list grows across calls and is what countUnread filters against.
     */
    private static List<String> readChannelIds = new ArrayList<>();

    /**
     * IF NOT EXISTS makes a repeat call leave an existing table and its rows unchanged.
     */
    public static void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (");
        sql.append(ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append(CHANNEL_ID + " TEXT,");
        sql.append(CHANNEL_NAME + " TEXT,");
        sql.append(CHANNEL_PIC + " TEXT,");
        sql.append(CHANNEL_LATEST_ARTICLE_ID + " TEXT,");
        sql.append(CHANNEL_LATEST_ARTICLE_TITLE + " TEXT,");
        sql.append(CHANNEL_LATEST_ARTICLE_PUBDATE + " TEXT,");
        sql.append(CHANNEL_LATEST_ARTICLE_PUBDATE_OLD + " TEXT,");
        // New rows default to 0, and countUnread treats any value below 1 as unread.
        sql.append(IS_READ + " INTEGER DEFAULT 0");
        sql.append(")");
        db.execSQL(sql.toString());
    }

    public static void deleteByChannelId(String channelId) {
        SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
        db.delete(TABLE_NAME, CHANNEL_ID + "=?", new String[]{channelId});
    }

    public static void deleteAll() {
        SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
        db.delete(TABLE_NAME, null, null);
    }

    public static ArrayList<IAttention> getAll() {
        ArrayList<IAttention> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getReadableDb();
            // SELECT * relies on the physical column order from createTable matching the indexes
            // used by cursorToInfo.
            cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " order by " + ORDER_BY_PUBDATE_DESC, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(cursorToInfo(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }

        return list;
    }

    /**
     * The LIMIT/OFFSET clause is appended to the orderBy argument, so startIndex 20 with perCount
     * 10 yields rows 21 to 30, and an offset past the end yields an empty list; on error, whatever
     * was read so far is returned.
     */
    public static ArrayList<AttentionThemeInfo> getPage(int startIndex, int perCount) {
        ArrayList<AttentionThemeInfo> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getReadableDb();
            cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, ORDER_BY_PUBDATE_DESC + " LIMIT " + perCount + " OFFSET " + startIndex);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(cursorToInfo(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }

        return list;
    }

    /**
     * Reads by position, skipping index 0 (_id) and index 7 (the previous pubdate), so the
     * returned object never carries the row id or the old date.
     */
    private static AttentionThemeInfo cursorToInfo(Cursor cursor) {
        AttentionThemeInfo info = new AttentionThemeInfo();
        info.setChannel_id(cursor.getString(1));
        info.setChannel_name(cursor.getString(2));
        info.setChannel_pic(cursor.getString(3));
        info.setChannel_latest_article_id(cursor.getString(4));
        info.setChannel_latest_article_title(cursor.getString(5));
        info.setChannel_latest_article_pubdate(cursor.getString(6));
        info.setIs_read(cursor.getInt(8));

        return info;
    }

    public static int countUnread() {
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getReadableDb();
            // Only channel ids of rows with is_read below 1 are fetched, and the readChannelIds
            // filter runs in Java: unread A and B plus read C, with readChannelIds {A, C}, give a
            // count of 1.
            cursor = db.query(TABLE_NAME, new String[]{CHANNEL_ID}, IS_READ + "<1", null, null, null, null);
            if (cursor == null) {
                return count;
            }
            if (!cursor.moveToFirst()){
                return count;
            }
            do {
                // 只统计本次刷新数据中也存在的未读频道
                String channelId = cursor.getString(cursor.getColumnIndex(CHANNEL_ID));
                if (readChannelIds.contains(channelId)) {
                    count++;
                }
            } while (cursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }

        return count;
    }

    /**
     * The event carries no data, so listeners must re-query state themselves, for example through
     * countUnread.
     */
    private static void postRedPointEvent() {
        EventBus.getDefault().post(new AttentionTabRedPoint());
    }

    /**
     * Null or empty input returns without posting any event. Otherwise all rows are written in one
     * transaction, and a SQLiteException rolls back the whole batch.
     */
    public static void saveAll(List<AttentionThemeInfo> attentionUsers) {
        if (attentionUsers == null || attentionUsers.size() == 0) {
            return;
        }

        SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
        db.beginTransaction();
        try {
            for (AttentionThemeInfo info : attentionUsers) {

                if (!readChannelIds.contains(info.getChannel_id())) {
                    readChannelIds.add(info.getChannel_id());
                }

                ContentValues values = new ContentValues();
                String id = info.getChannel_id();
                values.put(CHANNEL_NAME, info.getChannel_name());
                values.put(CHANNEL_PIC, info.getChannel_pic());
                values.put(CHANNEL_LATEST_ARTICLE_ID, info.getChannel_latest_article_id());

                String title = info.getChannel_latest_article_title();
                if (!TextUtils.isEmpty(title)) {
                    values.put(CHANNEL_LATEST_ARTICLE_TITLE, title);
                }

                // The ContentValues key is itself a SQL fragment: update() builds "SET key=?", so
                // the statement becomes SET pubdate_old=pubdate, is_read=(is_read!=0 and
                // pubdate_old=='incoming'), pubdate=incoming. SQLite evaluates every SET
                // expression against the row's prior values. The previous date therefore moves
                // into the _old column, and the read flag stays set only if it was already set and
                // the stored _old value equals the incoming date.
                String pubDate = CHANNEL_LATEST_ARTICLE_PUBDATE + "_old=" + CHANNEL_LATEST_ARTICLE_PUBDATE + ","
                        + IS_READ + "=(" + IS_READ + "!=0 and " + CHANNEL_LATEST_ARTICLE_PUBDATE + "_old=='" + info.getChannel_latest_article_pubdate() + "'),"
                        + CHANNEL_LATEST_ARTICLE_PUBDATE;
                values.put(pubDate, info.getChannel_latest_article_pubdate());

                boolean needInsert = false;

                // update returns the number of rows changed; 0 means the channel is not stored
                // yet, and the same values object is reused for the insert.
                if (db.update(TABLE_NAME, values, CHANNEL_ID + "=?", new String[]{id}) == 0) {
                    // The fragment key is not a real column and would break the insert, so it is
                    // swapped for plain pubdate and _old entries.
                    values.remove(pubDate);
                    values.put(CHANNEL_ID, id);

                    // A new channel is unread only when its latest article falls within one day;
                    // older ones are inserted already read. needInsert is then forced to true, so
                    // every unmatched channel is inserted.
                    needInsert = TimeDisplayUtil.isWithinOneDay(info.getChannel_latest_article_pubdate());
                    info.setIs_read(needInsert ? 0 : 1);
                    values.put(IS_READ, needInsert ? 0 : 1);

                    values.put(CHANNEL_LATEST_ARTICLE_PUBDATE, info.getChannel_latest_article_pubdate());
                    values.put(CHANNEL_LATEST_ARTICLE_PUBDATE + "_old", info.getChannel_latest_article_pubdate());

                    needInsert = true;
                } else { // 已经存在在数据库中的，填入已读状态和ChannelLatestArticleTile
                    // This runs after the update, so info receives the recomputed flag; the title
                    // copied back is the stored one, which stays unchanged when the incoming title
                    // was empty.
                    fillReadState(db, info);
                }

                if (needInsert) {
                    db.insert(TABLE_NAME, null, values);

                    // 如果最新的没有读，显示小红点
                    if (info.getIs_read() == 0) {
                        // Posted once for each newly inserted unread channel, while the
                        // transaction is still open.
                        EventBus.getDefault().post(new AttentionTabDotEvent(2, true));
                    }
                }

            }

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }


        // Posted even when the transaction failed, so listeners re-read whatever the table now
        // holds.
        postRedPointEvent();
    }

    /**
     * Sets is_read to 1 on every row with this channel id. The database write is skipped when
     * userDbHelper is null, but the event is posted either way.
     */
    public static void markRead(String channelId) {
        ContentValues values = new ContentValues();
        values.put(IS_READ, 1);
        if (BlogApplication.getInstance().userDbHelper != null) {

            BlogApplication.getInstance()
                    .userDbHelper.getWritableDb().update(TABLE_NAME, values, CHANNEL_ID + "=?", new String[]{channelId});

        }
        postRedPointEvent();

    }

    /**
     * Copies the stored flag and title from the first row matching the channel id into info; with
     * no match or a failed query, info is left as it was. It takes db as a parameter so it runs on
     * the connection holding saveAll's transaction.
     */
    public static void fillReadState(SQLiteDatabase db, AttentionThemeInfo info) {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, new String[]{IS_READ, CHANNEL_LATEST_ARTICLE_TITLE}, CHANNEL_ID + "=?", new String[]{info.getChannel_id()}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                info.setIs_read(cursor.getInt(0));
                info.setChannel_latest_article_title(cursor.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
    }
}

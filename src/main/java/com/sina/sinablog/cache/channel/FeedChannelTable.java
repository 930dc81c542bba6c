/*
 * Caches feed items per channel in one SQLite table and converts between table rows and
 * FeedChannel objects. saveFeeds upserts a list inside one transaction, matching rows on the pair
 * of article id and channel id. getByChannelId and getPage read a channel's rows, newest feed_time
 * first, through queryFeeds and fromCursor. The delete methods prune by article, by channel, by a
 * list of channels to keep, or everything. The public methods other than createTable and
 * deleteNotInChannels take their database from BlogApplication's appDbHelper, so the table must
 * already exist when they run.
 */
package com.sina.sinablog.cache.channel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsonui.FeedChannel;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存频道列表的表
 */
public class FeedChannelTable {

    /**
     * Column names used by CREATE_TABLE_SQL, COLUMNS, fromCursor and saveFeeds alike; changing a
     * value only affects tables created afterwards, because CREATE TABLE IF NOT EXISTS leaves an
     * existing table as it is.
     */
    public static final String TABLE_NAME = "channel_feed_list";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ARTICLE_ID = "article_id";
    public static final String COLUMN_ARTICLE_TITLE = "article_title";
    public static final String COLUMN_BLOG_UID = "blog_uid";
    public static final String COLUMN_COMMENT_NUM = "comment_num";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_FEED_TIME = "feed_time";
    public static final String COLUMN_FEED_USER_NICK = "feed_user_nick";
    public static final String COLUMN_HITS_NUM = "hits_num";
    public static final String COLUMN_IS_VIDEO = "is_video";
    public static final String COLUMN_LIKE_NUM = "like_num";
    public static final String COLUMN_PIC_URL = "pic_url";
    public static final String COLUMN_RESUME = "resume";
    public static final String COLUMN_USER_PIC = "user_pic";
    public static final String COLUMN_VIP_TYPE = "vip_type";
    /**
     * is_read is read by fromCursor but never put by saveFeeds, so inserts get the default 0 and
     * updates keep whatever value the row already holds.
     */
    public static final String COLUMN_IS_READ = "is_read";
    public static final String COLUMN_BTID = "btid";
    public static final String COLUMN_BTNAME = "btname";
    public static final String COLUMN_BTCLASS = "btclass";
    public static final String COLUMN_CHANNEL_ID = "channel_id";
    public static final String COLUMN_INFO = "info";
    public static final String COLUMN_ARTICLE_TAG = "article_tag";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_THUMB = "thumb";
    public static final String COLUMN_TIME_LENGTH = "time_length";
    public static final String COLUMN_VIDEO_URL = "video_url";
    public static final String COLUMN_SERIAL_BLOG_UID = "serial_blog_uid";
    public static final String COLUMN_SERIAL_CLASS_ID = "serial_class_id";
    public static final String COLUMN_SERIAL_ID = "serial_id";
    public static final String COLUMN_SERIAL_ATTENTION_NUMBER = "serial_attention_number";
    public static final String COLUMN_SERIAL_AUTHOR_NICK = "serial_author_nick";
    public static final String COLUMN_SERIAL_DESCRIPTION = "serial_description";
    public static final String COLUMN_SERIAL_PIC = "serial_pic";
    public static final String COLUMN_SERIAL_READERS_NUMBER = "serial_readers_number";
    public static final String COLUMN_SERIAL_TITLE = "serial_title";
    public static final String COLUMN_SERIAL_TAG_ID = "serial_tag_id";
    public static final String COLUMN_SERIAL_TAG_NAME = "serial_tag_name";

    /**
     * _id is INTEGER PRIMARY KEY, so SQLite assigns it on insert when saveFeeds leaves it out;
     * comment_num, hits_num and is_video are declared TEXT yet fromCursor reads them with getInt,
     * which converts the stored value on read.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY, "
            + COLUMN_ARTICLE_ID + " TEXT, "
            + COLUMN_ARTICLE_TITLE + " TEXT, "
            + COLUMN_BLOG_UID + " TEXT, "
            + COLUMN_COMMENT_NUM + " TEXT, "
            + COLUMN_CONTENT + " TEXT, "
            + COLUMN_FEED_TIME + " TEXT,"
            + COLUMN_FEED_USER_NICK + " TEXT, "
            + COLUMN_HITS_NUM + " TEXT, "
            + COLUMN_IS_VIDEO + " TEXT, "
            + COLUMN_LIKE_NUM + " INTEGER DEFAULT 0, "
            + COLUMN_PIC_URL + " TEXT, "
            + COLUMN_RESUME + " TEXT, "
            + COLUMN_USER_PIC + " TEXT, "
            + COLUMN_VIP_TYPE + " INTEGER DEFAULT 0, "
            + COLUMN_IS_READ + " INTEGER DEFAULT 0, "
            + COLUMN_BTID + " TEXT, "
            + COLUMN_BTNAME + " TEXT, "
            + COLUMN_BTCLASS + " TEXT, "
            + COLUMN_CHANNEL_ID + " TEXT, "
            + COLUMN_INFO + " TEXT, "
            + COLUMN_ARTICLE_TAG + " TEXT, "
            + COLUMN_TYPE + " INTEGER DEFAULT 0, "
            + COLUMN_THUMB + " TEXT, "
            + COLUMN_TIME_LENGTH + " INTEGER DEFAULT 0, "
            + COLUMN_VIDEO_URL + " TEXT, "
            + COLUMN_SERIAL_BLOG_UID + " TEXT, "
            + COLUMN_SERIAL_CLASS_ID + " TEXT, "
            + COLUMN_SERIAL_ID + " TEXT, "
            + COLUMN_SERIAL_ATTENTION_NUMBER + " TEXT, "
            + COLUMN_SERIAL_AUTHOR_NICK + " TEXT, "
            + COLUMN_SERIAL_DESCRIPTION + " TEXT, "
            + COLUMN_SERIAL_PIC + " TEXT, "
            + COLUMN_SERIAL_READERS_NUMBER + " TEXT, "
            + COLUMN_SERIAL_TITLE + " TEXT, "
            + COLUMN_SERIAL_TAG_ID + " TEXT, "
            + COLUMN_SERIAL_TAG_NAME + " TEXT"
            + ")";
    /**
     * feed_time is a TEXT column, so DESC orders by string comparison rather than by numeric
     * value; queryFeeds appends its paging clause to this string.
     */
    private static final String ORDER_BY_FEED_TIME = COLUMN_FEED_TIME + " DESC";

    /**
     * Projection for queryFeeds; fromCursor looks columns up by name, so the order here does not
     * matter, but a column left out of this array makes getColumnIndex return -1 and the read
     * fails.
     */
    private static final String[] COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_ARTICLE_ID,
            COLUMN_ARTICLE_TITLE,
            COLUMN_BLOG_UID,
            COLUMN_COMMENT_NUM,
            COLUMN_CONTENT,
            COLUMN_FEED_TIME,
            COLUMN_FEED_USER_NICK,
            COLUMN_HITS_NUM,
            COLUMN_IS_VIDEO,
            COLUMN_LIKE_NUM,
            COLUMN_PIC_URL,
            COLUMN_RESUME,
            COLUMN_USER_PIC,
            COLUMN_VIP_TYPE,
            COLUMN_IS_READ,
            COLUMN_BTID,
            COLUMN_BTNAME,
            COLUMN_BTCLASS,
            COLUMN_CHANNEL_ID,
            COLUMN_INFO,
            COLUMN_ARTICLE_TAG,
            COLUMN_TYPE,
            COLUMN_THUMB,
            COLUMN_TIME_LENGTH,
            COLUMN_VIDEO_URL,
            COLUMN_SERIAL_BLOG_UID,
            COLUMN_SERIAL_CLASS_ID,
            COLUMN_SERIAL_ID,
            COLUMN_SERIAL_ATTENTION_NUMBER,
            COLUMN_SERIAL_AUTHOR_NICK,
            COLUMN_SERIAL_DESCRIPTION,
            COLUMN_SERIAL_PIC,
            COLUMN_SERIAL_READERS_NUMBER,
            COLUMN_SERIAL_TITLE,
            COLUMN_SERIAL_TAG_ID,
            COLUMN_SERIAL_TAG_NAME
    };

    /**
     * Builds one FeedChannel from the cursor's current row without moving the cursor; queryFeeds
     * calls it once per row.
     */
    private static FeedChannel fromCursor(Cursor cursor) {
        FeedChannel feed = new FeedChannel();
        feed.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
        feed.article_id = cursor.getString(cursor.getColumnIndex(COLUMN_ARTICLE_ID));
        feed.article_title = cursor.getString(cursor.getColumnIndex(COLUMN_ARTICLE_TITLE));
        feed.blog_uid = cursor.getString(cursor.getColumnIndex(COLUMN_BLOG_UID));
        feed.comment_num = cursor.getInt(cursor.getColumnIndex(COLUMN_COMMENT_NUM));
        feed.content = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT));
        feed.feed_time = cursor.getString(cursor.getColumnIndex(COLUMN_FEED_TIME));
        feed.feed_user_nick = cursor.getString(cursor.getColumnIndex(COLUMN_FEED_USER_NICK));
        feed.hits_num = cursor.getInt(cursor.getColumnIndex(COLUMN_HITS_NUM));
        feed.is_video = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_VIDEO));
        feed.like_num = cursor.getInt(cursor.getColumnIndex(COLUMN_LIKE_NUM));
        feed.pic_url = cursor.getString(cursor.getColumnIndex(COLUMN_PIC_URL));
        feed.resume = cursor.getString(cursor.getColumnIndex(COLUMN_RESUME));
        feed.user_pic = cursor.getString(cursor.getColumnIndex(COLUMN_USER_PIC));
        feed.vip_type = cursor.getInt(cursor.getColumnIndex(COLUMN_VIP_TYPE));
        // Only a stored value of exactly 1 counts as read; any other number gives false.
        feed.is_read = (cursor.getInt(cursor.getColumnIndex(COLUMN_IS_READ))) == 1;
        feed.setBtid((cursor.getString(cursor.getColumnIndex(COLUMN_BTID))));
        feed.setBtname((cursor.getString(cursor.getColumnIndex(COLUMN_BTNAME))));
        feed.setBtclass((cursor.getString(cursor.getColumnIndex(COLUMN_BTCLASS))));
        feed.info = (cursor.getString(cursor.getColumnIndex(COLUMN_INFO)));
        feed.setArticle_tag(cursor.getString(cursor.getColumnIndex(COLUMN_ARTICLE_TAG)));
        feed.setType((cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE))));
        feed.setThumb(cursor.getString(cursor.getColumnIndex(COLUMN_THUMB)));
        feed.setTime_length(cursor.getInt(cursor.getColumnIndex(COLUMN_TIME_LENGTH)));
        feed.setVideo_url((cursor.getString(cursor.getColumnIndex(COLUMN_VIDEO_URL))));
        //处理系列文章对象
        String serialId = cursor.getString(cursor.getColumnIndex(COLUMN_SERIAL_ID));
        // A Serial_infoBean is attached only when serial_id is not NULL; rows saved from a feed
        // without serial info have NULL serial columns, so no serial object is set for them.
        if (serialId != null) {
            FeedChannel.Serial_infoBean serialInfo = new FeedChannel.Serial_infoBean();
            serialInfo.setBlog_uid((cursor.getString(cursor.getColumnIndex(COLUMN_SERIAL_BLOG_UID))));
            serialInfo.setClass_id((cursor.getString(cursor.getColumnIndex(COLUMN_SERIAL_CLASS_ID))));
            serialInfo.setId(serialId);
            serialInfo.setSerial_attention_number((cursor.getString(cursor
                    .getColumnIndex(COLUMN_SERIAL_ATTENTION_NUMBER))));
            serialInfo.setSerial_author_nick((cursor.getString(cursor.getColumnIndex(COLUMN_SERIAL_AUTHOR_NICK))));
            serialInfo.setSerial_description((cursor.getString(cursor.getColumnIndex(COLUMN_SERIAL_DESCRIPTION))));
            serialInfo.setSerial_pic((cursor.getString(cursor.getColumnIndex(COLUMN_SERIAL_PIC))));
            serialInfo.setSerial_readers_number((cursor.getString(cursor.getColumnIndex(COLUMN_SERIAL_READERS_NUMBER))));
            serialInfo.setSerial_title((cursor.getString(cursor.getColumnIndex(COLUMN_SERIAL_TITLE))));
            serialInfo.setTag_id((cursor.getString(cursor.getColumnIndex(COLUMN_SERIAL_TAG_ID))));
            serialInfo.setTag_name((cursor.getString(cursor.getColumnIndex(COLUMN_SERIAL_TAG_NAME))));
            feed.setSerial_info(serialInfo);
        }
        return feed;
    }

    /**
     * Runs CREATE_TABLE_SQL on the given database; repeated calls are harmless, and an existing
     * table is not altered to match new columns.
     */
    public static void createTable(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE_SQL);
    }

    /**
     * Matches on article id alone, so the article is removed from every channel that cached it.
     */
    public static void deleteByArticleId(String articleId) {
        BlogApplication.getInstance().appDbHelper
                .getWritableDb()
                .delete(TABLE_NAME, COLUMN_ARTICLE_ID + "=?", new String[]{articleId});
    }

    public static void deleteAll() {
        BlogApplication.getInstance().appDbHelper
                .getWritableDb()
                .delete(TABLE_NAME, null, null);
    }

    /**
     * Clears one channel's cached rows; other channels are untouched.
     */
    public static void deleteByChannelId(String channelId) {
        BlogApplication.getInstance().appDbHelper
                .getWritableDb()
                .delete(TABLE_NAME, COLUMN_CHANNEL_ID + "=?", new String[]{channelId});
    }

    /**
     * channelIds is placed inside "not in(...)" as-is, without binding, so it must already be a
     * valid SQL value list such as '1','2'; with that input every row whose channel is neither 1
     * nor 2 is deleted, while rows with a NULL channel_id are kept. A null database makes the call
     * do nothing.
     */
    public static void deleteNotInChannels(SQLiteDatabase sqLiteDatabase, String channelIds) {
        if (sqLiteDatabase != null) {
            sqLiteDatabase.delete(TABLE_NAME, COLUMN_CHANNEL_ID + " not in(" + channelIds + ")", null);
        }
    }

    /**
     * Reads the whole channel; offset and page size are ignored because hasLimit is false.
     */
    public static ArrayList<FeedChannel> getByChannelId(String channelId) {
        return queryFeeds(false, channelId, 0, 0);
    }

    /**
     * offset counts rows, not pages: the third page of 20 needs offset 40.
     */
    public static ArrayList<FeedChannel> getPage(String channelId, int offset, int pageSize) {
        return queryFeeds(true, channelId, offset, pageSize);
    }

    /**
     * Returns a new list, never null; on any exception the stack trace is printed and the rows
     * read so far are returned, possibly none.
     */
    private static ArrayList<FeedChannel> queryFeeds(boolean hasLimit, String channelId, int offset, int pageSize) {
        Cursor cursor = null;
        ArrayList<FeedChannel> feeds = new ArrayList<>();
        try {
            String querySelection = COLUMN_CHANNEL_ID + "=?";
            // The paging clause rides on the orderBy argument, e.g. pageSize 20 and offset 40 give
            // "feed_time DESC LIMIT 20 OFFSET 40".
            String queryLimit = hasLimit ? (" LIMIT " + pageSize + " OFFSET " + offset) : "";
            cursor = BlogApplication.getInstance().appDbHelper
                    .getReadableDb()
                    .query(TABLE_NAME, COLUMNS,
                            querySelection, new String[]{channelId}, null, null, ORDER_BY_FEED_TIME + queryLimit);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        feeds.add(fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the cursor is released even when fromCursor
            // throws midway.
            CursorUtils.close(cursor);
        }
        return feeds;
    }

    public static void saveFeeds(List<FeedChannel> feeds, boolean cleanChannelCache, String channelId) {
        // A null or empty list returns before the database is opened or a transaction begun.
        if (feeds == null || feeds.size() == 0) {
            return;
        }
        SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getWritableDb();
        // Groups all writes in one transaction: either every feed is stored or, after an
        // SQLiteException, none is.
        db.beginTransaction();
        try {
            for (FeedChannel feed : feeds) {
                // A row is identified by article id plus channel id, so the same article can be
                // cached once in each channel.
                String queryWhere = COLUMN_ARTICLE_ID + "=? and " + COLUMN_CHANNEL_ID + "=?";
                String articleId = feed.article_id;
                ContentValues cv = new ContentValues();

                // _id and is_read are never put, so an update keeps the row's existing values and
                // an insert gets a new _id and is_read 0.
                cv.put(COLUMN_ARTICLE_ID, articleId);
                cv.put(COLUMN_ARTICLE_TITLE, feed.article_title);
                cv.put(COLUMN_BLOG_UID, feed.blog_uid);
                cv.put(COLUMN_COMMENT_NUM, feed.comment_num);
                cv.put(COLUMN_CONTENT, feed.content);
                cv.put(COLUMN_FEED_TIME, feed.feed_time);
                cv.put(COLUMN_FEED_USER_NICK, feed.feed_user_nick);
                cv.put(COLUMN_HITS_NUM, feed.hits_num);
                cv.put(COLUMN_IS_VIDEO, feed.is_video);
                cv.put(COLUMN_LIKE_NUM, feed.like_num);
                cv.put(COLUMN_PIC_URL, feed.pic_url);
                cv.put(COLUMN_RESUME, feed.resume);
                cv.put(COLUMN_USER_PIC, feed.user_pic);
                cv.put(COLUMN_VIP_TYPE, feed.vip_type);
                cv.put(COLUMN_BTID, feed.getBtid());
                cv.put(COLUMN_BTNAME, feed.getBtname());
                cv.put(COLUMN_BTCLASS, feed.getBtclass());
                cv.put(COLUMN_INFO, feed.info);
                cv.put(COLUMN_ARTICLE_TAG, feed.getArticle_tag());
                cv.put(COLUMN_TYPE, feed.getType());
                cv.put(COLUMN_THUMB, feed.getThumb());
                cv.put(COLUMN_TIME_LENGTH, feed.getTime_length());
                cv.put(COLUMN_VIDEO_URL, feed.getVideo_url());
                FeedChannel.Serial_infoBean serialInfo = feed.getSerial_info();
                // Serial columns are put only when serial info exists; on update, a feed without
                // it leaves the row's previous serial columns in place.
                if (serialInfo != null) {
                    cv.put(COLUMN_SERIAL_BLOG_UID, serialInfo.getBlog_uid());
                    cv.put(COLUMN_SERIAL_CLASS_ID, serialInfo.getClass_id());
                    cv.put(COLUMN_SERIAL_ID, serialInfo.getId());
                    cv.put(COLUMN_SERIAL_ATTENTION_NUMBER, serialInfo.getSerial_attention_number());
                    cv.put(COLUMN_SERIAL_AUTHOR_NICK, serialInfo.getSerial_author_nick());
                    cv.put(COLUMN_SERIAL_DESCRIPTION, serialInfo.getSerial_description());
                    cv.put(COLUMN_SERIAL_PIC, serialInfo.getSerial_pic());
                    cv.put(COLUMN_SERIAL_READERS_NUMBER, serialInfo.getSerial_readers_number());
                    cv.put(COLUMN_SERIAL_TITLE, serialInfo.getSerial_title());
                    cv.put(COLUMN_SERIAL_TAG_ID, serialInfo.getTag_id());
                    cv.put(COLUMN_SERIAL_TAG_NAME, serialInfo.getTag_name());
                }
                // Update first; a result of 0 means no row holds this article in this channel yet.
                // Example: article a1 cached for channel c2 only, saved for channel c1, updates 0
                // rows and is inserted as a new c1 row.
                int ret = db.update(TABLE_NAME, cv, queryWhere, new String[]{articleId, String.valueOf(channelId)});
                if (ret == 0) {
                    // channel_id is added only for the insert; the update already matched on it,
                    // so an existing row's channel never changes.
                    cv.put(COLUMN_CHANNEL_ID, channelId);
                    db.insert(TABLE_NAME, null, cv);
                }
            }
            // Reached only when every feed was written; without it endTransaction rolls the whole
            // batch back.
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            // An SQLiteException skips setTransactionSuccessful, so endTransaction in finally
            // rolls back; other exceptions propagate after that rollback.
            e.printStackTrace();
        } finally {
            try {
                // endTransaction performs the commit and can fail with SQLiteFullException when
                // storage is full; that is printed instead of thrown.
                db.endTransaction();
            } catch (SQLiteFullException e) {
                e.printStackTrace();
            }
        }
    }
}

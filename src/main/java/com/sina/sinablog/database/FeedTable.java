/*
 * Keeps a local cache of followed feed items in the feedlist SQLite table and converts between its
 * rows and FeedSample or FeedUserAttention objects. Every public method first checks
 * BlogApplication's userDbHelper and does nothing, or returns an empty list, when it is null.
 * Writes go through toContentValues and reads through cursorToFeed, so both must name the same
 * columns as CREATE_TABLE_SQL. saveFeeds merges a batch by article_id while keeping each row's
 * local is_read flag, whereas updateFeed overwrites it; getFeeds returns rows newest first by
 * feed_time.
 */
package com.sina.sinablog.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsonui.FeedSample;
import com.sina.sinablog.models.jsonui.FeedUserAttention;
import com.sina.sinablog.models.jsonui.topic.IAttention;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedTable implements BaseColumns {

	public static final String TABLE_NAME = "feedlist";

	public static final String ARTICLE_ID = "article_id";
	public static final String ARTICLE_TITLE = "article_title";
	public static final String ARTICLE_CONTENT = "article_content";
	public static final String ARTICLE_COMMENT_NUM = "article_comment_num";
	public static final String ARTICLE_HITS_NUM = "article_hits_num";
	public static final String ARTICLE_PIC_URL = "article_pic_url";
	public static final String LIKE_NUM = "like_num";
	public static final String BLOG_UID = "blog_uid";
	public static final String USER_NICK = "feed_user_nick";
	public static final String USER_PIC = "feed_user_pic";
	public static final String TIME = "feed_time";
	public static final String VIP_TYPE = "vip_type";
	public static final String IS_READ = "is_read";
	public static final String ARTICLE_TAG = "article_tag";
	public static final String FEED_TYPE = "feed_type";
	
	

	/**
	 * There is no unique constraint on article_id, so callers decide uniqueness: saveFeeds upserts
	 * by article_id, while insertFeed inserts unconditionally. Comment and hit counts are TEXT
	 * here but are read back with getInt, which relies on SQLite converting numeric text.
	 */
	public static final String CREATE_TABLE_SQL = new StringBuilder()
			.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (")
			.append(_ID + " INTEGER PRIMARY KEY, ").append(ARTICLE_ID).append(" TEXT, ")
			.append(ARTICLE_TITLE).append(" TEXT, ")
			.append(ARTICLE_CONTENT).append(" TEXT, ")
			.append(ARTICLE_COMMENT_NUM).append(" TEXT, ")
			.append(ARTICLE_HITS_NUM).append(" TEXT, ")
			.append(ARTICLE_PIC_URL).append(" TEXT, ")
			.append(BLOG_UID).append(" TEXT, ")
			.append(USER_PIC).append(" TEXT, ")
			.append(USER_NICK).append(" TEXT, ")
			.append(VIP_TYPE).append(" INTEGER DEFAULT 0, ")
			.append(IS_READ).append(" INTEGER DEFAULT 0, ")
			.append(TIME).append(" TEXT,")
			.append(LIKE_NUM).append(" INTEGER DEFAULT 0,")
			.append(ARTICLE_TAG).append(" TEXT,")
			.append(FEED_TYPE).append(" TEXT")
			.append(")")
			.toString();

	public static final String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;
	
	/**
	 * Sort order for the unpaged branch of getFeeds; since feed_time is TEXT, rows are ordered by
	 * string comparison.
	 */
	private static final String TIME_DESC_ORDER = TIME + " DESC";
	
	public static void createTable(final SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);

	}
	
	/**
	 * Upserts a batch inside one transaction: each feed first tries an update by article_id and is
	 * inserted only when no row matched. Any exception stops the loop, is printed, and leaves the
	 * transaction unmarked, so endTransaction rolls back the whole batch. feeds must not be null,
	 * because isEmpty is called before any other check.
	 */
	public static void saveFeeds(List<FeedUserAttention> feeds) {
		if (feeds.isEmpty()) {
			return;
		}
		
		if(BlogApplication.getInstance().userDbHelper == null) {
			return;
		}
		
		SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
		db.beginTransaction();

		try {
			for (FeedSample sample : feeds) {

				// Dropping is_read means an update keeps the row's local read flag and an insert
				// gets the column default 0, so a refresh never marks read items unread again.
				ContentValues values = toContentValues(sample);
				// ignore is_read column.
				values.remove(IS_READ);

				// update returns the number of rows changed, and 0 means the article is not cached
				// yet; if duplicate rows already exist, all of them are updated.
				if (db.update(TABLE_NAME, values, ARTICLE_ID + "=?", new String[] { sample.article_id }) == 0) {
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
	 * Overwrites every column, is_read included, of the rows whose article_id matches. It never
	 * inserts, so a feed that is not cached stays absent. Errors go to handleError and are not
	 * rethrown.
	 */
	public static void updateFeed(FeedSample sample) {
		
		if(BlogApplication.getInstance().userDbHelper == null) {
			return;
		}
		
		if(sample == null) {
			return;
		}
		
		try {

			if(sample.article_id == null) {
				return;
			}
			
			ContentValues values = toContentValues(sample);

			BlogApplication.getInstance().userDbHelper.getWritableDb().update(TABLE_NAME, values, ARTICLE_ID + "=?",
					new String [] {sample.article_id});
		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Inserts without checking article_id, so calling it for an article already cached adds a
	 * second row, which getFeeds will also return.
	 */
	public static void insertFeed(FeedUserAttention feed) {
		if(BlogApplication.getInstance().userDbHelper == null) {
			return;
		}
		
		try {
			ContentValues values = toContentValues(feed);

			BlogApplication.getInstance().userDbHelper.getWritableDb().insert(TABLE_NAME, null, values);
		} catch (Exception e) {
			handleError(e);
		}

	}

	/**
	 * With pageSize 0 all rows are read; otherwise pageIndex is used directly as the row offset,
	 * so pageSize 20 with pageIndex 40 yields rows 41 to 60. On an error the rows read so far are
	 * returned, and the finally block closes the cursor in every case.
	 */
	public static ArrayList<IAttention> getFeeds(int pageIndex, int pageSize) {
		ArrayList<IAttention> feeds = new ArrayList<IAttention>();
		Cursor cursor = null;
		
		if(BlogApplication.getInstance().userDbHelper == null) {
			return feeds;
		}

		try {
			
			if (pageSize != 0) {
				String query = "SELECT * FROM " + TABLE_NAME + " order by " + TIME + " DESC LIMIT " + pageSize 
						+ " OFFSET " + pageIndex;
				
				cursor = BlogApplication.getInstance().userDbHelper.getReadableDb().rawQuery(query, null);
			}
			else 
				cursor = BlogApplication.getInstance().userDbHelper.getReadableDb()
					.query(TABLE_NAME, null, null, null, null, null, TIME_DESC_ORDER);
			
			if (cursor != null && cursor.moveToFirst()) {
				do {
					feeds.add(cursorToFeed(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CursorUtils.closeCursor(cursor);
		}

		return feeds;
	}

	public static void clearFeeds() {
		if(BlogApplication.getInstance().userDbHelper == null) {
			return;
		}
		
		try {
			BlogApplication.getInstance().userDbHelper.getWritableDb().delete(TABLE_NAME, null, null);
		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Removes only the rows whose blog_uid equals uid exactly.
	 */
	public static void deleteFeedsByBlog(String uid) {
		if(BlogApplication.getInstance().userDbHelper == null) {
			return;
		}
		
		try {
			String[] args = {uid};
			BlogApplication.getInstance().userDbHelper.getWritableDb().delete(TABLE_NAME, BLOG_UID + "=?", args);
		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Maps a sample to one value per column; is_read is stored as 1 or 0 so that cursorToFeed can
	 * test it with == 1.
	 */
	private static ContentValues toContentValues(FeedSample sample) {
		ContentValues values = new ContentValues();

		values.put(FeedTable.ARTICLE_ID, sample.article_id);
		values.put(FeedTable.ARTICLE_TITLE, sample.article_title);
		values.put(FeedTable.ARTICLE_CONTENT, sample.content);
		values.put(FeedTable.ARTICLE_COMMENT_NUM, sample.comment_num);
		values.put(FeedTable.ARTICLE_HITS_NUM, sample.hits_num);
		values.put(FeedTable.ARTICLE_PIC_URL, sample.pic_url);
		values.put(FeedTable.BLOG_UID, sample.blog_uid);
		values.put(FeedTable.USER_NICK, sample.feed_user_nick);
		values.put(FeedTable.USER_PIC, sample.user_pic);
		values.put(FeedTable.TIME, sample.feed_time);
		values.put(FeedTable.VIP_TYPE, sample.vip_type);
		values.put(FeedTable.IS_READ, sample.is_read ? 1 : 0);
		values.put(FeedTable.LIKE_NUM,sample.like_num);
		values.put(FeedTable.ARTICLE_TAG, sample.getArticle_tag());
		values.put(FeedTable.FEED_TYPE, sample.feed_type);

		return values;
	}

	/**
	 * Looks up each column by name, so column order does not matter, but every column must be in
	 * the cursor's projection; getFeeds selects all of them.
	 */
	private static FeedUserAttention cursorToFeed(Cursor cursor) {

		FeedUserAttention sample = new FeedUserAttention();
		
		sample.article_id = cursor.getString(cursor.getColumnIndex(FeedTable.ARTICLE_ID));
		sample.article_title = cursor.getString(cursor.getColumnIndex(FeedTable.ARTICLE_TITLE));
		sample.content = cursor.getString(cursor.getColumnIndex(FeedTable.ARTICLE_CONTENT));
		sample.comment_num = cursor.getInt(cursor.getColumnIndex(FeedTable.ARTICLE_COMMENT_NUM));
		sample.hits_num = cursor.getInt(cursor.getColumnIndex(FeedTable.ARTICLE_HITS_NUM));
		sample.pic_url = cursor.getString(cursor.getColumnIndex(FeedTable.ARTICLE_PIC_URL));
		sample.blog_uid = cursor.getString(cursor.getColumnIndex(FeedTable.BLOG_UID));
		sample.feed_user_nick = cursor.getString(cursor.getColumnIndex(FeedTable.USER_NICK));
		sample.user_pic = cursor.getString(cursor.getColumnIndex(FeedTable.USER_PIC));
		sample.feed_time = cursor.getString(cursor.getColumnIndex(FeedTable.TIME));
		sample.vip_type = cursor.getInt(cursor.getColumnIndex(FeedTable.VIP_TYPE));
		sample.is_read = (cursor.getInt(cursor.getColumnIndex(FeedTable.IS_READ)) == 1);
		sample.like_num = cursor.getInt(cursor.getColumnIndex(FeedTable.LIKE_NUM));
		sample.setArticle_tag(cursor.getString(cursor.getColumnIndex(FeedTable.ARTICLE_TAG)));
		sample.setFeed_type(cursor.getString(cursor.getColumnIndex(FeedTable.FEED_TYPE)));

		return sample;
	}
	
	private static void handleError(Exception e) {

		// Only looks up the current thread, process and helper; the error itself is not reported.
		Thread.currentThread().getName();
		BlogApplication app = BlogApplication.getInstance();
		if (app != null) {
			app.getCurrentProcessName();
			Object dbHelper = app.userDbHelper;
		}
		
	}

}

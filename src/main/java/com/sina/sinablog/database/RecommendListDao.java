/*
 * Caches the recommended feed list in the recommendlist table, turning FeedSample objects into
 * rows and back through buildValues and cursorToSample. Reads return rows newest first by
 * feed_timestamp, either all of them or one page. Writes come in three forms: a plain insert, a
 * transactional batch upsert keyed by article_id that keeps each row's stored read flag, and a
 * full update of one row. Every method reaches the database through getDatabase, which returns the
 * application's appDbHelper.
 */
package com.sina.sinablog.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.cache.CommonDBHelper;
import com.sina.sinablog.models.jsonui.FeedSample;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendListDao implements BaseColumns {
	public static final String TABLE_NAME = "recommendlist";
	public static final String COLUMN_FEED_USER_PIC = "feed_user_pic";
	public static final String COLUMN_FEED_USER_NICK = "feed_user_nick";
	public static final String COLUMN_FEED_TIME = "feed_time";
	public static final String COLUMN_PIC_URL = "article_pic_url";
	public static final String COLUMN_ARTICLE_TITLE = "article_title";
	public static final String COLUMN_CONTENT = "article_content";
	public static final String COLUMN_COMMENT_NUM = "article_comment_num";
	public static final String COLUMN_HITS_NUM = "article_hits_num";
	public static final String COLUMN_ARTICLE_ID = "article_id";
	public static final String COLUMN_BLOG_UID = "blog_uid";
	public static final String COLUMN_VIP_TYPE = "vip_type";
	public static final String COLUMN_IS_READ = "is_read";
	public static final String COLUMN_LIKE_NUM = "like_num";
	public static final String COLUMN_FEED_TIMESTAMP = "feed_timestamp";
	public static final String COLUMN_IS_VIDEO = "is_video";
	private static final String ORDER_BY_TIMESTAMP_DESC = COLUMN_FEED_TIMESTAMP
			+ " DESC";

	private static final String TAG = RecommendListDao.class.getSimpleName();

	/**
	 * The comment and hit counts are TEXT columns and cursorToSample reads them back with getInt,
	 * relying on SQLite's type conversion. feed_timestamp defaults to 0, so a row written without
	 * one sorts last.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " ("
			+ _ID
			+ " INTEGER PRIMARY KEY, "
			+ COLUMN_ARTICLE_ID
			+ " TEXT, "
			+ COLUMN_ARTICLE_TITLE
			+ " TEXT, "
			+ COLUMN_CONTENT
			+ " TEXT, "
			+ COLUMN_COMMENT_NUM
			+ " TEXT, "
			+ COLUMN_HITS_NUM
			+ " TEXT, "
			+ COLUMN_PIC_URL
			+ " TEXT, "
			+ COLUMN_BLOG_UID
			+ " TEXT, "
			+ COLUMN_FEED_USER_PIC
			+ " TEXT, "
			+ COLUMN_FEED_USER_NICK
			+ " TEXT, "
			+ COLUMN_VIP_TYPE
			+ " INTEGER DEFAULT 0, "
			+ COLUMN_IS_READ
			+ " INTEGER DEFAULT 0, "
			+ COLUMN_FEED_TIME
			+ " TEXT,"
			+ COLUMN_LIKE_NUM
			+ " INTEGER DEFAULT 0, "
			+ COLUMN_FEED_TIMESTAMP
			+ " BIGINT DEFAULT 0, "
			+ COLUMN_IS_VIDEO + " INTEGER DEFAULT 0)";

	public static final String DROP_TABLE_SQL = "drop table if exists "
			+ TABLE_NAME;

	public static void createTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
	}

	/**
	 * Empties the table. Any exception is swallowed, so a failed clear leaves the old list in
	 * place without notice.
	 */
	public static void clearRecommendList() {
		try {
			getDatabase().getWritableDb().delete(TABLE_NAME, null, null);
		} catch (Exception e) {

		}
	}

	private static ContentValues buildValues(FeedSample sample) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ARTICLE_ID, sample.article_id);
		values.put(COLUMN_ARTICLE_TITLE, sample.article_title);
		values.put(COLUMN_CONTENT, sample.content);
		values.put(COLUMN_COMMENT_NUM, sample.comment_num);
		values.put(COLUMN_HITS_NUM, sample.hits_num);
		values.put(COLUMN_PIC_URL, sample.pic_url);
		values.put(COLUMN_BLOG_UID, sample.blog_uid);
		values.put(COLUMN_FEED_USER_NICK, sample.feed_user_nick);
		values.put(COLUMN_FEED_USER_PIC, sample.user_pic);
		values.put(COLUMN_FEED_TIME, sample.feed_time);
		values.put(COLUMN_VIP_TYPE, sample.vip_type);
		// The read flag is stored as 1 or 0; insertAll removes it again so its upsert keeps
		// whatever value the row already holds.
		values.put(COLUMN_IS_READ, sample.is_read ? 1 : 0);
		values.put(COLUMN_LIKE_NUM, sample.like_num);
		values.put(COLUMN_FEED_TIMESTAMP, sample.feed_timestamp);
		values.put(COLUMN_IS_VIDEO, sample.is_video);
		return values;
	}

	private static FeedSample cursorToSample(Cursor c) {
		FeedSample sample = new FeedSample();
		sample.article_id = c.getString(c.getColumnIndex(COLUMN_ARTICLE_ID));
		sample.article_title = c.getString(c
				.getColumnIndex(COLUMN_ARTICLE_TITLE));
		sample.content = c.getString(c.getColumnIndex(COLUMN_CONTENT));
		sample.comment_num = c.getInt(c.getColumnIndex(COLUMN_COMMENT_NUM));
		sample.hits_num = c.getInt(c.getColumnIndex(COLUMN_HITS_NUM));
		sample.pic_url = c.getString(c.getColumnIndex(COLUMN_PIC_URL));
		sample.blog_uid = c.getString(c.getColumnIndex(COLUMN_BLOG_UID));
		sample.feed_user_nick = c.getString(c
				.getColumnIndex(COLUMN_FEED_USER_NICK));
		sample.user_pic = c.getString(c.getColumnIndex(COLUMN_FEED_USER_PIC));
		sample.feed_time = c.getString(c.getColumnIndex(COLUMN_FEED_TIME));
		sample.vip_type = c.getInt(c.getColumnIndex(COLUMN_VIP_TYPE));
		// Only a stored 1 reads as true; 0 or any other number reads as false.
		sample.is_read = c.getInt(c.getColumnIndex(COLUMN_IS_READ)) == 1;
		sample.like_num = c.getInt(c.getColumnIndex(COLUMN_LIKE_NUM));
		sample.feed_timestamp = c.getLong(c
				.getColumnIndex(COLUMN_FEED_TIMESTAMP));
		sample.is_video = c.getInt(c.getColumnIndex(COLUMN_IS_VIDEO));
		return sample;
	}

	public static ArrayList<FeedSample> getAll() {
		return getPage(0, 0);
	}

	public static CommonDBHelper getDatabase() {
		return BlogApplication.getInstance().appDbHelper;
	}

	/**
	 * A num of 0 means no limit, and every row is read through query. Any other num runs a raw
	 * LIMIT/OFFSET query for one page; offset 20 with num 10 gives the 21st to 30th newest rows.
	 * Errors are printed and swallowed, so the caller gets whatever rows were read before the
	 * failure, possibly an empty list, but never null.
	 */
	public static ArrayList<FeedSample> getPage(int offset, int num) {
		final ArrayList<FeedSample> samples = new ArrayList<FeedSample>();
		Cursor cursor = null;
		try {
			if (num != 0) {
				String sql = "SELECT * FROM " + TABLE_NAME + " order by "
						+ COLUMN_FEED_TIMESTAMP + " DESC LIMIT " + num
						+ " OFFSET " + offset;
				cursor = getDatabase().getReadableDb().rawQuery(sql, null);
			} else {
				cursor = getDatabase().getReadableDb().query(TABLE_NAME, null,
						null, null, null, null, ORDER_BY_TIMESTAMP_DESC);
			}
			if (cursor != null && cursor.moveToFirst()) {
				do {
					samples.add(cursorToSample(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CursorUtils.closeCursor(cursor);
		}
		return samples;
	}

	/**
	 * Always adds a new row, even when one with the same article_id exists; insertAll updates the
	 * existing row instead.
	 */
	public static void insertSample(FeedSample sample) {
		ContentValues values = buildValues(sample);
		getDatabase().getWritableDb().insert(TABLE_NAME, null, values);
	}

	public static void insertAll(List<FeedSample> samples) {
		// A null list throws here, and an empty one returns before any transaction is opened.
		if (samples.isEmpty())
			return;
		final SQLiteDatabase db = getDatabase().getWritableDb();
		db.beginTransaction();
		try {
			for (FeedSample sample : samples) {
				final ContentValues values = buildValues(sample);
				// Because is_read is dropped, an existing row keeps its read state, and a newly
				// inserted row takes the column default 0.
				values.remove(COLUMN_IS_READ);
				int count = db.update(TABLE_NAME, values, COLUMN_ARTICLE_ID
						+ "=?", new String[] { sample.article_id });
				if (count == 0) {
					db.insert(TABLE_NAME, null, values);
				}
			}
			// Reached only when every sample has been written. If any write throws, the catch
			// skips this line and endTransaction rolls back the whole batch.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public static void updateSample(FeedSample sample) {
		// Unlike insertAll, this writes is_read as well, and it never inserts: with no row for
		// this article_id nothing changes. A null sample or a null article_id is ignored.
		if (sample == null || sample.article_id == null) {
			return;
		}
		try {
			ContentValues values = buildValues(sample);
			getDatabase().getWritableDb().update(TABLE_NAME, values,
					COLUMN_ARTICLE_ID + "=?",
					new String[] { sample.article_id });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}

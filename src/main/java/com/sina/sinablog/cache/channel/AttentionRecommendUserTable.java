/*
 * Caches recommended users in one SQLite table, reached through the application's shared database
 * helper. createTable runs first, saveAll writes a list in one transaction, and queryAll and
 * queryPage read it back through fromCursor's positional reads. The reads catch every exception
 * and return what they have, but the delete methods catch nothing, so their SQLite errors reach
 * the caller.
 */
package com.sina.sinablog.cache.channel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsonui.topic.FindUser;
import com.sina.sinablog.models.jsonui.topic.IRecommend;
import com.sina.sinablog.models.jsonui.topic.RecommendUser;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Local cache of recommended users in the app database. The schema has no unique constraint.
 * saveAll keeps uid unique by updating before inserting.
 */
public class AttentionRecommendUserTable {

	public static final String TABLE_NAME = "attention_recommend_user";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_USER_PIC = "user_pic";
	public static final String COLUMN_FANS = "fans";
	public static final String COLUMN_IS_ATTENTION = "is_attention";
	public static final String ORDER_BY_ID_DESC = COLUMN_ID + " DESC";
	/**
	 * The order here fixes the indexes fromCursor reads. Index 0 (_id) is selected but never read.
	 */
	private static final String[] COLUMNS = { COLUMN_ID, COLUMN_UID,
			COLUMN_NAME, COLUMN_USER_PIC, COLUMN_FANS, COLUMN_IS_ATTENTION };

	/**
	 * Reads columns by position, so the cursor must come from COLUMNS. The name column maps to
	 * user_nick and fans maps to fans_num.
	 */
	private static RecommendUser fromCursor(Cursor cursor) {
		// Positions follow COLUMNS: 1 is uid, 2 name, 3 user_pic, 4 fans and 5 is_attention.
		RecommendUser user = new RecommendUser();
		user.setUid(cursor.getString(1));
		user.setUser_nick(cursor.getString(2));
		user.setUser_pic(cursor.getString(3));
		user.setFans_num(cursor.getInt(4));
		user.setIs_attention(cursor.getInt(5));
		return user;
	}

	/**
	 * Has no effect when the table exists, so adding a column here does not change a table already
	 * on the device.
	 */
	public static void createTable(SQLiteDatabase database) {

		// _id AUTOINCREMENT gives each insert a larger id than any before it, so ordering by _id
		// DESC lists the latest saved users first.
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COLUMN_UID + " TEXT," + COLUMN_NAME + " TEXT,"
				+ COLUMN_USER_PIC + " TEXT," + COLUMN_FANS + " INTEGER DEFAULT 0,"
				+ COLUMN_IS_ATTENTION + " INTEGER DEFAULT 0)";
		database.execSQL(sql);
	}

	/**
	 * No try/catch here, so SQLite errors reach the caller.
	 */
	public static void deleteByUid(String uid) {
		BlogApplication
				.getInstance()
				.appDbHelper
				.getWritableDb()
				.delete(TABLE_NAME, COLUMN_UID + "=?", new String[] { uid });
	}

	public static void deleteAll() {
		// Empties the table with no where clause, and like deleteByUid it lets a SQLiteException
		// through.
		BlogApplication.getInstance().appDbHelper.getWritableDb()
				.delete(TABLE_NAME, null, null);
	}

	/***
	 * 查找所有用户
	 */
	public static ArrayList<IRecommend> queryAll() {
		// No ORDER BY, so the row order is not defined. On an error a partial or empty list is
		// returned.
		ArrayList<IRecommend> users = new ArrayList<IRecommend>();
		Cursor cursor = null;
		try {
			cursor = BlogApplication
					.getInstance()
					.appDbHelper
					.getReadableDb()
					.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
			// An empty result makes moveToFirst false, and the list stays empty.
			if (null != cursor && cursor.moveToFirst()) {
				do {
					users.add(fromCursor(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally, so an exception while reading does not leave the cursor open.
			CursorUtils.closeCursor(cursor);
		}

		return users;
	}

	/**
	 * Newest first. skip 0 and pageSize 20 append "_id DESC LIMIT 20 OFFSET 0", which is the first
	 * 20 rows.
	 */
	public static ArrayList<RecommendUser> queryPage(int skip, int pageSize) {
		ArrayList<RecommendUser> users = new ArrayList<RecommendUser>();
		Cursor cursor = null;
		try {
			// A user saved between two page calls raises every later offset by one, so the next
			// page repeats one row.
			cursor = BlogApplication
					.getInstance()
					.appDbHelper
					.getReadableDb()
					.query(TABLE_NAME, COLUMNS, null, null, null, null,
							ORDER_BY_ID_DESC + " LIMIT " + pageSize
									+ " OFFSET " + skip);
			if (null != cursor && cursor.moveToFirst()) {
				do {
					users.add(fromCursor(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CursorUtils.closeCursor(cursor);
		}

		return users;
	}

	/***
	 * 保存用户
	 * 
	 * @param users
	 */
	public static void saveAll(List<RecommendUser> users) {
		// A null or empty list opens no transaction.
		if (null == users || users.size() == 0) {
			return;
		}
		SQLiteDatabase database = BlogApplication.getInstance()
				.appDbHelper.getWritableDb();
		// The whole list is written as one transaction and committed once in endTransaction.
		database.beginTransaction();
		try {
			for (FindUser user : users) {
				ContentValues values = new ContentValues();
				String uid = user.getUid();
				values.put(COLUMN_NAME, user.getUser_nick());
				values.put(COLUMN_USER_PIC, user.getUser_pic());
				values.put(COLUMN_FANS, user.getFans_num());
				// uid is not in values yet, so the update leaves the key column unchanged.
				values.put(COLUMN_IS_ATTENTION, user.getIs_attention());
				// Upsert keyed on uid. A matching row keeps its _id and so its page position. Only
				// a new uid gets inserted.
				int updateCount = database.update(TABLE_NAME, values, COLUMN_UID
						+ "=?", new String[] { uid });
				if (updateCount == 0) {
					// A new row needs its uid so that later saves and deleteByUid can match it.
					values.put(COLUMN_UID, uid);
					database.insert(TABLE_NAME, null, values);
				}
			}
			// Skipped on a SQLiteException, so the whole batch rolls back.
			database.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			// Commits if setTransactionSuccessful ran and otherwise rolls back, and an exception
			// other than SQLiteException still propagates after this.
			database.endTransaction();
		}
	}

}

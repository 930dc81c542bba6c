/*
 * Stores a follow flag for each user and theme, one row per object id and type code, in the
 * database reached through userDbHelper. The save methods write server flags into it, each list in
 * one transaction. The set methods change one existing row, and the delete methods remove rows by
 * id, by type or all at once. The fill methods work the other way: they copy stored flags back
 * onto model lists. FindBlogListTable calls fillUserAttention after every query, so cached blog
 * rows show the follow state kept here.
 */
package com.sina.sinablog.cache.channel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsonui.topic.FindTheme;
import com.sina.sinablog.models.jsonui.topic.FindUser;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

/***
 * 发现页面的关注
 * 
 */
public class CmsFindAttentionTable {

	/**
	 * Lives in the per-user database (userDbHelper), not the app database. Users and themes
	 * share one table and are told apart by type. obj_id is unique only within a type, as kept by
	 * the save methods.
	 */
	public static final String TABLE_NAME = "cms_find_attention";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_OBJ_ID = "obj_id";
	public static final String COLUMN_IS_ATTENTION = "is_attention";
	public static final String COLUMN_TYPE = "type";
	/**
	 * Type codes written to the type column. Every read and write here filters on one of them, so
	 * the same obj_id can hold both a user row and a theme row without clashing.
	 */
	private static final int TYPE_USER = 1;
	private static final int TYPE_THEME = 2;
	/**
	 * The projection order fixes the cursor indexes the fill methods read: obj_id at 1 and
	 * is_attention at 2.
	 */
	private static final String[] COLUMNS = { COLUMN_ID, COLUMN_OBJ_ID,
			COLUMN_IS_ATTENTION, COLUMN_TYPE };

	public static void createTable(SQLiteDatabase database) {
		// type defaults to 0, which matches neither TYPE_USER nor TYPE_THEME. A row is found by
		// these methods only if it was inserted with an explicit type, as both save methods do.
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COLUMN_OBJ_ID + " TEXT," + COLUMN_IS_ATTENTION
				+ " INTEGER DEFAULT 0," + COLUMN_TYPE + " INTEGER DEFAULT 0)";
		database.execSQL(sql);
	}

	/**
	 * 删除
	 * 
	 * @param objId
	 * @param type
	 */
	public static void deleteByObjIdAndType(String objId, int type) {
		// type is bound as a string. Because the column has INTEGER affinity, SQLite turns "2"
		// into 2 before comparing, so the match still succeeds.
		BlogApplication
				.getInstance()
				.userDbHelper
				.getWritableDb()
				.delete(TABLE_NAME, COLUMN_TYPE + "=? and " + COLUMN_OBJ_ID + "=?",
						new String[] { String.valueOf(type), objId });

	}

	/***
	 * 删除全部关注
	 */
	public static void deleteAll() {
		// Removes rows of both types. The two type-scoped deletes below each leave the other type
		// in place.
		BlogApplication.getInstance().userDbHelper.getWritableDb()
				.delete(TABLE_NAME, null, null);
	}

	/***
	 * 删除全部主题
	 */
	public static void deleteThemeAttention() {
		BlogApplication
				.getInstance()
				.userDbHelper
				.getWritableDb()
				.delete(TABLE_NAME, COLUMN_TYPE + "=?",
						new String[] { String.valueOf(TYPE_THEME) });

	}

	/**
	 * 删除全部关注博客
	 */
	public static void deleteUserAttention() {
		BlogApplication
				.getInstance()
				.userDbHelper
				.getWritableDb()
				.delete(TABLE_NAME, COLUMN_TYPE + "=?",
						new String[] { String.valueOf(TYPE_USER) });

	}

	/**
	 * 删除关注话题
	 * 
	 * @param themeId
	 */
	public static void deleteTheme(String themeId) {
		deleteByObjIdAndType(themeId, TYPE_THEME);

	}

	/***
	 * 删除关注博客
	 * 
	 * @param uid
	 */
	public static void deleteUser(String uid, int type) {
		deleteByObjIdAndType(uid, TYPE_USER);
	}

	/***
	 * 保存主题关注
	 * 
	 * @param themes
	 */
	public static void saveThemeAttention(List<FindTheme> themes) {
		// A null or empty list returns before any transaction is opened.
		if (null == themes || themes.size() == 0) {
			return;
		}
		SQLiteDatabase database = BlogApplication.getInstance()
				.userDbHelper.getWritableDb();
		// The whole list is written in one transaction. If a SQLiteException is caught,
		// setTransactionSuccessful is skipped and endTransaction rolls back every row of the
		// batch.
		database.beginTransaction();
		try {
			for (FindTheme theme : themes) {
				ContentValues values = new ContentValues();
				String themeId = theme.getTheme_id();
				values.put(COLUMN_IS_ATTENTION, theme.getIs_focus());
				// The method updates first and inserts only when no row has this id and type. For
				// example, a stored theme "a" gives an update count of 1 and no insert, while a
				// new theme "b" gives 0, so one row is added carrying its flag, id and type.
				int updateCount = database
						.update(TABLE_NAME,
								values,
								COLUMN_OBJ_ID + "=? and " + COLUMN_TYPE + "=?",
								new String[] { themeId,
										String.valueOf(TYPE_THEME) });
				if (updateCount == 0) {
					values.put(COLUMN_OBJ_ID, themeId);
					values.put(COLUMN_TYPE, TYPE_THEME);
					database.insert(TABLE_NAME, null, values);
				}
			}
			database.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 保存关注
	 * 
	 * @param users
	 */
	public static void saveUserAttention(List<FindUser> users) {
		if (null == users || users.size() == 0) {
			return;
		}
		SQLiteDatabase database = BlogApplication.getInstance()
				.userDbHelper.getWritableDb();
		database.beginTransaction();
		try {
			for (FindUser user : users) {
				ContentValues values = new ContentValues();
				String uid = user.getUid();
				// This is the same update-then-insert step as for themes, but under TYPE_USER and
				// using the user's is_attention value.
				values.put(COLUMN_IS_ATTENTION, user.getIs_attention());
				int updateCount = database
						.update(TABLE_NAME,
								values,
								COLUMN_OBJ_ID + "=? and " + COLUMN_TYPE + "=?",
								new String[] { uid, String.valueOf(TYPE_USER) });
				if (updateCount == 0) {
					values.put(COLUMN_OBJ_ID, uid);
					values.put(COLUMN_TYPE, TYPE_USER);
					database.insert(TABLE_NAME, null, values);
				}
			}
			database.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/***
	 * 填充关注话题
	 * 
	 * @param themes
	 */
	public static void fillThemeAttention(List<FindTheme> themes) {
		if (null == themes || themes.size() == 0) {
			return;
		}
		// The loop adds one "?" per theme and binds the ids in the same order. For three themes,
		// cutting the trailing comma below leaves "?,?,?".
		StringBuilder sb = new StringBuilder();
		List<String> args = new ArrayList<String>();
		for (FindTheme theme : themes) {
			sb.append("?,");
			args.add(String.valueOf(theme.getTheme_id()));
		}
		Cursor cursor = null;
		try {
			SQLiteDatabase database = BlogApplication.getInstance()
					.userDbHelper.getReadableDb();
			// The type code is written into the SQL as a number, while the ids stay bound
			// arguments.
			String where = COLUMN_TYPE + "=" + TYPE_THEME + " and "
					+ COLUMN_OBJ_ID + " in ("
					+ sb.substring(0, sb.length() - 1) + ")";
			cursor = database.query(TABLE_NAME, COLUMNS, where,
					args.toArray(new String[args.size()]), null, null, null);
			// Only themes that have a stored row are changed; the rest keep the flag they arrived
			// with. For each row, the first theme with an equal id gets the flag, so if an id
			// appears twice in the list, only its first copy is set.
			if (null != cursor && cursor.moveToFirst()) {
				do {
					String themeId = cursor.getString(1);
					for (FindTheme theme : themes) {
						// A theme with a null id throws here. The catch below logs it, and the
						// rows not yet read stay unapplied.
						if (theme.getTheme_id().equals(themeId)) {
							theme.setIs_focus(cursor.getInt(2));
							break;
						}
					}
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CursorUtils.closeCursor(cursor);
		}

	}

	/***
	 * 填充关注
	 * 
	 * @param users
	 */
	public static void fillUserAttention(List<FindUser> users) {
		if (null == users || users.size() == 0) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		List<String> args = new ArrayList<String>();
		for (FindUser user : users) {
			sb.append("?,");
			args.add(String.valueOf(user.getUid()));
		}
		Cursor cursor = null;
		try {
			SQLiteDatabase database = BlogApplication.getInstance()
					.userDbHelper.getReadableDb();
			String where = COLUMN_TYPE + "=" + TYPE_USER + " and "
					+ COLUMN_OBJ_ID + " in ("
					+ sb.substring(0, sb.length() - 1) + ")";
			cursor = database.query(TABLE_NAME, COLUMNS, where,
					args.toArray(new String[args.size()]), null, null, null);
			// This loop matches fillThemeAttention, but for users: for each stored user row, the
			// first list entry with an equal uid gets its is_attention.
			if (null != cursor && cursor.moveToFirst()) {
				do {
					String uid = cursor.getString(1);
					for (FindUser user : users) {
						if (user.getUid().equals(uid)) {
							user.setIs_attention(cursor.getInt(2));
							break;
						}
					}
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CursorUtils.closeCursor(cursor);
		}

	}

	/***
	 * 更新主题关注
	 * 
	 * @param themeId
	 * @param isAttention
	 */
	public static void setThemeAttention(String themeId, boolean isAttention) {
		updateAttention(themeId, isAttention, TYPE_THEME);
	}

	/***
	 * 更新关注
	 * 
	 * @param uid
	 * @param isAttention
	 */
	public static void setUserAttention(String uid, boolean isAttention) {
		updateAttention(uid, isAttention, TYPE_USER);
	}

	/***
	 * 更新关注标记
	 * 
	 * @param objId
	 * @param isAttention
	 * @param type
	 */
	private static void updateAttention(String objId, boolean isAttention,
			int type) {
		// The boolean is stored as 1 or 0, the same values the save methods copy from the models.
		ContentValues values = new ContentValues();
		values.put(COLUMN_IS_ATTENTION, isAttention ? 1 : 0);
		// When userDbHelper is null, nothing is written. Only an existing row changes, so setting
		// a flag for an id that was never saved inserts nothing.
		if (null != BlogApplication.getInstance().userDbHelper) {
			BlogApplication
					.getInstance()
					.userDbHelper
					.getWritableDb()
					.update(TABLE_NAME, values,
							COLUMN_TYPE + "=? and " + COLUMN_OBJ_ID + "=?",
							new String[] { String.valueOf(type), objId });

		}
	}
}

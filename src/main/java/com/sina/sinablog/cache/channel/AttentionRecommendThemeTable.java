/*
 * Caches recommended themes in one SQLite table, reached through the application's shared database
 * helper. createTable must have run on the database first. saveAll writes a whole list in one
 * transaction, and queryAll and queryPage read rows back through fromCursor, which relies on the
 * COLUMNS order. The reads catch every exception and return what they have read, and the deletes
 * log SQLite errors instead of throwing them.
 */
package com.sina.sinablog.cache.channel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsonui.topic.FindTheme;
import com.sina.sinablog.models.jsonui.topic.IRecommend;
import com.sina.sinablog.models.jsonui.topic.RecommendTheme;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Local cache of recommended themes in the app database. The schema has no unique constraint.
 * saveAll keeps theme_id unique by updating a matching row before it inserts one.
 */
public class AttentionRecommendThemeTable {

	public static final String TABLE_NAME = "attention_recommend_theme";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_THEME_ID = "theme_id";
	public static final String COLUMN_THEME_NAME = "theme_name";
	public static final String COLUMN_THEME_PIC = "theme_pic";
	public static final String COLUMN_FOCUS_COUNT = "focus_count";
	public static final String COLUMN_IS_FOCUS = "is_focus";
	public static final String ORDER_BY_ID_DESC = COLUMN_ID + " DESC";
	/**
	 * The order here fixes the indexes fromCursor reads. Index 0 (_id) is selected but never read.
	 */
	private static final String[] COLUMNS = { COLUMN_ID, COLUMN_THEME_ID,
			COLUMN_THEME_NAME, COLUMN_THEME_PIC, COLUMN_FOCUS_COUNT,
			COLUMN_IS_FOCUS };

	/**
	 * Reads columns by position, so the cursor must be queried with COLUMNS. The focus_count
	 * column maps to fans_num.
	 */
	private static RecommendTheme fromCursor(Cursor cursor) {
		// Each getter takes the zero-based position in COLUMNS, from 1 for theme_id through 5 for
		// is_focus.
		RecommendTheme theme = new RecommendTheme();
		theme.setTheme_id(cursor.getString(1));
		theme.setTheme_name(cursor.getString(2));
		theme.setTheme_pic(cursor.getString(3));
		theme.setFans_num(cursor.getInt(4));
		theme.setIs_focus(cursor.getInt(5));
		return theme;
	}

	/**
	 * IF NOT EXISTS lets this run on every database open without touching an existing table or its
	 * rows, so a changed column list here does not reach a table already on the device.
	 */
	public static void createTable(SQLiteDatabase database) {

		// AUTOINCREMENT keeps _id rising and never reuses a deleted one, which is what lets _id
		// DESC stand for newest first.
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COLUMN_THEME_ID + " TEXT," + COLUMN_THEME_NAME + " TEXT,"
				+ COLUMN_THEME_PIC + " TEXT," + COLUMN_FOCUS_COUNT
				+ " INTEGER DEFAULT 0," + COLUMN_IS_FOCUS
				+ " INTEGER DEFAULT 0)";
		database.execSQL(sql);
	}

	/**
	 * SQLite errors are logged and swallowed. An unknown themeId deletes nothing.
	 */
	public static void deleteByThemeId(String themeId) {
		try {
			BlogApplication
					.getInstance()
					.appDbHelper
					.getWritableDb()
					.delete(TABLE_NAME, COLUMN_THEME_ID + "=?",
							new String[] { themeId });
		} catch (SQLiteException e) {
			BlogApplication.LOGGER.logError(
					"AttentionRecommendThemeTable delete themeId = " + themeId
							+ ", error : " + e.getMessage());
		}
	}

	public static void deleteAll() {
		try {
			BlogApplication.getInstance().appDbHelper.getWritableDb()
					.delete(TABLE_NAME, null, null);
		} catch (SQLiteException e) {
			BlogApplication.LOGGER.logError(
					"AttentionRecommendThemeTable deleteAll error : " + e.getMessage());
		}
	}

	/***
	 * 查找所有主题
	 */
	public static ArrayList<IRecommend> queryAll() {
		// No ORDER BY is passed, so the row order is whatever SQLite returns. On an error the rows
		// read so far are returned, possibly none.
		ArrayList<IRecommend> themes = new ArrayList<IRecommend>();
		Cursor cursor = null;
		try {
			cursor = BlogApplication
					.getInstance()
					.appDbHelper
					.getReadableDb()
					.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
			// moveToFirst is false for an empty result, so an empty table yields an empty list.
			if (null != cursor && cursor.moveToFirst()) {
				do {
					themes.add(fromCursor(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on error, so the cursor is closed on every path.
			CursorUtils.closeCursor(cursor);
		}

		return themes;
	}

	/**
	 * Newest inserted row comes first. skip and pageSize are appended to the ORDER BY text: skip
	 * 20 and pageSize 10 give "_id DESC LIMIT 10 OFFSET 20", which is rows 21 to 30.
	 */
	public static ArrayList<RecommendTheme> queryPage(int skip, int pageSize) {
		ArrayList<RecommendTheme> themes = new ArrayList<RecommendTheme>();
		Cursor cursor = null;
		try {
			// The same ORDER BY on every page keeps pages apart only while no rows are inserted
			// between calls, because a new row shifts every later offset by one.
			cursor = BlogApplication
					.getInstance()
					.appDbHelper
					.getReadableDb()
					.query(TABLE_NAME, COLUMNS, null, null, null, null,
							ORDER_BY_ID_DESC + " LIMIT " + pageSize
									+ " OFFSET " + skip);
			if (null != cursor && cursor.moveToFirst()) {
				do {
					themes.add(fromCursor(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CursorUtils.closeCursor(cursor);
		}

		return themes;
	}

	/***
	 * 保存主题
	 * 
	 * @param themes
	 */
	public static void saveAll(List<RecommendTheme> themes) {
		// A null or empty list writes nothing and opens no transaction.
		if (null == themes || themes.size() == 0) {
			return;
		}
		SQLiteDatabase database = BlogApplication.getInstance()
				.appDbHelper.getWritableDb();
		// One transaction covers the whole list, and the rows are committed together in
		// endTransaction.
		database.beginTransaction();
		try {
			// The loop variable is typed FindTheme, so only its getters fill the row.
			for (FindTheme theme : themes) {
				ContentValues values = new ContentValues();
				String themeId = theme.getTheme_id();
				values.put(COLUMN_THEME_NAME, theme.getTheme_name());
				values.put(COLUMN_THEME_PIC, theme.getTheme_pic());
				values.put(COLUMN_FOCUS_COUNT, theme.getFans_num());
				// theme_id is left out of values here, so the update does not rewrite the column
				// it matches on.
				values.put(COLUMN_IS_FOCUS, theme.getIs_focus());
				// Upsert keyed on theme_id. An existing row keeps its _id and so its place in
				// queryPage. A repeated id within one list updates the row inserted earlier in the
				// same batch.
				int updateCount = database.update(TABLE_NAME, values,
						COLUMN_THEME_ID + "=?", new String[] { themeId });
				if (updateCount == 0) {
					// The key is added only for the insert, so a new row carries its theme_id and
					// later saves find it.
					values.put(COLUMN_THEME_ID, themeId);
					database.insert(TABLE_NAME, null, values);
				}
			}
			// Reached only if every row was written. A SQLiteException skips this line, so
			// endTransaction rolls back the whole batch.
			database.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			// Always runs. It commits if setTransactionSuccessful was reached and rolls back
			// otherwise, and any exception other than SQLiteException still passes to the caller
			// after the rollback.
			database.endTransaction();
		}
	}

}

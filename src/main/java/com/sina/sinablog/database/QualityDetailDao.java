/*
 * Records, for each combination of uid, subject and module, which view ids have been seen together
 * with a boolean flag, packing them all into one text column of a single row. recordView appends
 * to that row or creates it, evicting one stale row when the table is full, and getViewIds splits
 * the packed text back into pairs. Both methods are synchronized on the class, so a read never
 * interleaves with an append and its update.
 */
package com.sina.sinablog.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.utils.CursorUtils;

public class QualityDetailDao {
	public static final String TABLE_NAME = "quality_detail_views";
	private static final String COLUMN_ID = BaseColumns._ID;
	private static final String COLUMN_UID = "uid";
	private static final String COLUMN_SUBJECT_ID = "quality_subject_id";
	private static final String COLUMN_MODULE_ID = "quality_module_id";
	private static final String COLUMN_VIEW_IDS = "quality_view_ids";
	private static final String COLUMN_LAST_MODIFIED = "last_modified_time";

	private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " ("
			+ COLUMN_ID
			+ " INTEGER PRIMARY KEY, "
			+ COLUMN_UID
			+ " TEXT, "
			+ COLUMN_SUBJECT_ID
			+ " TEXT, "
			+ COLUMN_MODULE_ID
			+ " TEXT, "
			+ COLUMN_VIEW_IDS
			+ " TEXT, "
			+ COLUMN_LAST_MODIFIED + " INTEGER)";

	/**
	 * Cap on stored rows; it is checked only when recordView has to insert a new row.
	 */
	private static final int MAX_ROWS = 50;
	public static final String INDEX_NAME = "index_sequence_positive";

	// entries are joined by ITEM_SEPARATOR, each entry is viewId + FIELD_SEPARATOR + flag
	private static final String ITEM_SEPARATOR = "#&#&";
	private static final String FIELD_SEPARATOR = "&#&#";

	public static void createTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
	}

	/**
	 * Stamps last_modified with the current time on every write, so appending to an existing row
	 * also marks it as recently used for eviction.
	 */
	private static ContentValues buildValues(String uid, String subjectId,
			String moduleId, String viewIds) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_UID, uid);
		values.put(COLUMN_SUBJECT_ID, subjectId);
		values.put(COLUMN_MODULE_ID, moduleId);
		values.put(COLUMN_VIEW_IDS, viewIds);
		values.put(COLUMN_LAST_MODIFIED, System.currentTimeMillis());
		return values;
	}

	/**
	 * Returns one {viewId, flag} pair per entry, the flag being the text true or false. For
	 * example, a stored a&#&#true#&#&b&#&#false gives [[a, true], [b, false]]. No matching row, a
	 * null column or any exception yields null, and the exception is swallowed.
	 */
	public synchronized static String[][] getViewIds(String uid,
			String subjectId, String moduleId) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = BlogApplication.getInstance().appDbHelper
					.getReadableDb();
			cursor = db.query(TABLE_NAME, null, COLUMN_UID + "=? and "
					+ COLUMN_SUBJECT_ID + "=? and " + COLUMN_MODULE_ID + "=?",
					new String[] { uid, subjectId, moduleId }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String viewIdsInString = cursor.getString(cursor
						.getColumnIndex(COLUMN_VIEW_IDS));
				String[] viewIds = viewIdsInString.split(ITEM_SEPARATOR);
				String[][] result = new String[viewIds.length][];
				for (int i = 0, n = viewIds.length; i < n; i++) {
					result[i] = viewIds[i].split(FIELD_SEPARATOR);
				}
				return result;
			}
		} catch (Exception e) {
		} finally {
			CursorUtils.closeCursor(cursor);
		}
		return null;
	}

	public synchronized static void recordView(String uid, String subjectId,
			String moduleId, String viewId, boolean viewCount) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = BlogApplication.getInstance().appDbHelper
					.getWritableDb();
			cursor = db.query(TABLE_NAME, null, COLUMN_UID + "=? and "
					+ COLUMN_SUBJECT_ID + "=? and " + COLUMN_MODULE_ID + "=?",
					new String[] { uid, subjectId, moduleId }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String existedIds = cursor.getString(cursor
						.getColumnIndex(COLUMN_VIEW_IDS));
				if (TextUtils.isEmpty(existedIds)) {
					existedIds = viewId + FIELD_SEPARATOR + viewCount;
				} else {
					// An entry with the same id and the same flag is not added again, but the same
					// id with the other flag is appended as a separate entry.
					if (!existedIds.contains(viewId + FIELD_SEPARATOR
							+ viewCount)) {
						existedIds += (ITEM_SEPARATOR + viewId + FIELD_SEPARATOR + viewCount);
					}
				}
				ContentValues values = buildValues(uid, subjectId, moduleId,
						existedIds);
				db.update(TABLE_NAME, values, COLUMN_UID + "=? and "
						+ COLUMN_SUBJECT_ID + "=? and " + COLUMN_MODULE_ID
						+ "=?", new String[] { uid, subjectId, moduleId });
			} else {
				// no row yet: drop one old row once MAX_ROWS are stored, then insert
				cursor = db.query(TABLE_NAME, null, null, null, null, null,
						COLUMN_LAST_MODIFIED + " DESC");
				// The cursor starts before the first row, so move(MAX_ROWS) lands on the 50th
				// newest row and succeeds only when at least 50 rows exist. With exactly 50 rows
				// the oldest is deleted, and the insert brings the count back to 50.
				if (cursor.move(MAX_ROWS)) {
					int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
					db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[] { id
							+ "" });
				}
				ContentValues values = buildValues(uid, subjectId, moduleId,
						viewId + FIELD_SEPARATOR + viewCount);
				db.insert(TABLE_NAME, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CursorUtils.closeCursor(cursor);
		}
	}
}

/*
 * Keeps the user's program list in the program table, where is_subscribe is both a subscribed flag
 * and a sort key. Values of 0 or more count as subscribed and are read back in ascending order;
 * negative values count as not subscribed. savePrograms and its two wrappers reconcile the whole
 * table with a caller's list in one transaction, merging a pending sync pid list from DataConfig2
 * for logged-in users and then posting a ProgramSync event. The smaller methods insert, update or
 * delete single rows keyed by local _id or by pid, and the mark and request-time updaters change
 * the in-memory Subscribe first and then its row.
 */
package com.sina.sinablog.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.cache.UserDbHelper;
import com.sina.sinablog.models.event.ProgramSync;
import com.sina.sinablog.models.jsonui.Subscribe;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProgramDao {
	public static final String tableName = "program";
	
	public static final String idColumn = "_id";
	public static final String pidColumn = "pid";
	public static final String nameColumn = "name";
	public static final String isSubscribeColumn = "is_subscribe";
	public static final String markStartColumn = "mark_start";
	public static final String markEndColumn = "mark_end";
	public static final String requestTimeColumn = "request_time";
	
	/**
	 * Ascending, so subscribed rows come back with the smallest is_subscribe first.
	 */
	private static final String orderBySubscribe = isSubscribeColumn + " asc";
	
	/**
	 * Looks every column up by name, so it works with the all-columns query below whatever order
	 * the columns have.
	 */
	private static Subscribe cursorToSubscribe(Cursor cursor) {
		Subscribe subscribe = new Subscribe();
		subscribe.setDbId(cursor.getInt(cursor.getColumnIndex(idColumn)));
		subscribe.id = cursor.getString(cursor.getColumnIndex(pidColumn));
		subscribe.name = cursor.getString(cursor.getColumnIndex(nameColumn));
		subscribe.result = cursor.getInt(cursor.getColumnIndex(isSubscribeColumn));
		subscribe.setMarkStart(cursor.getInt(cursor.getColumnIndex(markStartColumn)));
		subscribe.setMarkEnd(cursor.getInt(cursor.getColumnIndex(markEndColumn)));
		subscribe.setRequestTime(cursor.getLong(cursor.getColumnIndex(requestTimeColumn)));
		return subscribe;
	}
	
	/**
	 * is_subscribe defaults to -1, so a row inserted without it counts as unsubscribed. Marks and
	 * request time start at 0.
	 */
	private static void createNamedTable(SQLiteDatabase db, String name) {
		String createTable = "CREATE TABLE IF NOT EXISTS " + name
			+ " (" + idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ pidColumn + " TEXT,"
			+ nameColumn + " TEXT,"
			+ isSubscribeColumn + " INTEGER DEFAULT -1,"
			+ markStartColumn + " INTEGER DEFAULT 0,"
			+ markEndColumn + " INTEGER DEFAULT 0,"
			+ requestTimeColumn + " LONG DEFAULT 0)";
		
		db.execSQL(createTable);
	}
	
	public static void createTable(SQLiteDatabase db) {
		createNamedTable(db, tableName);
	}
	
	/**
	 * Deletes by the local _id held on the object, not by pid. An id that matches no row deletes
	 * nothing.
	 */
	public static void deleteSubscribe(Subscribe subscribe) {

		if (null == BlogApplication.getInstance().userDbHelper) {
			return;
		}
		
		SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
		
		// The id is an int, so it is concatenated directly instead of being bound.
		String whereClause = idColumn + "=" + subscribe.getDbId();
		db.delete(tableName, whereClause, null);
	}

	/**
	 * Removes only rows in this table and does not touch program_list.
	 */
	public static void deleteByPid(String pid) {
		if (null == BlogApplication.getInstance().userDbHelper) {
			return;
		}
		SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
		String whereClause =  pidColumn + "=?";
		String[] whereArgs = new String[] {pid};
		db.delete(tableName, whereClause, whereArgs);
	}
	
	public static void deleteAll() {
        if (null == BlogApplication.getInstance().userDbHelper) {
            return;
        }

		SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
		db.delete(tableName, null, null);
		// Also clears ArticleClassListTable, but not program_list. savePrograms clears that table
		// separately.
		ArticleClassListTable.deleteAll();
	}

    /**
     * 删除pid不在pids列表内的订阅数据
     * @param db
     * @param pids
     */
    public static void deleteNotInPids(SQLiteDatabase db, String pids) {
        if (null != db) {
            // Example: "a, b" becomes the clause "pid not in(?,?)" with the trimmed arguments "a"
            // and "b". split drops trailing empty parts, and pids must be non-null whenever db is
            // non-null.
            String[] whereArgs = pids.split(",");
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < whereArgs.length; i++) {
                if (i > 0) {
                    placeholders.append(',');
                }
                placeholders.append('?');
                whereArgs[i] = whereArgs[i].trim();
            }
            // Rows whose pid is NULL are never deleted, because NOT IN on NULL yields NULL rather
            // than true.
            db.delete(tableName, pidColumn + " not in(" + placeholders + ")", whereArgs);
        }
    }
	
	public static ArrayList<Subscribe> loadAll() {
		return query(null, null);
	}
	
	public static ArrayList<Subscribe> loadSubscribed() {
		// Selects rows whose is_subscribe is 0 or higher.
		return query(isSubscribeColumn + ">=" + "0", orderBySubscribe);
	}

	/**
	 * Returns the first row with that pid. It returns null when there is no helper, no matching
	 * row, or the query fails.
	 */
	public static Subscribe findByPid(String pid) {

		Subscribe subscribe = null;
		UserDbHelper dbHelper = BlogApplication.getInstance().userDbHelper;

		if (null == dbHelper) {
			return subscribe;
		}

		Cursor cursor = null;
		try {
			cursor = BlogApplication.getInstance().userDbHelper.getReadableDb()
					.query(tableName, null, pidColumn + "=?",
							new String[]{pid}, null, null, null);

			if (null != cursor && cursor.moveToFirst()) {
				subscribe = cursorToSubscribe(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CursorUtils.closeCursor(cursor);
		}
		return subscribe;
	}
	
	public static ArrayList<Subscribe> loadUnsubscribed() {
		// Matches every negative is_subscribe, including the default -1.
		return query(isSubscribeColumn + "<" + "0", null);
	}
	
	/**
	 * selection is literal SQL with no bound arguments. A null selection returns all rows, and a
	 * null orderBy leaves the order to SQLite. Errors are logged, and the rows read so far are
	 * returned.
	 */
	private static ArrayList<Subscribe> query(String selection, String orderBy) {
		
		ArrayList<Subscribe> subscribeList = new ArrayList<Subscribe>();
		if (null == BlogApplication.getInstance().userDbHelper) {
			return subscribeList;
		}

		Cursor cursor = null;
		try {
			cursor = BlogApplication.getInstance().userDbHelper.getReadableDb()
					.query(tableName, null, selection, null, null, null, orderBy);
			
			if (null != cursor && cursor.moveToFirst()) {
				
				do {
					Subscribe subscribe = cursorToSubscribe(cursor);
					subscribeList.add(subscribe);
				} while(cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CursorUtils.closeCursor(cursor);
		}
		
		return subscribeList;
	}

	/**
	 * Upserts by pid when the pid is non-empty; an empty or null pid always inserts a new row.
	 * Only the insert path writes the new _id back into the Subscribe, and the lResult > 0 check
	 * skips insert's -1 failure result. Marks and request time are not written, so an update keeps
	 * them and an insert gets 0.
	 */
	public static void insertSubscribe(Subscribe subscribe) {
		ContentValues values = new ContentValues();
		String pid = subscribe.id;
		values.put(pidColumn, pid);
		values.put(nameColumn, subscribe.name);
		values.put(isSubscribeColumn, subscribe.result);
		
		int result = 0;
		if (null != BlogApplication.getInstance().userDbHelper) {
			SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
			
			if (!TextUtils.isEmpty(pid)) {
				String whereClause = pidColumn + "=?";
				String[] whereArgs = new String[] {pid};
				result = db.update(tableName, values, whereClause, whereArgs);
			}
			
			if (result == 0) {
				
				long lResult = db.insert(tableName, null, values);
				
				if (lResult > 0) {
					subscribe.setDbId((int) lResult);
				}
			}
		}
	}
	
	/**
	 * Insert or update.
	 */
	public static void saveSubscribe(Subscribe subscribe) {
		int dbId = subscribe.getDbId();
		if (dbId > 0) {
//			dbId存在更新
			updateSubscribe(subscribe);
		} else {
//			dbId不存在直接插入
			insertSubscribe(subscribe);
		}
	}
	
	/**
	 * Uses insert mode and the pending sync list. An android.database.SQLException escaping
	 * savePrograms, which includes SQLiteException, is logged instead of thrown.
	 */
	public static void saveProgramsSafely(List<Subscribe> subscribes) {
		
		try {
			savePrograms(subscribes, true, true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Makes the table match subscribes. Each pid is updated or, when insertNew is set, inserted,
	 * and rows whose pid is not in the list are then deleted in the same transaction. A null or
	 * empty list wipes program, ArticleClassListTable and program_list instead. Only
	 * saveProgramsSafely passes insertNew as true, so only it uses the pending sync list.
	 */
	public static void savePrograms(List<Subscribe> subscribes, boolean recommended, boolean insertNew) {
		
		if (null == subscribes) {
			deleteAll();
			ProgramListDao.deleteAll();
			return;
		}
		
		int size = subscribes.size();
		if (size == 0) {
			deleteAll();
			ProgramListDao.deleteAll();
			return;
		}

        // This check comes after the empty-list branch, so a null or empty list still reaches the
        // two deleteAll calls, which each check the helper themselves.
        UserDbHelper userDbHelper = BlogApplication.getInstance().userDbHelper;
        if (null == userDbHelper) {
            return;
        }
		SQLiteDatabase db = userDbHelper.getWritableDb();
		boolean isGuest = LoginManager.getInstance().isGuest();
		String syncPids = DataConfig2.getProgramSyncPids();

		String uid = userDbHelper.getUserId();
		System.out.println("savePrograms isGuest = " + isGuest + " , getUid = " + uid + ", " +
				"syncPids = " + syncPids);
		// unSynPidBuilder collects pids missing from the sync list, and newSubPidBuilder collects
		// every incoming pid for the prune step.
		StringBuilder unSynPidBuilder = new StringBuilder();
		StringBuilder newSubPidBuilder = new StringBuilder();
		List<String> syncPids_ids = null;

		// split does not trim entries, so indexOf below needs an exact string match.
		if (insertNew && !TextUtils.isEmpty(syncPids)) {
			syncPids_ids = Arrays.asList(syncPids.split(","));
		}

		db.beginTransaction();
		try {
			for (Subscribe subscribe : subscribes) {

				ContentValues values = new ContentValues();
				String pid = subscribe.id;

				values.put(pidColumn, pid);
				values.put(nameColumn, subscribe.name);
				
				// For a non-guest with a sync list, the pid at position pos gets size + pos. With
				// 3 subscribes and sync "c,d", pid "c" stores 3 and "d" would store 4. Other pids
				// keep result and are queued as unsynced.
				if (!isGuest) {
					if (null != syncPids_ids) {
						int pos = syncPids_ids.indexOf(pid);
						if (pos > -1) {
							values.put(isSubscribeColumn, size + pos);
						} else {
                            unSynPidBuilder.append(pid + ",");
							values.put(isSubscribeColumn, subscribe.result);
						}
					} else {
						values.put(isSubscribeColumn, subscribe.result);
					}
				} else if (null == syncPids_ids) {
					values.put(isSubscribeColumn, subscribe.result);
				}
				
				String whereClause = pidColumn + "=?";
				String[] whereArgs = new String[] {pid};
				
				int result = 0;
				// A failed update is logged and counts as zero rows, so in insert mode the row is
				// inserted instead.
				try {
					result = db.update(tableName, values, whereClause, whereArgs);
				} catch (SQLiteException e) {
					e.printStackTrace();
				}
				
				if (insertNew && result == 0) {
					db.insert(tableName, null, values);
				}
				// Every pid is kept, including those neither updated nor inserted, so the prune
				// removes only pids absent from the list.
				newSubPidBuilder.append(pid + ",");
			}
			// size is at least 1, so the builder ends in exactly one comma, which substring
			// removes. The delete runs inside the transaction and rolls back together with the
			// writes.
			deleteNotInPids(db, newSubPidBuilder.substring(0,newSubPidBuilder.length() -1));
			db.setTransactionSuccessful();
			newSubPidBuilder.delete(0, newSubPidBuilder.length());
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		
		// Runs after the transaction has ended, whether it committed or not. The event carries the
		// unsynced pids followed by the whole sync string; for example, incoming a,b,c with sync
		// "c,d" gives "a,b,c,d".
		if (!isGuest && null != syncPids_ids) {
			unSynPidBuilder.append(syncPids);
			de.greenrobot.event.EventBus.getDefault().post(new ProgramSync(unSynPidBuilder.toString()));
            unSynPidBuilder.delete(0, unSynPidBuilder.length());
		}
	}
	
	/**
	 * Writes pid, name and is_subscribe to the row with the object's _id and keeps that row's
	 * marks and request time. A dbId that matches no row changes nothing.
	 */
	public static void updateSubscribe(Subscribe subscribe) {
		ContentValues values = new ContentValues();
		values.put(pidColumn, subscribe.id);
		values.put(nameColumn, subscribe.name);
		values.put(isSubscribeColumn, subscribe.result);
		
		if (null == BlogApplication.getInstance().userDbHelper) {
			return;
		}

		SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
		
		String whereClause = idColumn + "=" + subscribe.getDbId();
		
		db.update(tableName, values, whereClause, null);
	}
	
	/**
	 * The object changes before the helper check, so it is updated even when nothing is written.
	 * The row match is by pid, so every row with that pid gets the value, and String.valueOf turns
	 * a null id into the text "null".
	 */
	public static void updateMarkEnd(Subscribe subscribe, int markEnd) {
		
		subscribe.setMarkEnd(markEnd);
		
		ContentValues values = new ContentValues();
		values.put(markEndColumn, markEnd);
		
		if (null == BlogApplication.getInstance().userDbHelper) {
			return;
		}

		SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
		
		String whereClause = pidColumn + "=?";
		
		db.update(tableName, values, whereClause, new String[] {String.valueOf(subscribe.id)});
	}
	
	/**
	 * Follows the same pattern as updateMarkEnd, for mark_start.
	 */
	public static void updateMarkStart(Subscribe subscribe, int markStart) {
		
		subscribe.setMarkStart(markStart);
		
		ContentValues values = new ContentValues();
		values.put(markStartColumn, markStart);
		
		if (null == BlogApplication.getInstance().userDbHelper) {
			return;
		}

		SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
		
		String whereClause = pidColumn + "=?";
		
		db.update(tableName, values, whereClause, new String[] {String.valueOf(subscribe.id)});
	}
	
	/**
	 * Update-and-prune mode: pids not yet in the table are not inserted but are still kept.
	 * is_subscribe always comes from result because no sync list is read, and no event is posted.
	 */
	public static void replacePrograms(List<Subscribe> subscribes) {
		try {
			savePrograms(subscribes, false, false);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Follows the same pattern as the mark updaters, for request_time.
	 */
	public static void updateRequestTime(Subscribe subscribe, long requestTime) {
		subscribe.setRequestTime(requestTime);
		ContentValues values = new ContentValues();
		values.put(requestTimeColumn, requestTime);
		
		if (null == BlogApplication.getInstance().userDbHelper) {
			return;
		}

		SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
		
		String whereClause = pidColumn + "=?";
		
		db.update(tableName, values, whereClause, new String[] {String.valueOf(subscribe.id)});
	}
}

/*
 * Caches blog user lists per channel in the database reached through appDbHelper, one row per uid
 * and channel_id. saveAll writes a list under a channel in one transaction. Every query returns
 * rows newest id first and then replaces their is_attention with the flags stored in
 * CmsFindAttentionTable. refreshAttention rebuilds the whole table from a new list, carrying over
 * each matching row's old flag. The delete methods trim rows by uid, by channel, or by a list of
 * channels to keep.
 */
package com.sina.sinablog.cache.channel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsonui.topic.FindUser;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 公用博客列表
 * 
 */
public class FindBlogListTable {

	public static final String TABLE_NAME = "channel_cms_find_blog_list";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_USER_NICK = "user_nick";
	public static final String COLUMN_USER_PIC = "user_pic";
	public static final String COLUMN_FANS_NUM = "fans_num";
	public static final String COLUMN_IS_ATTENTION = "is_attention";
	public static final String COLUMN_CHANNEL_ID = "channel_id";
	/**
	 * Puts the highest _id first, meaning the most recently inserted rows. An update keeps its
	 * _id, so a user saved again keeps its place.
	 */
	private static final String ORDER_BY_ID_DESC = COLUMN_ID + " DESC";
	private static final String[] COLUMNS = { COLUMN_ID, COLUMN_UID,
			COLUMN_USER_NICK, COLUMN_USER_PIC, COLUMN_FANS_NUM,
			COLUMN_IS_ATTENTION, COLUMN_CHANNEL_ID };

	/**
	 * Reads columns by position, so it depends on the order of COLUMNS; _id at index 0 is not
	 * read.
	 */
	private static FindUser fromCursor(Cursor cursor) {
		FindUser user = new FindUser();
		user.setUid(cursor.getString(1));
		user.setUser_nick(cursor.getString(2));
		user.setUser_pic(cursor.getString(3));
		user.setFans_num(cursor.getInt(4));
		user.setIs_attention(cursor.getInt(5));
		user.setChannelId(cursor.getString(6));
		return user;
	}

	public static void createTable(SQLiteDatabase database) {

		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COLUMN_UID + " TEXT," + COLUMN_USER_NICK + " TEXT,"
				+ COLUMN_USER_PIC + " TEXT," + COLUMN_FANS_NUM
				+ " INTEGER DEFAULT 0," + COLUMN_IS_ATTENTION
				+ " INTEGER DEFAULT 0," + COLUMN_CHANNEL_ID + " TEXT)";
		database.execSQL(sql);
	}

	/**
	 * Removes this uid from every channel, not just one.
	 */
	public static void deleteByUid(String uid) {
		BlogApplication.getInstance().appDbHelper.getWritableDb()
				.delete(TABLE_NAME, COLUMN_UID + "=?", new String[] { uid });
	}

	public static void deleteAll() {
		BlogApplication.getInstance().appDbHelper.getWritableDb()
				.delete(TABLE_NAME, null, null);
	}

	public static void deleteByChannelId(String channelId) {
		BlogApplication
				.getInstance()
				.appDbHelper
				.getWritableDb()
				.delete(TABLE_NAME, COLUMN_CHANNEL_ID + "=?",
						new String[] { channelId });
	}

	/**
	 * The caller supplies the database, so the delete can run inside the caller's own transaction;
	 * a null database does nothing. Rows whose channel_id is not in the list are deleted.
	 * otherChannelIds goes into the SQL text unbound, so it must already be valid list content,
	 * such as '1','2'.
	 */
	public static void deleteOtherChannels(SQLiteDatabase database,
			String otherChannelIds) {
		if (null != database) {
			database.delete(TABLE_NAME, COLUMN_CHANNEL_ID + " not in("
					+ otherChannelIds + ")", null);
		}
	}

	/***
	 * 查找所有用户
	 */
	public static ArrayList<FindUser> queryAll() {
		return queryUsers(false, null, 0, 0);
	}

	/**
	 * Counts by fetching the matching rows and reading getCount. It returns 0 if the query throws.
	 */
	public static int countByChannel(String channelId) {
		Cursor cursor = null;
		int count = 0;
		try {
			String where = COLUMN_CHANNEL_ID + "=?";
			cursor = BlogApplication.getInstance().appDbHelper
					.getReadableDb()
					.query(TABLE_NAME, COLUMNS, where,
							new String[] { channelId }, null, null, null);
			if (null != cursor) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CursorUtils.closeCursor(cursor);
		}
		return count;
	}

	/***
	 * 查询所有
	 * 
	 * @param channelId
	 */
	public static ArrayList<FindUser> queryByChannel(String channelId) {
		return queryUsers(false, channelId, 0, 0);
	}

	/***
	 * 分页查询
	 * 
	 * @param channelId
	 * @param skip
	 * @param pageSize
	 */
	public static ArrayList<FindUser> queryPage(String channelId, int skip,
			int pageSize) {
		return queryUsers(true, channelId, skip, pageSize);
	}

	/**
	 * With limit false, every match is returned. A null or empty channelId drops the filter, so
	 * queryByChannel("") reads all channels, just like queryAll.
	 */
	private static ArrayList<FindUser> queryUsers(boolean limit,
			String channelId, int skip, int pageSize) {
		ArrayList<FindUser> users = new ArrayList<FindUser>();
		Cursor cursor = null;
		try {
			String where = null;
			String[] whereArgs = null;
			if (!TextUtils.isEmpty(channelId)) {
				where = COLUMN_CHANNEL_ID + "=?";
				whereArgs = new String[] { channelId };
			}
			String pageSql = "";
			if (limit) {
				// LIMIT and OFFSET are added to the ORDER BY text. For example, skip 20 and
				// pageSize 10 give "_id DESC LIMIT 10 OFFSET 20", which is rows 21 to 30 counted
				// from the newest.
				pageSql = " LIMIT " + pageSize + " OFFSET " + skip;
			}
			cursor = BlogApplication
					.getInstance()
					.appDbHelper
					.getReadableDb()
					.query(TABLE_NAME, COLUMNS, where, whereArgs, null, null,
							ORDER_BY_ID_DESC + pageSql);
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

		// This runs even after a failed query; an empty list returns at once. Flags stored in
		// CmsFindAttentionTable replace the is_attention values just read.
		CmsFindAttentionTable.fillUserAttention(users);
		return users;
	}

	/***
	 * 保存用户
	 * 
	 * @param users
	 */
	public static void saveAll(List<FindUser> users, String channelId) {
		if (null == users || users.size() == 0) {
			return;
		}
		SQLiteDatabase database = BlogApplication.getInstance()
				.appDbHelper.getWritableDb();
		database.beginTransaction();
		try {
			for (FindUser user : users) {
				ContentValues values = new ContentValues();
				String uid = user.getUid();
				// A non-empty channelId argument replaces each user's own channel. A null or empty
				// one keeps the user's channel, which refreshAttention relies on when it passes
				// null.
				String rowChannelId = TextUtils.isEmpty(channelId) ? user
						.getChannelId() : String.valueOf(channelId);
				values.put(COLUMN_USER_NICK, user.getUser_nick());
				values.put(COLUMN_USER_PIC, user.getUser_pic());
				values.put(COLUMN_FANS_NUM, user.getFans_num());
				values.put(COLUMN_IS_ATTENTION, user.getIs_attention());
				// The key is uid plus channel, so the same uid saved under two channels makes two
				// rows.
				int updateCount = database.update(TABLE_NAME, values,
						COLUMN_UID + "=? and " + COLUMN_CHANNEL_ID + "=?",
						new String[] { uid, rowChannelId });
				if (updateCount == 0) {
					values.put(COLUMN_UID, uid);
					values.put(COLUMN_CHANNEL_ID, rowChannelId);
					database.insert(TABLE_NAME, null, values);
				}
			}
			database.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			// endTransaction may itself throw SQLiteFullException while committing. It is caught
			// and logged here rather than passed to the caller.
			try {
				database.endTransaction();
			} catch (SQLiteFullException se) {
				se.printStackTrace();
			}
		}
	}

	/***
	 * 刷新关注标识
	 * 
	 * @param cmsUserList
	 */
	public static void refreshAttention(List<FindUser> cmsUserList) {
		if (null != cmsUserList && cmsUserList.size() > 0) {
			// The old rows must be read before deleteAll wipes them. Because queryAll fills flags
			// from CmsFindAttentionTable, the flags copied below already include those.
			List<FindUser> oldCmsUserList = queryAll();
			deleteAll();
			if (null != oldCmsUserList && oldCmsUserList.size() > 0) {
				for (FindUser user : cmsUserList) {
					String channelId = user.getChannelId();
					// Copies is_attention from the old row with the same channel_id and uid.
					for (FindUser oldUser : oldCmsUserList) {
						if (channelId.equals(oldUser.getChannelId())
								&& TextUtils.equals(user.getUid(), oldUser.getUid())) {
							user.setIs_attention(oldUser.getIs_attention());
							break;
						}
					}
				}
			}
			// Old rows that are not in cmsUserList are gone after this. A null or empty input
			// returns before anything is deleted.
			saveAll(cmsUserList, null);
		}
	}

}

/*
 * Caches message-comment records (UserMessage) in the message_comment table of the per-user
 * database reached through BlogApplication's userDbHelper. The table must exist (createTable)
 * before the other calls work on it. saveAll turns each message into column values and upserts it
 * by mid inside one transaction. loadAll reads every row back into UserMessage objects, newest
 * time first, and rows can be removed one mid at a time or all at once.
 */
package com.sina.sinablog.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.cache.UserDbHelper;
import com.sina.sinablog.models.jsonui.UserMessage;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageCommentDao {
	public static final String tableName = "message_comment";
	
	public static final String idColumn = "_id";
	public static final String articleIdColumn = "article_id";
	public static final String articleTitleColumn = "article_title";
	public static final String midColumn = "mid";
	public static final String timeColumn = "time";
	public static final String uidColumn = "uid";
	public static final String nickColumn = "nick";
	public static final String contentColumn = "content";
	public static final String profileImgColumn = "profile_img";
	public static final String parentColumn = "parent";
	public static final String srcUserIdColumn = "src_user_id";
	public static final String srcUserNameColumn = "src_user_name";
	public static final String srcContentColumn = "src_content";
	public static final String srcUserPicColumn = "src_user_pic";
	public static final String msgTypeColumn = "msg_type";
	public static final String commentContainGifColumn = "comment_containGif";
	public static final String srcContainGifColumn = "src_containGif";

	public static final String orderByIdDesc = "_id DESC";
	public static final String orderByTimeDesc = "time DESC";

	/**
	 * Lists the table's columns in the same order that createTable declares them.
	 */
	private static final String[] columns = {
		"_id", "article_id", "article_title",
		"mid", "time", "uid", "nick", "content",
		"profile_img", "parent", "src_user_id",
		"src_user_name", "src_content", "src_user_pic",
		"msg_type", "comment_containGif", "src_containGif"
	};
	
	/**
	 * Leaves _id out, so an insert gets a fresh autoincrement key and an update never changes the
	 * key. The two gif flags are stored as 1 or 0.
	 */
	private static ContentValues toContentValues(UserMessage message) {
		ContentValues values = new ContentValues();
		values.put("article_id", message.getArticle_id());
		values.put("article_title", message.getArticle_title());
		values.put("mid", message.getMid());
		values.put("time", message.getTime());
		values.put("uid", message.getUid());
		values.put("nick", message.getNick());
		values.put("content", message.getContent());
		values.put("profile_img", message.getProfile_img());
		values.put("parent", message.getParent());
		values.put("src_user_id", message.getSrc_user_id());
		values.put("src_user_name", message.getSrc_user_name());
		values.put("src_content", message.getSrc_content());
		values.put("src_user_pic", message.getSrc_user_pic());
		values.put("msg_type", message.getMsg_type());
		values.put("comment_containGif", message.comment_containGif ? 1 : 0);
		values.put("src_containGif", message.src_containGif ? 1 : 0);
		return values;
	}
	
	/**
	 * Reads columns by fixed position 1 to 16 and skips _id. This works only because loadAll uses
	 * SELECT * and createTable declares the columns in this order, so adding a column earlier in
	 * the schema would shift every index. Positions 5 (uid) and 6 (nick) fill the comment-user
	 * fields, and any nonzero gif value becomes true.
	 */
	private static UserMessage cursorToMessage(Cursor cursor) {
		UserMessage message = new UserMessage();
		message.setArticle_id(cursor.getString(1));
		message.setArticle_title(cursor.getString(2));
		message.mid = cursor.getString(3);
		message.setTime(cursor.getString(4));
		message.setComment_user_id(cursor.getString(5));
		message.setComment_user_nick(cursor.getString(6));
		message.setContent(cursor.getString(7));
		message.profile_img = cursor.getString(8);
		message.parent = cursor.getString(9);
		message.setSrc_user_id(cursor.getString(10));
		message.setSrc_user_name(cursor.getString(11));
		message.setSrc_content(cursor.getString(12));
		message.setSrc_user_pic(cursor.getString(13));
		message.setMsg_type(cursor.getInt(14));
		message.comment_containGif = cursor.getInt(15) == 0 ? false : true;
		message.src_containGif = cursor.getInt(16) == 0 ? false : true;
		return message;
	}
	
	/**
	 * IF NOT EXISTS means a repeated call leaves an existing table and its rows as they are. Rows
	 * inserted without msg_type get 1, and rows inserted without the gif flags get 0.
	 */
	public static void createTable(SQLiteDatabase db) {
		String createTable = "CREATE TABLE IF NOT EXISTS " + tableName
			+ "(" + idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ articleIdColumn + " TEXT,"
			+ articleTitleColumn + " TEXT,"
			+ midColumn + " TEXT,"
			+ timeColumn + " TEXT,"
			+ uidColumn + " TEXT,"
			+ nickColumn + " TEXT,"
			+ contentColumn + " TEXT,"
			+ profileImgColumn + " TEXT,"
			+ parentColumn + " TEXT,"
			+ srcUserIdColumn + " TEXT,"
			+ srcUserNameColumn + " TEXT,"
			+ srcContentColumn + " TEXT,"
			+ srcUserPicColumn + " TEXT,"
			+ msgTypeColumn + " INTEGER DEFAULT 1,"
			+ commentContainGifColumn + " INTEGER DEFAULT 0,"
			+ srcContainGifColumn + " INTEGER DEFAULT 0)";
		
		db.execSQL(createTable);
	}
	
	/**
	 * Removes every row whose mid equals the given value, which is bound as a parameter.
	 */
	public static void deleteByMid(String mid) {
		SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
		
		String whereClause = midColumn + "=?";
		String[] whereArgs = new String[] {mid};
		db.delete(tableName, whereClause, whereArgs);
	}
	
	/**
	 * Requires userDbHelper to be set, because it is used here without a null check.
	 */
	public static void deleteAll() {
		SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
		db.delete(tableName, null, null);
	}
	
	public static List<UserMessage> loadAll() {
		
		Cursor cursor = null;
		List<UserMessage> messageList = new ArrayList<UserMessage>();

		try {
			// time is a TEXT column, so DESC compares strings character by character; for example
			// "9" comes before "10".
			String sql = "SELECT * FROM " + tableName + " order by " + MessageCommentDao.orderByTimeDesc;
			cursor = BlogApplication.getInstance().userDbHelper.getReadableDb().rawQuery(sql, null);
			
			// moveToFirst returns false for an empty table, which leaves the list empty.
			if (null != cursor && cursor.moveToFirst()) {
				do {
					UserMessage message = cursorToMessage(cursor);
					messageList.add(message);
				} while(cursor.moveToNext());
			}
			
		} catch (Exception e) {
			// Any failure is logged and swallowed, and the caller gets whatever rows were read
			// before it, possibly none.
			e.printStackTrace();
		} finally {
			// Runs on success and on failure, so the cursor is released even when cursorToMessage
			// throws.
			CursorUtils.closeCursor(cursor);
		}
		
		return messageList;
	}
	
	/**
	 * Upserts each message by mid: it updates first and inserts when no row matched. A later
	 * message in the list with a mid already seen overwrites the row the earlier one wrote.
	 */
	public static void saveAll(List<UserMessage> messages) {
		if (null == messages) {
			return;
		}

		UserDbHelper userDbHelper = BlogApplication.getInstance().userDbHelper;
		// Returns without writing anything when the helper is absent.
		if (null == userDbHelper) {
			return;
		}

		SQLiteDatabase db = userDbHelper.getWritableDb();
        db.beginTransaction();
        
		try {
			for (UserMessage message : messages) {
				String mid = message.getMid();

				ContentValues values = toContentValues(message);
				
				String whereClause = "mid=?";
				String[] whereArgs = new String[]{mid};
				
				// All writes share one transaction, so a SQLiteException anywhere in the loop
				// rolls back the whole batch.
				int count = db.update(tableName, values, whereClause, whereArgs);
				
				// update returns the number of rows it changed, and zero means no row has this mid
				// yet.
				if (count == 0) {
					db.insert(tableName, null, values);
				}
			}

			// Reached only if every write succeeded. Without this flag, endTransaction rolls back
			// instead of committing.
			db.setTransactionSuccessful();
		} catch(SQLiteException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
}

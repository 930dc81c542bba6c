/*
 * Caches feed samples (FeedSample) per program in program_list, one row per pair of article id and
 * program pid. saveSamples upserts one program's batch in a transaction, and loadByPid reads a
 * program's rows newest feed_time first. The delete methods remove rows by article, by pid, by
 * pids outside a list, or all at once. The pid column is written only on insert and is not copied
 * back into FeedSample when rows are read.
 */
package com.sina.sinablog.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.cache.UserDbHelper;
import com.sina.sinablog.models.jsonui.FeedSample;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class ProgramListDao {
	
	public static final String tableName = "program_list";
	
	public static final String idColumn = "_id";
	public static final String articleIdColumn = "article_id";
	public static final String articleTitleColumn = "article_title";
	public static final String blogUidColumn = "blog_uid";
	public static final String commentNumColumn = "comment_num";
	public static final String contentColumn = "content";
	public static final String feedTimeColumn = "feed_time";
	public static final String feedUserNickColumn = "feed_user_nick";
	public static final String hitsNumColumn = "hits_num";
	public static final String isVideoColumn = "is_video";
	public static final String likeNumColumn = "like_num";
	public static final String picUrlColumn = "pic_url";
	public static final String resumeColumn = "resume";
	public static final String userPicColumn = "user_pic";
	public static final String vipTypeColumn = "vip_type";
    public static final String isReadColumn = "is_read";
    public static final String pidColumn = "pid";

	private static final String orderByFeedTimeDesc = feedTimeColumn + " DESC";
	
	/**
	 * _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse the id of a deleted
	 * highest row. comment_num, hits_num and is_video are TEXT columns that cursorToSample reads
	 * with getInt.
	 */
	public static final String createTableSql = "CREATE TABLE IF NOT EXISTS " + ProgramListDao.tableName +
            " (" + ProgramListDao.idColumn + " INTEGER PRIMARY KEY, " +
            ProgramListDao.articleIdColumn + " TEXT, " +
            ProgramListDao.articleTitleColumn + " TEXT, " +
            ProgramListDao.blogUidColumn + " TEXT, " +
            ProgramListDao.commentNumColumn + " TEXT, " +
            ProgramListDao.contentColumn + " TEXT, " +
            ProgramListDao.feedTimeColumn + " TEXT," +
            ProgramListDao.feedUserNickColumn + " TEXT, " +
            ProgramListDao.hitsNumColumn + " TEXT, " +
            ProgramListDao.isVideoColumn + " TEXT, " +
            ProgramListDao.likeNumColumn + " INTEGER DEFAULT 0, " +
            ProgramListDao.picUrlColumn + " TEXT, " +
            ProgramListDao.resumeColumn + " TEXT, " +
            ProgramListDao.userPicColumn + " TEXT, " +
            ProgramListDao.vipTypeColumn + " INTEGER DEFAULT 0, " +
            ProgramListDao.isReadColumn + " INTEGER DEFAULT 0, " +
            ProgramListDao.pidColumn + " TEXT)";
	
	/**
	 * Projection for loadByPid. Its order does not matter, because cursorToSample looks columns up
	 * by name.
	 */
	private static final String[] columns = {
		idColumn, articleIdColumn, articleTitleColumn, blogUidColumn, commentNumColumn,
		contentColumn, feedTimeColumn, feedUserNickColumn, hitsNumColumn, isVideoColumn,
		likeNumColumn, picUrlColumn, resumeColumn, userPicColumn, vipTypeColumn, isReadColumn,pidColumn
	};
	
	/**
	 * is_read becomes true only for the value 1. saveSamples never writes is_read, so updates keep
	 * the stored value and inserts get 0.
	 */
	private static FeedSample cursorToSample(Cursor cursor) {
		FeedSample sample = new FeedSample();
		sample.setId(cursor.getInt(cursor.getColumnIndex(idColumn)));
		sample.article_id = cursor.getString(cursor.getColumnIndex(articleIdColumn));
		sample.article_title = cursor.getString(cursor.getColumnIndex(articleTitleColumn));
		sample.blog_uid = cursor.getString(cursor.getColumnIndex(blogUidColumn));
		sample.comment_num = cursor.getInt(cursor.getColumnIndex(commentNumColumn));
		sample.content = cursor.getString(cursor.getColumnIndex(contentColumn));
		sample.feed_time = cursor.getString(cursor.getColumnIndex(feedTimeColumn));
		sample.feed_user_nick = cursor.getString(cursor.getColumnIndex(feedUserNickColumn));
		sample.hits_num = cursor.getInt(cursor.getColumnIndex(hitsNumColumn));
		sample.is_video = cursor.getInt(cursor.getColumnIndex(isVideoColumn));
		sample.like_num = cursor.getInt(cursor.getColumnIndex(likeNumColumn));
		sample.pic_url = cursor.getString(cursor.getColumnIndex(picUrlColumn));
		sample.resume = cursor.getString(cursor.getColumnIndex(resumeColumn));
		sample.user_pic = cursor.getString(cursor.getColumnIndex(userPicColumn));
		sample.vip_type = cursor.getInt(cursor.getColumnIndex(vipTypeColumn));
		sample.is_read = cursor.getInt(cursor.getColumnIndex(isReadColumn)) == 1;
		return sample;
	}
	
	public static void createTable(SQLiteDatabase db) {
		db.execSQL(createTableSql);
	}
	
	/**
	 * Removes the article under every pid it is cached for.
	 */
	public static void deleteByArticleId(String articleId) {
		if (null == BlogApplication.getInstance().userDbHelper) {
			return;
		}
		SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
		String whereClause = articleIdColumn + "=?";
		String[] whereArgs = new String[] {articleId};
		db.delete(tableName, whereClause, whereArgs);
	}
	
	public static void deleteAll() {
        if (null == BlogApplication.getInstance().userDbHelper) {
            return;
        }

		SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
		db.delete(tableName, null, null);
	}

	/**
	 * Removes all cached samples of one program.
	 */
	public static void deleteByPid(String pid) {
		if (null == BlogApplication.getInstance().userDbHelper) {
			return;
		}
		SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
		String whereClause = pidColumn + "=?";
		String[] whereArgs = new String[] {pid};
		db.delete(tableName, whereClause, whereArgs);
	}
    /**
     *批量删除专辑pid为不在pids数组内的数据
     * @param db
     * @param pids
     */
    public static void deleteNotInPids(SQLiteDatabase db, String pids) {
        if (null != db) {
            // Example: "1, 2" becomes "pid not in(?,?)" with the trimmed arguments "1" and "2".
            // Rows with a NULL pid survive, because NOT IN on NULL is not true.
            String[] whereArgs = pids.split(",");
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < whereArgs.length; i++) {
                if (i > 0) {
                    placeholders.append(',');
                }
                placeholders.append('?');
                whereArgs[i] = whereArgs[i].trim();
            }
            db.delete(tableName, pidColumn + " not in(" + placeholders + ")", whereArgs);
        }
    }
	/**
	 * 根据专辑ID 获取Samples
	 * @param pid
	 * @return
     */
    public static ArrayList<FeedSample> loadByPid(int pid) {

		ArrayList<FeedSample> result = new ArrayList<FeedSample>();
		if (null == BlogApplication.getInstance().userDbHelper) {
			return result;
		}
		
		Cursor cursor = null;
		try {
			// The int is concatenated as a number. The pid column has TEXT affinity, so SQLite
			// compares the literal as text, and 12 matches a stored "12" but not "012".
			String selection = pidColumn + "=" + pid;

			// feed_time is TEXT, so the DESC order is string order.
			cursor = BlogApplication.getInstance().userDbHelper.getReadableDb()
					.query(tableName, columns, selection, null, null, null,
							orderByFeedTimeDesc);
			
			if (null != cursor && cursor.moveToFirst()) {

				do {
					FeedSample sample = cursorToSample(cursor);
					result.add(sample);
				} while(cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CursorUtils.closeCursor(cursor);
		}
		
		return result;
	}

	/**
	 * Returns without touching the table for a null or empty list. Each sample is upserted under
	 * the given pid; the flag argument is not read here.
	 */
	public static void saveSamples(List<FeedSample> samples, boolean flag, String pid) {
		
		if (null == samples || samples.size() == 0) {
			return;
		}

		UserDbHelper userDbHelper = BlogApplication.getInstance().userDbHelper;
		if (null == userDbHelper) {
			return;
		}
		
		SQLiteDatabase db = userDbHelper.getWritableDb();
        db.beginTransaction();
        
		try {
			for (FeedSample sample : samples) {
				
				ContentValues values = new ContentValues();
				String article_id = sample.article_id;
				values.put(articleIdColumn, article_id);
				values.put(articleTitleColumn, sample.article_title);
				values.put(blogUidColumn, sample.blog_uid);
				values.put(commentNumColumn, sample.comment_num);
				values.put(contentColumn, sample.content);
				values.put(feedTimeColumn, sample.feed_time);
				values.put(feedUserNickColumn, sample.feed_user_nick);
				values.put(hitsNumColumn, sample.hits_num);
				values.put(isVideoColumn, sample.is_video);
				values.put(likeNumColumn, sample.like_num);
				values.put(picUrlColumn, sample.pic_url);
				values.put(resumeColumn, sample.resume);
				values.put(userPicColumn, sample.user_pic);
				values.put(vipTypeColumn, sample.vip_type);

				// Matching on both article_id and pid lets the same article be cached under
				// several programs as separate rows.
				int result = db.update(tableName, values, articleIdColumn + "=? and " + pidColumn + "=?",
                        new String[]{article_id, String.valueOf(pid)});

				// pid is added only for the insert, because a successful update already matched
				// it.
				if (result == 0) {
					values.put(pidColumn, pid);
					db.insert(tableName, null, values);
				}
			}

			// Commits only when every write succeeded; otherwise endTransaction rolls back the
			// whole batch.
			db.setTransactionSuccessful();
		} catch(SQLiteException e) {
			e.printStackTrace();
		} finally {
            // endTransaction performs the commit. A SQLiteFullException raised here is logged
            // instead of reaching the caller.
            try {
                db.endTransaction();
            } catch (SQLiteFullException e) {
                e.printStackTrace();
            }
		}
	}
}

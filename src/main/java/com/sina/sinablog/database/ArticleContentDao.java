/*
 * Keeps a local SQLite copy of blog articles in the article_content table, looked up by the
 * article_id text column rather than the integer _id. buildValues and cursorToArticle are the two
 * halves of the mapping between an Article and a row: saveArticle and updateArticle write through
 * the first, and getArticle reads through the second. The other writers each touch a narrow set of
 * columns, such as the like count, the favourite flag, profile and counter fields, or class id and
 * name, so a partial refresh leaves the rest of the row alone. Every method gets the database from
 * the application's appDbHelper on each call, and the class holds no state of its own.
 */
package com.sina.sinablog.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.utils.CursorUtils;

/**
 * 博文本地存储
 * 
 */
public class ArticleContentDao implements BaseColumns {

    public static final String TABLE_NAME = "article_content";
    public static final String COLUMN_ARTICLE_ID = "article_id";
    public static final String COLUMN_ARTICLE_TITLE = "article_title";
    public static final String COLUMN_BLOG_UID = "blog_uid";
    public static final String COLUMN_BLOG_NAME = "blog_name";
    public static final String COLUMN_USER_NICK = "user_nick";
    public static final String COLUMN_USER_PIC = "user_pic";
    public static final String COLUMN_USER_BGPIC = "user_bgpic";
    public static final String COLUMN_PUBDATE = "article_pubdate";
    public static final String COLUMN_UPDATE_DATE = "article_uppdate";
    public static final String COLUMN_READ_NUM = "article_read_num";
    public static final String COLUMN_COMMENT_COUNT = "comment_count";
    public static final String COLUMN_LIKE_NUM = "like_num";
    public static final String COLUMN_CONTENT_DESC = "content_desc";
    public static final String COLUMN_ALLOW_COMMENT = "allow_comment";
    public static final String COLUMN_ALLOW_REPOST = "allow_repost";
    public static final String COLUMN_IS_REPOST = "is_repost";
    public static final String COLUMN_IS_SECRET = "is_secret";
    public static final String COLUMN_IS_LIKE = "is_like";
    public static final String COLUMN_IS_ATTENTION = "is_attention";
    public static final String COLUMN_IS_FAVOURITE = "is_favourite";
    public static final String COLUMN_STATUS = "article_status";
    public static final String COLUMN_CLASS_ID = "class_id";
    public static final String COLUMN_CLASS_NAME = "class_name";
    public static final String COLUMN_IS_COLLECT = "is_collect";
    public static final String COLUMN_EXTEND = "article_extend";
    public static final String COLUMN_VIP_TYPE = "vip_type";
    public static final String COLUMN_ARTICLE_TAG = "article_tag";
    /**
     * The integer defaults make a row inserted without them read as allowing comments and reposts,
     * with status 1 and every other flag 0. is_collect has no default and stays null until it is
     * written. article_id carries no uniqueness constraint, which is why saving goes through
     * update-then-insert.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS article_content (_id INTEGER PRIMARY KEY, article_id TEXT, article_title TEXT, blog_uid TEXT, blog_name TEXT, user_nick TEXT, user_pic TEXT, user_bgpic TEXT, article_pubdate TEXT, article_uppdate TEXT, article_read_num INTEGER DEFAULT 0, comment_count INTEGER DEFAULT 0, like_num INTEGER DEFAULT 0, allow_comment INTEGER DEFAULT 1, allow_repost INTEGER DEFAULT 1, is_repost INTEGER DEFAULT 0, is_secret INTEGER DEFAULT 0, is_like INTEGER DEFAULT 0, article_status INTEGER DEFAULT 1, is_attention INTEGER DEFAULT 0, is_favourite INTEGER DEFAULT 0, is_collect INTEGER, vip_type INTEGER DEFAULT 0, class_id INTEGER DEFAULT 0, class_name TEXT, content_desc TEXT, article_extend TEXT,article_tag TEXT)";
    public static final String DROP_TABLE_SQL = "drop table if exists article_content";
    
    
    private static final String TAG = ArticleContentDao.class.getSimpleName();
	
    /**
     * Fills the 21 columns that mirror Article fields. It leaves out is_favourite, is_like,
     * is_collect, blog_name, content_desc and article_extend, so an update built from it keeps
     * those columns unchanged, and an insert gives them their column default: 0 for the two flags
     * and null for the rest.
     */
    private static ContentValues buildValues(Article article) {
    	ContentValues values = new ContentValues();
    	values.put(COLUMN_ARTICLE_ID, article.getArticle_id());
		values.put(COLUMN_ARTICLE_TITLE, article.getArticle_title());
		values.put(COLUMN_PUBDATE, article.getArticle_pubdate());
		values.put(COLUMN_UPDATE_DATE, article.getArticle_uppdate());
		values.put(COLUMN_BLOG_UID, article.getBlog_uid());
		values.put(COLUMN_VIP_TYPE, article.getVip_type());
		values.put(COLUMN_USER_NICK, article.getUser_nick());
		values.put(COLUMN_USER_PIC, article.getUser_pic());
		values.put(COLUMN_USER_BGPIC, article.getUser_bgpic());
		values.put(COLUMN_COMMENT_COUNT, article.getComment_count());
		values.put(COLUMN_LIKE_NUM, article.getLike_num());
		values.put(COLUMN_READ_NUM, article.getArticle_read_num());
		values.put(COLUMN_IS_SECRET, article.getIs_secret());
		values.put(COLUMN_IS_REPOST, article.getIs_repost());
		values.put(COLUMN_IS_ATTENTION, article.getIs_attention());
		values.put(COLUMN_ALLOW_COMMENT, article.getAllow_comment());
		values.put(COLUMN_ALLOW_REPOST, article.getAllow_repost());
		values.put(COLUMN_STATUS, article.getArticle_status());
		values.put(COLUMN_CLASS_ID, article.getClass_id());
		values.put(COLUMN_CLASS_NAME, article.getClass_name());
		values.put(COLUMN_ARTICLE_TAG, article.getArticle_tag());
    	return values;
    }
    
    /**
     * Reads back exactly the columns buildValues writes, each looked up by name, and the caller
     * must already have placed the cursor on a row. The favourite flag, the row id and the other
     * columns buildValues skips are not filled in.
     */
    private static Article cursorToArticle(Cursor c) {
    	Article article = new Article();
		article.setArticle_id(c.getString(c.getColumnIndex(COLUMN_ARTICLE_ID)));
		article.setArticle_title(c
				.getString(c.getColumnIndex(COLUMN_ARTICLE_TITLE)));
		article.setArticle_pubdate(c.getString(c
				.getColumnIndex(COLUMN_PUBDATE)));
		article.setArticle_uppdate(c.getString(c
				.getColumnIndex(COLUMN_UPDATE_DATE)));
		article.setBlog_uid(c.getString(c.getColumnIndex(COLUMN_BLOG_UID)));
		article.setVip_type(c.getInt(c.getColumnIndex(COLUMN_VIP_TYPE)));
		article.setUser_nick(c.getString(c.getColumnIndex(COLUMN_USER_NICK)));
		article.setUser_pic(c.getString(c.getColumnIndex(COLUMN_USER_PIC)));
		article.setUser_bgpic(c.getString(c.getColumnIndex(COLUMN_USER_BGPIC)));
		article.setComment_count(c.getInt(c.getColumnIndex(COLUMN_COMMENT_COUNT)));
		article.setLike_num(c.getInt(c.getColumnIndex(COLUMN_LIKE_NUM)));
		article.setArticle_read_num(c.getInt(c
				.getColumnIndex(COLUMN_READ_NUM)));
		article.setIs_secret(c.getInt(c.getColumnIndex(COLUMN_IS_SECRET)));
		article.setIs_repost(c.getInt(c.getColumnIndex(COLUMN_IS_REPOST)));
		article.setIs_attention(c.getInt(c.getColumnIndex(COLUMN_IS_ATTENTION)));
		article.setAllow_comment(c.getInt(c.getColumnIndex(COLUMN_ALLOW_COMMENT)));
		article.setAllow_repost(c.getInt(c.getColumnIndex(COLUMN_ALLOW_REPOST)));
		article.setArticle_status(c.getInt(c.getColumnIndex(COLUMN_STATUS)));
		article.setClass_id(c.getInt(c.getColumnIndex(COLUMN_CLASS_ID)));
		article.setClass_name(c.getString(c.getColumnIndex(COLUMN_CLASS_NAME)));
		article.setArticle_tag(c.getString(c.getColumnIndex(COLUMN_ARTICLE_TAG)));

		return article;
    }

    /**
     * Maps the first row whose article_id matches. An empty or null id is logged and yields null,
     * and so do no match and any exception from the query or the mapping; the exception is printed
     * and swallowed.
     */
    public static Article getArticle(String articaleId) {
		if (TextUtils.isEmpty(articaleId)) {
			Logger.error(TAG, "article id is null !");
			return null;
		}
		Cursor c = null;
		try {
			c = BlogApplication.getInstance().appDbHelper.getWritableDb()
					.query(TABLE_NAME, null, COLUMN_ARTICLE_ID + "=?",
							new String[] { articaleId }, null, null, null);
			if (c != null && c.moveToFirst()) {
				return cursorToArticle(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the return from inside the try, so the cursor is
			// released only after mapping has finished.
			CursorUtils.closeCursor(c);
		}
		return null;
	}

	/**
	 * 更新文章的点赞量
	 */
	public static void updateLikeNum(String articaleId, int likeNum) {
		if (TextUtils.isEmpty(articaleId)) {
			return;
		}
		// Only like_num changes, and a missing row makes this a silent no-op. Only SQLException is
		// caught, so other runtime exceptions reach the caller.
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_LIKE_NUM, likeNum);

			BlogApplication.getInstance().appDbHelper.getWritableDb()
					.update(TABLE_NAME, values, COLUMN_ARTICLE_ID + "=?",
							new String[] { articaleId });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新文章信息
	 */
	public static void updateArticleInfo(Article article) {
		if (article == null) {
			return;
		}
		// Refreshes the author profile and counter fields plus the favourite flag and the tag,
		// leaving title, dates, class and permission flags as stored. Nothing is inserted when no
		// row has this article_id.
		ContentValues values = new ContentValues();
		values.put(COLUMN_USER_NICK, article.getUser_nick());
		values.put(COLUMN_USER_PIC, article.getUser_pic());
		values.put(COLUMN_USER_BGPIC, article.getUser_bgpic());
		values.put(COLUMN_COMMENT_COUNT, article.getComment_count());
		values.put(COLUMN_IS_FAVOURITE, article.getIs_favourite());
		values.put(COLUMN_LIKE_NUM, article.getLike_num());
		values.put(COLUMN_READ_NUM, article.getArticle_read_num());
		values.put(COLUMN_VIP_TYPE, article.getVip_type());
		values.put(COLUMN_ARTICLE_TAG, article.getArticle_tag());

		BlogApplication.getInstance().appDbHelper.getWritableDb()
				.update(TABLE_NAME, values, COLUMN_ARTICLE_ID + "=?",
						new String[] { article.getArticle_id() });
	}

	/**
	 * 入库某篇文章
	 * 
	 * @param article
	 */
	public static void saveArticle(Article article) {
		if (article == null) {
			return;
		}
		SQLiteDatabase db = BlogApplication.getInstance().appDbHelper
				.getWritableDb();
		// Upsert by article_id: the update runs first, and a new row is inserted only when no row
		// matched. insert returns -1 on failure, so the id > 0 check keeps that from being written
		// back; on success the new _id is narrowed to int and stored on the Article. If a row
		// already existed, the Article's id is left untouched.
		ContentValues values = buildValues(article);
		int count = db.update(TABLE_NAME, values, COLUMN_ARTICLE_ID + "=?",
				new String[] { article.getArticle_id() });
		if (count == 0) {
			long id = db.insert(TABLE_NAME, null, values);
			if (id > 0) {
				article.setId((int) id);
			}
		}
	}

	/**
	 * 修改是否收藏了该文章
	 * 
	 * @param article
	 */
	public static void updateFavourite(Article article) {
		if (article == null) {
			return;
		}
		// Writes only is_favourite, a flag buildValues never sets, so the favourite state survives
		// later calls to saveArticle or updateArticle.
		ContentValues values = new ContentValues();
		values.put(COLUMN_IS_FAVOURITE, article.getIs_favourite());
		BlogApplication.getInstance().appDbHelper.getWritableDb()
				.update(TABLE_NAME, values, COLUMN_ARTICLE_ID + "=?",
						new String[] { article.getArticle_id() });
	}

	/**
	 * Makes the same single-column change as updateFavourite but takes a bare article id, so a
	 * caller without an Article can still set the flag. An empty or null id does nothing.
	 */
	public static void updateFavouriteById(String id, int isFavourite) {
		if (TextUtils.isEmpty(id)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(COLUMN_IS_FAVOURITE, isFavourite);
		BlogApplication.getInstance().appDbHelper.getWritableDb()
				.update(TABLE_NAME, values, COLUMN_ARTICLE_ID + "=?",
						new String[] { id });
	}

	/**
	 * 更新文章内容
	 * 
	 * @param article
	 */
	public static void updateArticle(Article article) {
		if (article == null) {
			return;
		}
		// Rewrites the same columns saveArticle does but never inserts. With no row for this
		// article_id the call changes nothing, and the Article's id is not set.
		ContentValues values = buildValues(article);

		String[] args = { article.getArticle_id() };
		BlogApplication.getInstance().appDbHelper.getWritableDb()
				.update(TABLE_NAME, values, COLUMN_ARTICLE_ID + "=?", args);
	}

	/**
	 * Removes every row whose article_id matches; an empty or null id is ignored.
	 */
	public static void deleteArticle(String articleId) {
		if (TextUtils.isEmpty(articleId)) {
			return;
		}
		BlogApplication
				.getInstance()
				.appDbHelper
				.getWritableDb()
				.delete(ArticleContentDao.TABLE_NAME,
						ArticleContentDao.COLUMN_ARTICLE_ID + "=?",
						new String[] { articleId });
	}

	/**
	 * The null where clause deletes every row whatever its blog_uid, whereas clearClass and
	 * updateClassName filter by the logged-in uid.
	 */
	public static void clearAll() {
		BlogApplication.getInstance().appDbHelper.getWritableDb()
				.delete(TABLE_NAME, null, null);
	}

	/**
	 * Detaches the logged-in user's articles from a class by setting class_id to 0, which is also
	 * the column default, and class_name to an empty string.
	 */
	public static void clearClass(int classId) {
		ContentValues contentValue = new ContentValues();
		contentValue.put(ArticleContentDao.COLUMN_CLASS_ID, 0);
		contentValue.put(ArticleContentDao.COLUMN_CLASS_NAME, "");
		// This check runs before the filter is built, so a missing database ends the call quietly;
		// the handle is fetched again for the update.
		if (BlogApplication.getInstance().appDbHelper.getWritableDb() == null) {
			return;
		}

		// The filter is built as literal text with no bound arguments: the uid is appended as
		// getLoginUid returns it, and for class 5 the text ends in class_id=5.
		StringBuffer sbuffer = new StringBuffer();
		sbuffer.append(ArticleContentDao.COLUMN_BLOG_UID).append("=")
				.append(BlogApplication.getInstance().getLoginUid());
		sbuffer.append(" and ");
		sbuffer.append(ArticleContentDao.COLUMN_CLASS_ID).append("=")
				.append(classId);
		String where = sbuffer.toString();
		BlogApplication.getInstance().appDbHelper.getWritableDb()
				.update(ArticleContentDao.TABLE_NAME, contentValue, where, null);
	}

	/**
	 * Renames a class on the logged-in user's rows that already carry classId. class_id is written
	 * back with its own value, so only class_name actually changes.
	 */
	public static void updateClassName(final int classId, String desc) {
		ContentValues contentValue = new ContentValues();
		contentValue.put(ArticleContentDao.COLUMN_CLASS_ID, classId);
		contentValue.put(ArticleContentDao.COLUMN_CLASS_NAME, desc);
		if (BlogApplication.getInstance().appDbHelper.getWritableDb() == null) {
			return;
		}

		StringBuffer sbuffer = new StringBuffer();
		sbuffer.append(ArticleContentDao.COLUMN_BLOG_UID).append("=")
				.append(BlogApplication.getInstance().getLoginUid());
		sbuffer.append(" and ");
		sbuffer.append(ArticleContentDao.COLUMN_CLASS_ID).append("=")
				.append(classId);
		String where = sbuffer.toString();
		BlogApplication.getInstance().appDbHelper.getWritableDb()
				.update(ArticleContentDao.TABLE_NAME, contentValue, where, null);
	}
}
